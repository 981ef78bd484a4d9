/*
 * Edits a schedule description. The text from the "content" extra is placed in the field with the
 * cursor at its end; the submit action hides the keyboard and returns the edited text under the
 * same "content" key with RESULT_OK before closing.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elbenor.wc.R;

public class QDScheduleDescActivity extends QDBaseActivity {
    public EditText inputView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_desc);

        initTitleBar();

        inputView = findViewById(R.id.et_input);

        titleBackText.setText(R.string.str_desc);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_submit);

        inputView.setText(getIntent().getStringExtra("content"));

        // Placing the cursor at the end lets the user keep typing after the existing text.
        inputView.setSelection(inputView.length());

        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                Intent data = new Intent();

                data.putExtra("content", inputView.getText().toString());

                setResult(RESULT_OK, data);

                finish();
            }
        });
    }
}
