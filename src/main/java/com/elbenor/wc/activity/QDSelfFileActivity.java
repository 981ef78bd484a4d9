/*
 * Lists file messages from QDMessageDao for the chat in "chatId". Each message's file info JSON is
 * decoded into a QDFileBody, kept in a list alongside its display name. The messages, files and
 * names lists share indexes with the adapter rows, so a tap at position n passes the nth message
 * and body to openFile. openFile prefers a local copy and otherwise downloads into the app
 * download folder.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.http.QDFileManager;
import com.longchat.base.http.QDGson;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.ItemClickListener;

/**
 * The files sent in the one-to-one chat "chatId", newest first. A tap opens the file, fetching it
 * first when it is not on the device.
 */
public class QDSelfFileActivity extends QDBaseActivity {

    public List<QDMessage> messages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_file);
        initTitleBar();
        titleNameText.setText(R.string.chat_file);
        showEmptyView(R.mipmap.ic_file_unkown, R.string.empty_file);

        messages = QDMessageDao.getInstance().getFileMessageByAccountDesc(getIntent().getStringExtra("chatId"));
        final List<QDFileBody> files = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (QDMessage message : messages) {
            QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
            files.add(body);
            // When the file info yields no body, the row is still added and named by the message
            // subject, so all three lists keep the same length.
            names.add(body == null ? message.getSubject() : body.getName());
        }
        ListView listView = findViewById(R.id.lv_list);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setEmptyView(emptyStateView);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                openFile(messages.get(position), files.get(position));
            }
        });
    }

    public final void openFile(QDMessage message, QDFileBody body) {
        // A saved local path is used when its file still exists. If the file was deleted, the path
        // is ignored and the file is downloaded again.
        if (!TextUtils.isEmpty(message.getFilePath()) && new File(message.getFilePath()).exists()) {
            AppUtil.openFile(context, message.getFilePath());
            return;
        }
        // Without a decoded body there is no URL, so tapping such a row does nothing when no local
        // file exists.
        if (body == null) {
            return;
        }
        // Only the last part of the file name is kept, so a name like "a/b/report.pdf" is saved as
        // report.pdf in the download folder. String.valueOf turns a null name into "null".
        String localPath = AppPaths.downloadDir + new File(String.valueOf(body.getName())).getName();
        getWaitingDialog().showDialog();
        QDFileManager.getInstance().downloadFile(localPath, body.getUrl(), new QDFileDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(String filePath) {
                getWaitingDialog().dismissDialog();
                AppUtil.openFile(context, filePath);
            }

            @Override
            public void onDownLoadFailed(String errMsg) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.file_download_failed);
            }

            // Progress is ignored, and the waiting dialog stays up until the download succeeds or
            // fails.
            @Override
            public void onDownLoading(int progress) {
            }
        });
    }
}
