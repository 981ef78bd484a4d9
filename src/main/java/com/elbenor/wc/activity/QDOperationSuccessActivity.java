/*
 * Shows a success notice after adding a contact or applying to join a group, chosen by the "mode"
 * extra, with a close button instead of back.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elbenor.wc.R;

public class QDOperationSuccessActivity extends QDBaseActivity {

    public int mode;          //0：好友 1：群
    public TextView infoView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_success);
        initTitleBar();
        titleBackText.setVisibility(View.INVISIBLE);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_close);
        // A missing extra defaults to 0, the contact case; any other value shows the group texts.
        mode = getIntent().getIntExtra("mode", 0);
        infoView = findViewById(R.id.tv_info);
        if (mode == 0) {
            titleNameText.setText(R.string.add_contact_title);
            infoView.setText(R.string.add_contact_success);
        }else {
            titleNameText.setText(R.string.group_apply);
            infoView.setText(R.string.apply_group_success);
        }
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    
}
