/*
 * Reuses the login screen for a mobile number. onCreate clears the account field, changes it to
 * phone input and hides both links. login() adds a mobile-specific empty check before the parent's
 * checks.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

/**
 * Login with the mobile number the user has on the server, through the same client login.
 */
public class QDLoginByMobileActivity extends QDLoginActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the account the parent prefilled.
        accountEdit.setText("");
        accountEdit.setHint(R.string.login_mobile_hint);
        accountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        settingText.setVisibility(View.GONE);
        mobileText.setVisibility(View.GONE);
    }

    @Override
    public void login(String mobile, String password) {
        // This check runs first, so an empty number shows the mobile message instead of the
        // parent's account message.
        if (TextUtils.isEmpty(mobile)) {
            QDUtil.showToast(context, R.string.login_mobile_empty);
            return;
        }
        super.login(mobile, password);
    }
}
