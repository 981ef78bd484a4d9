package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.SingleClickListener;

/**
 * Names a new cloud folder (no extras) or renames a folder or file ("info" the old name, "title",
 * "isFile"). The name goes back as "info".
 */
public class QDCloudSetNameActivity extends QDBaseActivity {

    public EditText nameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_set_name);
        initTitleBar();

        String title = getIntent().getStringExtra("title");
        String name = getIntent().getStringExtra("info");
        boolean isFile = getIntent().getBooleanExtra("isFile", false);
        titleNameText.setText(TextUtils.isEmpty(title) ? getString(R.string.cloud_new_folder) : title);
        titleRightText.setText(R.string.str_complete);
        titleRightText.setVisibility(View.VISIBLE);

        nameInput = findViewById(R.id.et_input);
        focusInput(nameInput);
        if (!TextUtils.isEmpty(name)) {
            nameInput.setText(name);
            // A file's extension stays out of the selection, so typing replaces only the name.
            int dot = name.lastIndexOf('.');
            nameInput.setSelection(0, isFile && dot > 0 ? dot : name.length());
        }

        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String text = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    QDUtil.showToast(context, R.string.cloud_name_empty);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("info", text);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
