/*
 * Reuses the group-name screen to edit a member nickname inside a group. After the parent's
 * onCreate builds the screen, this class replaces the input text, titles and warning. It then adds
 * a watcher that compares against the nickname and replaces the button's click action. A
 * successful update posts a GroupEvent of type 2 carrying the returned member, with the group id
 * taken from that member.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.GroupEvent;
import unnamed.SingleClickListener;
import org.greenrobot.eventbus.EventBus;

public class QDGroupSetNicknameActivity extends QDGroupSetNameActivity {

    public String groupNickname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's watcher stays attached and still compares against the group name. Watchers
        // run in the order they were added, so the one added below runs last on each edit, and its
        // updateCompleteButton call decides the final button state.
        super.onCreate(savedInstanceState);

        groupNickname = getIntent().getStringExtra("groupNickname");

        nameInput = findViewById(R.id.et_input);

        nameInput.setText(groupNickname);
        nameInput.setSelection(nameInput.length());

        titleBackText.setText(R.string.group_nickname);
        titleText.setText(R.string.modify_group_nickname);
        warnView.setText(R.string.modify_group_nickname_warn);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // As in the parent, the match ignores case, so a nickname changed only in letter
                // case keeps the button disabled.
                if (s.length() != 0 && !s.toString().equalsIgnoreCase(groupNickname)) {
                    updateCompleteButton(true);
                } else {
                    updateCompleteButton(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // setOnClickListener replaces the parent's listener, so clicking sends a nickname update
        // instead of a rename.
        completeButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getWaitingDialog().show();
                QDClient.getInstance().getGroupManager().updateGroupNickName(groupId, nameInput.getText().toString(), new QDResultCallBack<QDGroupMember>() {
                    @Override
                    public void onSuccess(QDGroupMember groupMember) {
                        getWaitingDialog().dismiss();
                        GroupEvent groupEvent = new GroupEvent();
                        groupEvent.setType(2);
                        // The group id comes from the returned member rather than from the groupId
                        // field read from the intent.
                        groupEvent.setGroupId(groupMember.getGroupId());
                        groupEvent.setData(groupMember);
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
