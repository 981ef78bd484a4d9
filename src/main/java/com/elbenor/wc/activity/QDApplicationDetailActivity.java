/*
 * Shows one friend or group request, passed as the serializable "apply" extra, and lets the user
 * accept it or blacklist the requester. Type 1 is handled as a group request throughout: the group
 * title format with name and extData, the default group icon, and acceptance through the group
 * manager with the target id. Other types use the friend format, an avatar loaded from extData,
 * and the friend manager. After a successful accept the stored status becomes 1 and markAsAdded
 * locks the buttons; a request whose status is already 1 opens in that state.
 */
package com.elbenor.wc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDApply;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDApplyDao;
import com.longchat.base.http.QDFriendManager;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.AvatarLoader;

public class QDApplicationDetailActivity extends QDBaseActivity implements View.OnClickListener{

    public String groupApplyFormat, friendApplyFormat;
    public TextView applyTitleText, subjectView;
    public ImageView iconView;
    public Button blackButton, passButton;
    public QDApply apply;

    @Override
    public void onClick(View v) {
        // Routes the two buttons registered in bindViews by view id.
        switch (v.getId()) {
            case R.id.btn_passed:
                acceptApply();
                break;
            case R.id.btn_add_black:
                addToBlacklist();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_detail);
        // Views must be bound before onCreate fills them from the request.
        bindViews();

        initTitleBar();

        titleBackText.setText(R.string.apply_detail);

        groupApplyFormat = getResources().getString(R.string.apply_group);
        friendApplyFormat = getResources().getString(R.string.apply_friend);

        apply = (QDApply) getIntent().getSerializableExtra("apply");

        if (apply.getType() == 1) {
            applyTitleText.setText(String.format(groupApplyFormat, apply.getName(), apply.getExtData()));
            iconView.setImageResource(R.mipmap.ic_default_group_icon);
        } else {
            applyTitleText.setText(String.format(friendApplyFormat, apply.getName()));
            AvatarLoader.getInstance().load(context, apply.getId(), apply.getName(),
                    apply.getExtData(), iconView);
        }
        subjectView.setText(apply.getValidation());
        if (apply.getStatus() == 1) {
            markAsAdded();
        }
    }

    public final void addToBlacklist() {
        getWaitingDialog().show();

        // Blacklists by the request's id; success only shows a toast and leaves the buttons as
        // they are.
        QDClient.getInstance().getFriendManager().setBlack(apply.getId(), new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, R.string.add_success);
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, error);
            }
        });
    }

    public final void acceptApply() {
        // One callback serves both request kinds and dismisses the waiting dialog on either
        // outcome.
        QDResultCallBack callBack = new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                getWaitingDialog().dismiss();

                if (apply.getType() == 1) {
                    QDApplyDao.getInstance().setGroupApplyStatus(apply.getId(),
                            apply.getTargetId(), 1);
                } else {
                    QDApplyDao.getInstance().setFriendApplyStatus(apply.getId(), 1);
                }

                markAsAdded();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, error);
            }
        };
        getWaitingDialog().show();

        if (apply.getType() == 1) {
            // Both branches pass 1 with an empty message, and 1 is the status stored locally on
            // success.
            QDClient.getInstance().getGroupManager().dealInvite(apply.getId(),
                    apply.getTargetId(), 1, "", callBack);
        } else {
            QDFriendManager.getInstance().dealInvite(apply.getId(),
                    1, "", callBack);
        }
    }

    public final void bindViews() {
        applyTitleText = findViewById(R.id.tv_title);
        subjectView = findViewById(R.id.tv_subject);
        iconView = findViewById(R.id.iv_icon);
        passButton = findViewById(R.id.btn_passed);
        blackButton = findViewById(R.id.btn_add_black);
        findViewById(R.id.btn_passed).setOnClickListener(this);
        findViewById(R.id.btn_add_black).setOnClickListener(this);
    }

    /**
     * Disables the accept button, removes its background and greys its text, then hides the
     * blacklist button so no further action is offered.
     */
    public final void markAsAdded() {
        passButton.setEnabled(false);
        passButton.setBackgroundResource(0);
        passButton.setTextColor(Color.parseColor("#909090"));
        passButton.setText(R.string.str_added);

        blackButton.setVisibility(View.GONE);
    }

}
