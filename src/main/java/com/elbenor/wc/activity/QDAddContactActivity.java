/*
 * Sends either a friend invitation or a group join request, chosen by the integer "mode" extra: 0
 * means a user and any other value means a group. The same extras, userId, userName and
 * userAvatar, fill the avatar and name, and mode also picks the title and the template for the
 * prefilled verification message. On success the callback opens a result screen with the same mode
 * and closes this one; on error it only shows a toast, so the form stays open for another try.
 * initViews must run before the extras are applied, because it binds the fields they fill.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.AvatarLoader;

/**
 * 添加联系人
 */
public class QDAddContactActivity extends QDBaseActivity {
    // 用户或群关键字
    public String userId;
    // 头像
    public ImageView iconView;
    // 用户或群姓名
    public TextView nameView;
    // 验证信息
    public EditText infoEdit;
    // 备注信息
    public EditText remarkEdit;

    // 验证信息内容
    public String hintText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        // 初始化界面
        initViews();
        // 初始化标题栏
        initTitleBar();
        // When mode is not 0 this holds the group key passed to applyJoinGroup.
        userId = getIntent().getStringExtra("userId");
        String name = getIntent().getStringExtra("userName");
        String avatar = getIntent().getStringExtra("userAvatar");
        // A missing extra defaults to 0, which means the user path; the value is final so the
        // click listener and callback can capture it.
        final int mode = getIntent().getIntExtra("mode", 0);

        if (mode == 0) {
            // 设置头像
            AvatarLoader.getInstance().loadUserAvatar(context, userId, name, avatar, iconView);
        } else {
            AvatarLoader.getInstance().loadGroupAvatar(context, avatar, iconView);
        }

        // 设置名称
        nameView.setText(name);

        if (mode == 0) {
            titleBackText.setText(R.string.add_contact_title);
            // This template is formatted further down with the logged-in user's name to prefill
            // the verification text.
            hintText = getResources().getString(R.string.i_am);
        } else {
            titleBackText.setText(R.string.apply_group_title);
            hintText = getResources().getString(R.string.hint_join_group);
        }

        // 设置验证信息
        infoEdit.setText(String.format(hintText, QDLoginInfo.getInstance().getUserName()));
        // 光标移到最后
        infoEdit.setSelection(infoEdit.length());

        // 发送申请
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = infoEdit.getText().toString();
                // The remark is sent only with friend invitations; the group request takes just
                // the id and message.
                String remark = remarkEdit.getText().toString();
                QDResultCallBack callBack = new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        Intent intent = new Intent(context, QDOperationSuccessActivity.class);
                        // The success screen receives the same mode, so it can tell an invitation
                        // from a join request.
                        intent.putExtra("mode", mode);
                        startActivity(intent);
                        // Finishing here means pressing back on the success screen does not return
                        // to this form.
                        finish();
                    }

                    @Override
                    public void onError(String errMsg) {
                        QDUtil.showToast(context, errMsg);
                    }
                };

                if (mode == 0) {
                    QDClient.getInstance().getFriendManager().inviteFriend(userId, msg, remark, callBack);
                } else {
                    // Group path: userId is used as the group key here.
                    QDClient.getInstance().getGroupManager().applyJoinGroup(userId, msg, callBack);
                }
            }
        });
    }

    /**
     * 初始化界面
     */
    public final void initViews() {
        infoEdit = findViewById(R.id.et_info);
        remarkEdit = findViewById(R.id.et_remark);
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        TextView deptView = findViewById(R.id.tv_dept);
    }
}
