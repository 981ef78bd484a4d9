/*
 * Logs in with an account and password and moves to the main screen when loading ends. The
 * activity passes itself as the login callback. onProcess updates the waiting dialog for each
 * loading stage, onLoginFailed closes the dialog with an error text, and onComplete closes it and
 * replaces the task with the main screen. login() is the single entry point, so a subclass can
 * change validation by overriding it.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDLoginCallBack;
import com.longchat.base.callback.QDLoginCallBackManager;
import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.AppUtil;
import unnamed.SingleClickListener;

/**
 * Account and password login. Leads to the server settings and to login by mobile number.
 */
public class QDLoginActivity extends QDBaseActivity implements QDLoginCallBack {
    public EditText accountEdit;
    public EditText passwordEdit;
    public Button loginButton;
    public TextView settingText;
    public TextView mobileText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountEdit = findViewById(R.id.et_account);
        passwordEdit = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
        settingText = findViewById(R.id.tv_setting);
        mobileText = findViewById(R.id.tv_login_mobile);
        // The last stored account is prefilled.
        String account = QDLoginInfo.getInstance().getAccount();
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
        }
        loginButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The account is trimmed but the password is passed as typed, so leading or
                // trailing spaces in a password are kept. login() is called virtually, so a
                // subclass override takes effect.
                login(accountEdit.getText().toString().trim(), passwordEdit.getText().toString());
            }
        });
        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, QDLoginSettingActivity.class));
            }
        });
        mobileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, QDLoginByMobileActivity.class));
            }
        });
    }

    /**
     * Empty fields are refused before anything is sent.
     */
    public void login(String account, String password) {
        // The account is checked first, so with both fields empty only the account message shows.
        if (TextUtils.isEmpty(account)) {
            QDUtil.showToast(context, R.string.login_account_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            QDUtil.showToast(context, R.string.login_password_empty);
            return;
        }
        hideKeyboard();
        applyLoginOption();
        getWaitingDialog().setMessage(getString(R.string.login_logging));
        getWaitingDialog().show();
        // Results arrive through this activity's QDLoginCallBack methods.
        QDClient.getInstance().login(account, password, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this activity as a login callback once it is destroyed.
        QDLoginCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onLostConnect() {

    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailed(int err, String e) {
        getWaitingDialog().dismiss();
        // The numeric error code is turned into text; the message string e is not shown.
        QDUtil.showToast(context, AppUtil.getErrorMessage(context, err));
    }

    @Override
    public void onProcess(String process) {
        // Stage names match case-insensitively; any other stage leaves the dialog text unchanged.
        if (process.equalsIgnoreCase("onLoadingFriend")) {
            getWaitingDialog().updateMessage(getResources().getString(R.string.loading_friend));
        } else if (process.equalsIgnoreCase("onLoadingGroup")) {
            getWaitingDialog().updateMessage(getResources().getString(R.string.loading_group));
        } else if (process.equalsIgnoreCase("onLoadingConversation")) {
            getWaitingDialog().updateMessage(getResources().getString(R.string.loading_conversation));
        }
    }

    @Override
    public void onComplete() {
        getWaitingDialog().dismiss();
        // Speaker mode follows the SDK's hook setting before the main screen opens.
        AppUtil.setSpeakerMode(context, QDSDKConfig.getInstance().isHaveHook());
        Intent intent = new Intent(context, QDMainActivity.class);
        // Clearing the task drops this screen and any behind it, so back from the main screen does
        // not return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tells the main screen it was opened by a fresh login.
        intent.putExtra("isFromLogin", true);
        startActivity(intent);
        finish();
    }
}
