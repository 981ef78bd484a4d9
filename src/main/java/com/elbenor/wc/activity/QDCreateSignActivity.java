/*
 * Lets the user type a sign message and returns it to the calling activity when the send text on
 * the right of the title bar is tapped. The trimmed text goes back as the "info" extra with
 * RESULT_OK. Leaving with back returns no result, and the keyboard is hidden whenever the screen
 * pauses.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elbenor.wc.R;

import unnamed.SingleClickListener;

public class QDCreateSignActivity extends QDBaseActivity {
    public EditText et_input;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sign_message);
        initTitleBar();
        titleBackText.setText(R.string.create_sign_message);
        et_input = findViewById(R.id.et_input);
        titleRightText.setText(R.string.str_send);
        titleRightText.setVisibility(View.VISIBLE);
        // The 200-character cap applies to both typing and pasting, so the returned message is
        // never longer than 200 characters.
        et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String message = et_input.getText().toString().trim();
                // Input that is empty after trimming, such as only spaces, is ignored and the
                // screen stays open.
                if(TextUtils.isEmpty(message)) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("info", message);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }
}
