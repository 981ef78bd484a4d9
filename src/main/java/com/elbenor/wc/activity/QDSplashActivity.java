package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.model.QDLoginInfo;
import com.elbenor.wc.QDApplication;
import com.elbenor.wc.R;

import unnamed.LaunchStateManager;

/**
 * The launcher. Marks the process as started, notes how the app was entered and routes to
 * fingerprint login, the main screen or account login.
 */
public class QDSplashActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, whose launch check would otherwise restart the splash.
        LaunchStateManager.getInstance().setState(1);
        fullScreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        QDApplication application = (QDApplication) getApplication();
        if (getIntent().hasExtra("key_message")) {
            application.setEntry(2);
        } else if (getIntent().hasExtra("avdata")) {
            application.setEntry(application.getPushType() == QDApplication.PUSH_TYPE_VIVO ? 5 : 6);
        } else {
            application.setEntry(1);
        }
        // A cleared login flag (back on fingerprint login, password change) means account login.
        Intent intent;
        if (!QDLoginInfo.getInstance().isLogin()) {
            intent = new Intent(context, QDLoginActivity.class);
        } else if (!TextUtils.isEmpty(QDLoginInfo.getInstance().getAccount())
                && QDSDKConfig.getInstance().getConfigFingerprint()) {
            intent = new Intent(context, QDFingerprintLoginActivity.class);
        } else {
            intent = new Intent(context, QDMainActivity.class);
        }
        // Push extras ("avdata", "key_message") go on to the next screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }
}
