/*
 * Shows the string extra "content" in the tv_content view below the base title bar, and returns
 * nothing to the caller.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * A message's full text ("content"), selectable.
 */
public class QDTextActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        initTitleBar();
        TextView contentText = findViewById(R.id.tv_content);
        contentText.setText(getIntent().getStringExtra("content"));
    }
}
