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
 * Edits one value: "info" is the current text, "mode" the field key and "title" the field's name.
 * Saving returns the new "info" with the same "mode"; the caller stores it.
 */
public class QDUpdateSelfInfoActivity extends QDBaseActivity {

    public EditText infoInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_self_info);
        initTitleBar();
        titleNameText.setText(getIntent().getStringExtra("title"));
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_save);
        infoInput = findViewById(R.id.et_name);
        infoInput.setText(getIntent().getStringExtra("info"));
        focusInput(infoInput);

        final String mode = getIntent().getStringExtra("mode");
        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String info = infoInput.getText().toString().trim();
                // a name cannot be blank; other fields may be cleared
                if (TextUtils.equals(mode, "name") && TextUtils.isEmpty(info)) {
                    QDUtil.showToast(context, R.string.warn_content_empty);
                    return;
                }
                hideKeyboard();
                Intent data = new Intent();
                data.putExtra("info", info);
                data.putExtra("mode", mode);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
