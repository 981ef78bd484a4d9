/*
 * Displays a local file inside an embedded TbsReaderView, and hands off to
 * QDFileDisplayThirdActivity when the reader cannot handle the file's extension. The path comes
 * from the "filePath" extra, and the title comes from "title" or else the file name. The reader
 * gets a temp folder under the external storage root, which is created if missing. A title-bar
 * icon passes the file to AppUtil.openFile.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.longchat.base.util.QDLog;
import com.tencent.smtt.sdk.TbsReaderView;
import com.elbenor.wc.R;

import java.io.File;

import unnamed.AppUtil;
import unnamed.SingleClickListener;

public class QDFileDisplayActivity extends QDBaseActivity implements TbsReaderView.ReaderCallback{
    public FrameLayout frame_layout;
    public TbsReaderView mTbsReaderView;
    public String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        initTitleBar();
        frame_layout = findViewById(R.id.frame_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mTbsReaderView = new TbsReaderView(context,this);
        frame_layout.addView(mTbsReaderView, params);
        filePath = getIntent().getStringExtra("filePath");
        String title = getIntent().getStringExtra("title");
        if(TextUtils.isEmpty(title)) {
            // With no title, the last path segment is shown, so "/sdcard/docs/report.pdf" shows
            // "report.pdf". A path with no "/" gives index -1, and the whole string is shown.
            int index = filePath.lastIndexOf("/");
            titleBackText.setText(filePath.substring(index + 1));
        } else {
            titleBackText.setText(title);
        }
        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.mipmap.ic_title_more);
        String bsReaderTemp = Environment.getExternalStorageDirectory() + File.separator + "TbsReaderTemp";
        File bsReaderTempFile =new File(bsReaderTemp);
        if (!bsReaderTempFile.exists()) {
            QDLog.d("TAG","准备创建/storage/emulated/0/TbsReaderTemp！！");
            // mkdir creates only this one folder level. A failure is only logged, and opening goes
            // on.
            boolean mkdir = bsReaderTempFile.mkdir();
            if (!mkdir) {
                QDLog.e("TAG","创建/storage/emulated/0/TbsReaderTemp失败！！！！！");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", bsReaderTemp);
        // preOpen decides from the extension alone whether the embedded reader is used. If it
        // returns false, this activity finishes after starting the fallback, so back returns to
        // the caller and not to an empty reader.
        boolean result = mTbsReaderView.preOpen(getExtension(filePath), false);
        if(result){
            mTbsReaderView.openFile(bundle);
        } else{
            Intent intent = new Intent(context, QDFileDisplayThirdActivity.class);
            intent.putExtra("filePath", filePath);
            startActivity(intent);
            finish();
        }

        titleRightIcon.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AppUtil.openFile(context, filePath);
            }
        });
    }

    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz". A path with no dot gives "".
     */
    public String getExtension(String s) {
        if (!s.contains(".")) {
            return "";
        }
        return s.substring(s.lastIndexOf(".") + 1);
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reader view is created in onCreate before either branch, so it is stopped here even
        // when the fallback screen was started instead.
        mTbsReaderView.onStop();
    }
}
