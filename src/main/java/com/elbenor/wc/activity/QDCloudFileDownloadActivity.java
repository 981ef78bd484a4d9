/*
 * Downloads one cloud file into the local cloud folder, then lets the user open it with the same
 * button. onCreate checks the "power" extra, fills the header and builds the target path, then
 * starts download() at once. The shared downloaded flag decides whether a tap downloads again or
 * opens filePath. The callbacks of download() drive the progress bar and the button's text and
 * enabled state. On success they also point the stored transfer record for this file at the local
 * copy.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDCloudFileTrans;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.database.QDCloudFileTransDao;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDCloud;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.SingleClickListener;

/**
 * Downloads one cloud file ("cloud") to the cloud folder, named by its md5 as the cloud list looks
 * for it, then offers to open it. Power bit 1 allows downloading (0 allows all).
 */
public class QDCloudFileDownloadActivity extends QDBaseActivity {

    public QDCloud cloud;
    public String filePath;
    public boolean downloaded;

    public ProgressBar progressBar;
    public Button actionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_download);
        initTitleBar();

        cloud = getIntent().getParcelableExtra("cloud");
        int power = getIntent().getIntExtra("power", 0);
        // Zero means no restriction; otherwise bit 1 must be set. Power 5 (binary 101) passes,
        // while power 6 (binary 110) shows the toast and closes the screen before any view is
        // filled.
        if (power != 0 && (power & 1) == 0) {
            QDUtil.showToast(context, R.string.cloud_no_permission_download);
            finish();
            return;
        }
        titleNameText.setText(cloud.getName());
        ((ImageView) findViewById(R.id.iv_icon)).setImageResource(AppUtil.getFileIconRes(context, cloud.getName()));
        ((TextView) findViewById(R.id.tv_name)).setText(cloud.getName());
        ((TextView) findViewById(R.id.tv_size)).setText(AppUtil.formatFileSize(cloud.getSize()));
        progressBar = findViewById(R.id.progress_bar);
        actionButton = findViewById(R.id.btn_sure);
        // The local name is the file's md5 plus the extension taken from its display name, so two
        // entries with the same md5 and extension map to the same path.
        filePath = AppPaths.CLOUD_PATH + cloud.getMd5() + AppUtil.getFileExtension(cloud.getName());

        actionButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // downloaded becomes true only in onDownLoadSuccess; after a failure it is still
                // false, so the same button retries the download.
                if (downloaded) {
                    AppUtil.openFileByType(context, filePath, cloud.getName());
                } else {
                    download();
                }
            }
        });
        // The transfer starts without a tap; the button only retries or opens afterwards.
        download();
    }

    public void download() {
        // The button stays disabled until a success or failure callback arrives, so a tap cannot
        // start a second transfer while one runs.
        actionButton.setEnabled(false);
        actionButton.setText(R.string.cloud_downloading);
        QDClient.getInstance().getFileManager().downloadFile(filePath, AppUtil.toAbsoluteUrl(cloud.getUrl()), new QDFileDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(String path) {
                downloaded = true;
                // The transfer record made by the caller now points at the local copy.
                QDCloudFileTrans trans = QDCloudFileTransDao.getInstance().getTransById(cloud.getMd5());
                // Only an existing record is updated; with no record for this md5 nothing is
                // written.
                if (trans != null) {
                    trans.setFilePath(path);
                    QDCloudFileTransDao.getInstance().insertTrans(trans);
                }
                progressBar.setProgress(100);
                actionButton.setEnabled(true);
                actionButton.setText(R.string.cloud_open);
            }

            @Override
            public void onDownLoadFailed(String errMsg) {
                QDUtil.showToast(context, R.string.file_download_failed);
                actionButton.setEnabled(true);
                // The text goes back to the download label, matching the not-downloaded branch of
                // the click handler, which retries.
                actionButton.setText(R.string.cloud_download);
            }

            @Override
            public void onDownLoading(int progress) {
                progressBar.setProgress(progress);
            }
        });
    }
}
