/*
 * Edits a group's name on a screen that uses a bottom complete button instead of the title bar.
 * onCreate reads the group id, name and icon from the intent, loads the icon, fills the input and
 * starts with the button disabled. A text watcher enables the button only while the input is
 * non-empty and differs from the original name. Clicking calls the group manager's name update
 * and, on success, posts a GroupEvent of type 0 with the returned group before finishing. The
 * views are public fields and the button styling lives in updateCompleteButton, so a subclass can
 * reuse the layout and swap the texts, watcher and click action.
 */
package com.elbenor.wc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.AvatarLoader;
import unnamed.GroupEvent;
import unnamed.SingleClickListener;
import org.greenrobot.eventbus.EventBus;

public class QDGroupSetNameActivity extends QDBaseActivity {

    public String groupId;
    public String groupName;

    public EditText nameInput;
    public TextView titleText;
    public TextView warnView;
    public ImageView iconView;
    public Button completeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_set_name);

        initTitleBar();

        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");

        nameInput = findViewById(R.id.et_input);
        titleText = findViewById(R.id.tv_title);
        warnView = findViewById(R.id.tv_warn);
        iconView = findViewById(R.id.iv_icon);
        completeButton = findViewById(R.id.btn_complete);

        AvatarLoader.getInstance().load(context, getIntent().getStringExtra("groupIcon"), iconView);
        titleText.setText(R.string.modify_group_chat_name);
        warnView.setText(R.string.modify_group_chat_name_warn);

        // The button is disabled before setText, and the watcher is attached only afterwards, so
        // filling in the current name does not enable it.
        updateCompleteButton(false);
        nameInput.setText(groupName);
        nameInput.setSelection(nameInput.length());
        titleBackText.setText(R.string.group_name);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check is case-insensitive, so renaming "Sales" to "SALES" leaves the button
                // disabled; an empty input also disables it.
                if (s.length() != 0 && !s.toString().equalsIgnoreCase(groupName)) {
                    updateCompleteButton(true);
                } else {
                    updateCompleteButton(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        completeButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getWaitingDialog().show();
                QDClient.getInstance().getGroupManager().updateGroupName(groupId, nameInput.getText().toString(), new QDResultCallBack<QDGroup>() {
                    @Override
                    public void onSuccess(QDGroup group) {
                        // The dialog is dismissed before the event is posted, so subscribers run
                        // with the screen still open but no longer blocked.
                        getWaitingDialog().dismiss();
                        GroupEvent groupEvent = new GroupEvent();
                        groupEvent.setType(0);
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

    /**
     * Keeps the enabled state and the look together: enabled gives a blue background with white
     * text, and disabled gives a gray background with light gray text. This way the button's
     * appearance always matches whether it accepts clicks.
     */
    public void updateCompleteButton(boolean isEnable) {
        if (isEnable) {
            completeButton.setEnabled(true);
            completeButton.setBackgroundResource(R.drawable.bg_blue_round_5dp);
            completeButton.setTextColor(Color.WHITE);
        } else {
            completeButton.setEnabled(false);
            completeButton.setBackgroundResource(R.drawable.bg_gray_round_5dp);
            completeButton.setTextColor(Color.parseColor("#B2B2B2"));
        }
    }
}
