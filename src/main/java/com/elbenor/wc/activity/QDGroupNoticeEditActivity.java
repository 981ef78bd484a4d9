/*
 * Lets the user write a notice and publish it to the group named by the intent's "groupId" through
 * the group manager. On success it returns the created notice to the caller as the "groupNotice"
 * extra with RESULT_OK and finishes, so the notice list can add it without reloading. On error the
 * screen stays open, the dialog is hidden and the message is shown as a toast.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroupNotice;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

public class QDGroupNoticeEditActivity extends QDBaseActivity {

    public EditText input;
    public String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice_edit);
        initTitleBar();

        titleBackText.setText(R.string.group_notice);
        titleRightText.setText(R.string.str_release);
        titleRightText.setVisibility(View.VISIBLE);

        groupId = getIntent().getStringExtra("groupId");

        input = findViewById(R.id.et_input);
        // The length filter stops typed or pasted text at 200 characters, so longer input is cut
        // before it reaches the request.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        titleRightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is sent as it is, with no local check for emptiness; any rejection
                // arrives through onError.
                getWaitingDialog().showLoading();
                QDClient.getInstance().getGroupManager()
                        .addNotice(groupId,
                                input.getText().toString(),
                                new QDResultCallBack<QDGroupNotice>() {

                                    @Override
                                    public void onSuccess(QDGroupNotice result) {
                                        getWaitingDialog().hideLoading();
                                        Intent data = new Intent();
                                        data.putExtra("groupNotice", result);
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        getWaitingDialog().hideLoading();
                                        QDUtil.showToast(context, error);
                                    }
                                });
            }
        });
    }
}
