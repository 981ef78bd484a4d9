/*
 * Displays the text read from a scanned code and lets the user copy it or, when it looks like a
 * web address, open it. onCreate reads the "info" extra, picks the website or text label and shows
 * the visit button only in the website case; both buttons route through onClick.
 */
package com.elbenor.wc.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.AppUtil;

/**
 * 扫描二维码结果界面
 */
public class QDScanResultActivity extends QDBaseActivity implements View.OnClickListener {
    public TextView titleView;

    public TextView contentView;

    public Button visitButton;

    public Button copyButton;

    public String info;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_copy:
                copyToClipboard();

                break;
            case R.id.btn_visit:
                AppUtil.openLink(context, info);

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_result);

        initTitleBar();
        initViews();

        titleBackText.setText(R.string.scan_result);

        info = getIntent().getStringExtra("info");

        if (!info.isEmpty() && info.toLowerCase().startsWith("http")) {
            titleView.setText(R.string.str_website);

            visitButton.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(R.string.str_text);

            visitButton.setVisibility(View.GONE);
        }

        contentView.setText(info);

        visitButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }

    /**
     * Copies info as plain text to the system clipboard and confirms with a toast.
     */
    public final void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        //创建一个新的文本clip对象
        ClipData clip = ClipData.newPlainText("Label", info);
        //把数据集设置（复制）到剪贴板
        clipboard.setPrimaryClip(clip);

        QDUtil.showToast(context, "已复制到剪切板");
    }

    public final void initViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        visitButton = findViewById(R.id.btn_visit);
        copyButton = findViewById(R.id.btn_copy);
    }
}
