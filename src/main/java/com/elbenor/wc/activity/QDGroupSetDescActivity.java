/*
 * Lets a user edit a group's description and save it to the server. onCreate reads the group id,
 * current description and role from the launching intent, fills the input and leaves the title-bar
 * save text hidden. A text watcher shows the save text only while the input differs from the
 * original. Saving sends the text through the group manager; on success it posts a GroupEvent of
 * type 1 with the returned group on the default EventBus and closes, and on error it shows the
 * message and stays open.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.GroupEvent;
import unnamed.SingleClickListener;
import org.greenrobot.eventbus.EventBus;

public class QDGroupSetDescActivity extends QDBaseActivity {

    public String groupId;
    public String groupDesc;

    public EditText descInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_set_desc);

        initTitleBar();

        groupId = getIntent().getStringExtra("groupId");
        groupDesc = getIntent().getStringExtra("groupDesc");
        // A missing extra defaults to 0, which is the same value that disables editing below.
        int groupRole = getIntent().getIntExtra("groupRole", 0);

        descInput = findViewById(R.id.et_input);
        descInput.setText(groupDesc);
        descInput.setSelection(descInput.length());

        titleBackText.setText(R.string.group_desc);
        titleRightText.setText(R.string.str_save);
        titleRightText.setVisibility(View.GONE);

        // Role 0 turns the input off, so the watcher never fires and save stays hidden; any other
        // role can edit.
        if (groupRole == 0) {
            descInput.setEnabled(false);
        }

        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The comparison ignores case, so changing "Team" to "team" keeps save hidden.
                // Clearing the field also hides it, so an empty description cannot be submitted
                // from this screen.
                if (s.length() != 0 && !s.toString().equalsIgnoreCase(groupDesc)) {
                    titleRightText.setVisibility(View.VISIBLE);
                } else {
                    titleRightText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Both callbacks dismiss the waiting dialog, so it shows only until the server
                // answers either way.
                getWaitingDialog().show();
                QDClient.getInstance().getGroupManager().updateGroupDesc(groupId, descInput.getText().toString(), new QDResultCallBack<QDGroup>() {
                    @Override
                    public void onSuccess(QDGroup group) {
                        getWaitingDialog().dismiss();
                        GroupEvent groupEvent = new GroupEvent();
                        groupEvent.setType(1);
                        groupEvent.setGroupId(groupId);
                        groupEvent.setData(group);
                        EventBus.getDefault().post(groupEvent);
                        finish();
                    }

                    @Override
                    public void onError(String errMsg) {
                        getWaitingDialog().dismiss();
                        QDUtil.showToast(context, errMsg);
                    }
                });
            }
        });
    }
}
