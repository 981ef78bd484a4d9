/*
 * Welcome-back screen that logs the saved user in again after a fingerprint check. A successful
 * check configures QDClient from the stored QDLoginInfo and logs in with the saved account and
 * token, with this activity as the login callback. Progress events update the waiting dialog.
 * onComplete opens QDMainActivity in a fresh task and forwards "avdata" according to the app's
 * entry value. Back, the account-login option and a failed login each mark the user logged out and
 * restart at QDLoginActivity in a cleared task.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDLoginCallBack;
import com.longchat.base.callback.QDLoginCallBackManager;
import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDSystemOption;
import com.longchat.base.util.QDUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.elbenor.wc.QDApplication;
import com.elbenor.wc.R;
import com.elbenor.wc.fragment.QDFingerprintDialogFragment;

import unnamed.AppUtil;
import unnamed.AvatarLoader;
import unnamed.ChooserDialog;
import unnamed.FingerprintHelper;
import unnamed.SingleClickListener;
import com.google.gson.JsonObject;
import com.bumptech.glide.Glide;

public class QDFingerprintLoginActivity extends QDBaseActivity implements QDLoginCallBack {
    public ImageView iv_icon;
    public TextView tv_name;
    public ImageView iv_fingerprint;
    public Button btn_more;
    public ChooserDialog chooserDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_login);
        initTitleBar();
        titleBackText.setText(R.string.welcome_back);

        iv_icon = findViewById(R.id.iv_icon);
        tv_name = findViewById(R.id.tv_name);
        iv_fingerprint = findViewById(R.id.iv_fingerprint);
        btn_more = findViewById(R.id.btn_more);

        AvatarLoader.getInstance().loadAvatar(context, QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(), QDLoginInfo.getInstance().getUserIcon(), iv_icon);
        tv_name.setText(QDLoginInfo.getInstance().getUserName());

        // The check starts as soon as the screen opens, and tapping the fingerprint icon runs it
        // again.
        authenticateFingerprint();
        createActionSheet();

        iv_fingerprint.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                authenticateFingerprint();
            }
        });

        btn_more.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                chooserDialog.show();
            }
        });

    }

    public final void authenticateFingerprint() {
        // Above Android 9, FingerprintHelper authenticates directly. On Android 9 and below, a
        // cipher is initialised and its crypto object is given to a dialog fragment. Both branches
        // report through the same callback.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            FingerprintHelper.setCallback(callback);
            FingerprintHelper.authenticate(context);
        } else {
            FingerprintHelper.initCipher();
            QDFingerprintDialogFragment fingerprintDialogFragment = new QDFingerprintDialogFragment();
            fingerprintDialogFragment.setCryptoObject(FingerprintHelper.getCryptoObject());
            fingerprintDialogFragment.setCallback(callback);
            fingerprintDialogFragment.show(getSupportFragmentManager(), "QDFingerprintDialogFragment");
        }
    }

    public FingerprintHelper.Callback callback = new FingerprintHelper.Callback() {
        @Override
        public void onResult(Boolean success) {
            // Only an explicit TRUE starts the login. False or null does nothing, which leaves the
            // user free to retry from the icon.
            if (Boolean.TRUE.equals(success)) {
                loginClient();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The logged-out state is persisted before leaving. The flags clear the whole task, so
        // this screen cannot be returned to.
        QDLoginInfo.getInstance().setLogin(false);
        QDLoginInfo.getInstance().save();
        Intent intent = new Intent(context, QDLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDLoginCallBackManager.getInstance().removeCallBack(this);
    }

    public final void createActionSheet() {
        ChooserDialog.ShareDialogBuilder shareDialogBuilder = new ChooserDialog.ShareDialogBuilder();
        shareDialogBuilder.setContext(context);
        // The sheet has a single option, so any pick takes the same path as back.
        String opts[] = {getString(R.string.login_with_account)};
        shareDialogBuilder.setItems(opts);
        shareDialogBuilder.setCancelable(true);
        shareDialogBuilder.setListener(new ChooserDialog.OnPhotoPickListener() {
            @Override
            public void onPick(String content, int index) {
                onBackPressed();
            }
        });
        chooserDialog = shareDialogBuilder.build();
    }

    @Override
    public void onLostConnect() {

    }

    @Override
    public void onLoginSuccess() {
        // Same two-level parse as the config elsewhere. If "client_ext" names a mobile splash
        // image, its URL is handed to Glide once login succeeds.
        JsonObject node = QDGson.getGson().fromJson(QDLoginInfo.getInstance().getConfig(), JsonObject.class);
        if (node.has("client_ext")) {
            String ext = node.get("client_ext").getAsString();
            JsonObject extJson = QDGson.getGson().fromJson(ext, JsonObject.class);
            if (extJson.has("ui_splash_screen_mobile")) {
                String sp = extJson.get("ui_splash_screen_mobile").getAsString();
                Glide.with(context).load(AppUtil.toAbsoluteUrl(sp)).submit();
            }
        }
    }

    @Override
    public void onLoginFailed(int err, String e) {
        // Dismisses the dialog shown in loginClient, shows a message derived from the error code,
        // and then logs out the same way back does.
        getWaitingDialog().dismiss();
        QDUtil.showToast(context, AppUtil.getErrorMessage(context, err));
        onBackPressed();
    }

    @Override
    public void onProcess(String process) {
        // Process names are compared case-insensitively. Any other name leaves the dialog text
        // unchanged.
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
        // Speaker mode follows the SDK config's isHaveHook value.
        AppUtil.setSpeakerMode(context, QDSDKConfig.getInstance().isHaveHook());
        Intent intent = new Intent(context, QDMainActivity.class);
        int entry = ((QDApplication) getApplication()).getEntry();
        // Entry 5 or 6 forwards this intent's "avdata" extra, which may be null. Entry 2 reads
        // "avdata" from the extras map of the MiPushMessage under "key_message". Entry 1 copies it
        // only if the extras bundle contains it. Any other entry forwards nothing.
        if (entry == 5 || entry == 6) {
            String params = getIntent().getStringExtra("avdata");
            intent.putExtra("avdata", params);
        } else if (entry == 2) {
            MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");
            if (message != null) {
                String params = message.getExtra().get("avdata");
                intent.putExtra("avdata", params);
            }
        } else if (entry == 1) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("avdata")) {
                String params = bundle.getString("avdata");
                intent.putExtra("avdata", params);
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isFromLogin", true);
        // The activity is not finished explicitly here. FLAG_ACTIVITY_CLEAR_TASK removes it along
        // with the rest of the task.
        startActivity(intent);
    }

    /**
     * configureClient runs first so the option is already set when login is called. The dialog
     * shown here is dismissed by onLoginFailed or onComplete.
     */
    public final void loginClient() {
        configureClient();
        getWaitingDialog().show();
        QDClient.getInstance().login(QDLoginInfo.getInstance().getAccount(), QDLoginInfo.getInstance().getLoginToken(), this);
    }

    public final void configureClient() {
        QDSystemOption option = new QDSystemOption();
        option.setDomain(QDLoginInfo.getInstance().getDomain());
        option.setServer(QDLoginInfo.getInstance().getLoginServer());
        option.setPort(QDLoginInfo.getInstance().getLoginPort());
        option.setEntry(true);
        option.setLoginFlag(4);
        // Push type and push id come from the base activity.
        option.setPushType(getPushType());
        option.setPushId(getPushId());
        QDClient.getInstance().setOption(option);
    }

}
