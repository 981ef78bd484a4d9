/*
 * Lets the signed-in user change their password. onCreate binds the views and shows the current
 * account, and the save button runs changePassword, which checks the three inputs locally before
 * sending the change through the client's self manager. On success the user goes back to login:
 * directly when offline, or with a waiting dialog and loginOut when online.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.SingleClickListener;

public class QDModifyPwdActivity extends QDBaseActivity {
    
    public TextView accountView;
    public EditText oldPwdInput;
    public EditText newPwdInput;
    public EditText newPwdAgainInput;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initTitleBar();
        // bindViews must run before the account line below, because it is what assigns
        // accountView.
        bindViews();
        titleBackText.setText(R.string.modify_pwd);
        accountView.setText(QDLoginInfo.getInstance().getAccount());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The online success path shows this dialog and nothing else in this class hides it, so it
        // is dismissed whenever the screen pauses.
        getWaitingDialog().dismiss();
    }

    public final void bindViews() {
        accountView = findViewById(R.id.tv_account);
        oldPwdInput = findViewById(R.id.et_old_pwd);
        newPwdInput = findViewById(R.id.et_new_pwd);
        newPwdAgainInput = findViewById(R.id.et_new_pwd_again);
        findViewById(R.id.btn_save).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                changePassword();
            }
        });
    }
    
    /**
     * Checks run in a fixed order and stop at the first failure with one toast: empty old, empty
     * new, empty confirmation, mismatch, then new equal to old. For example, new "abc" with
     * confirmation "abd" stops at the mismatch toast and no request is sent. Texts are compared
     * exactly, with no trimming.
     */
    public final void changePassword() {
        String oldPwd = oldPwdInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        String newPwdAgain = newPwdAgainInput.getText().toString();

        if(TextUtils.isEmpty(oldPwd)){
            QDUtil.showToast(context, R.string.empty_old_pwd);
            return;
        }
        if(TextUtils.isEmpty(newPwd)){
            QDUtil.showToast(context, R.string.empty_new_pwd);
            return;
        }
        if(TextUtils.isEmpty(newPwdAgain)){
            QDUtil.showToast(context, R.string.empty_new_pwd_again);
            return;
        }
        if(!TextUtils.equals(newPwd, newPwdAgain)){
            QDUtil.showToast(context, R.string.pwd_not_equal);
            return;
        }
        if (TextUtils.equals(oldPwd, newPwd)) {
            QDUtil.showToast(context, R.string.new_pwd_not_equal_old_pwd);
            return;
        }
        
        // The result arrives later through the callback; on error the returned message is shown as
        // is and the user stays on this screen.
        QDClient.getInstance().getSelfManager().setUserPwd(oldPwd, newPwd, new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                QDUtil.showToast(context, R.string.modify_pwd_success);
                // When offline, the login flag is cleared and saved before the login screen opens,
                // and NEW_TASK with CLEAR_TASK removes every activity beneath it.
                if(!QDClient.getInstance().isOnline()){
                    QDLoginInfo.getInstance().setLogin(false);
                    QDLoginInfo.getInstance().save();
                    Intent intent = new Intent(context, QDLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else{
                    getWaitingDialog().show();
                    QDClient.getInstance().loginOut();
                }
            }

            @Override
            public void onError(String msg) {
                QDUtil.showToast(context, msg);
            }
        });
    }
}
