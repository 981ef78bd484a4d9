/*
 * Fallback screen for files the embedded reader cannot show. It shows an icon that AppUtil picks
 * from the file name, shows the name itself, and has a button that passes the path to
 * AppUtil.openFile.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;

import java.io.File;

import unnamed.AppUtil;

public class QDFileDisplayThirdActivity extends QDBaseActivity {
    public ImageView iv_icon;
    public TextView tv_name;
    public Button btn_open;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display_third);
        initTitleBar();
        iv_icon = findViewById(R.id.iv_icon);
        tv_name = findViewById(R.id.tv_name);
        btn_open = findViewById(R.id.btn_open);

        // Declared final so the click listener can capture it. The same path is opened on every
        // tap.
        final String filePath = getIntent().getStringExtra("filePath");
        File file = new File(filePath);
        int icon = AppUtil.getFileIconRes(context, file.getName());
        iv_icon.setImageResource(icon);
        tv_name.setText(file.getName());

        btn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.openFile(context, filePath);
            }
        });
    }
}
