/*
 * Builds the settings screen by wrapping each included row view in a FormRowHolder and filling in
 * its title, arrows, toggle or value text. Toggle rows read their starting state from QDSDKConfig
 * and write each change straight back to it. Other rows are handled by one click handler, which
 * opens a sub-screen or runs an action. One warn dialog confirms both destructive actions, and
 * clearCacheMode tells it which one to run. The cache size comes from three directories and is
 * shown once storage permission is known. bindViews must run before any setup method, because each
 * setup method wraps a view that bindViews looks up.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.view.QDWarnDialog;
import com.elbenor.wc.widget.QDUpgrade;

import java.io.File;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.FormRowHolder;
import unnamed.LocationPermissions;
import unnamed.PermissionChecker;
import unnamed.PermissionHelper;
import com.google.gson.JsonObject;

public class QDSettingActivity extends QDBaseActivity implements View.OnClickListener {
    public View accountView;
    public View voiceView;
    public View vibrateView;
    public View disturbView;
    public View earphoneView;
    public View appMergeView;
    public View blackView;
    public View typefaceView;
    public View clearCacheView;
    public View clearChatView;
    public View checkUpdateView;
    public View aboutView;
    public Button logoutButton;
    public TextView cacheSizeText;

    /**
     * Loaded once in bindViews and later set as the waiting dialog's tip by logout.
     */
    public String logoutTip;
    /**
     * Set by onClick just before the shared warn dialog is shown: true makes the confirm run
     * clearCache, false makes it run clearChatHistory. Because one dialog serves both rows, the
     * flag must be set before every show, or the previous choice would run.
     */
    public boolean clearCacheMode;

    /**
     * Registered on the shared warn dialog in onCreate, so it is the only route by which either
     * clear action runs in this screen; only the confirm path is handled here.
     */
    public QDWarnDialog.OnConfirmListener confirmListener = new QDWarnDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            if (clearCacheMode) {
                clearCache();
            } else {
                clearChatHistory();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        // Must come before the setup calls below, since each one builds a FormRowHolder from a
        // field that bindViews assigns; run later, those fields would still be null.
        bindViews();
        initTitleBar();

        titleBackText.setText(R.string.str_setting);

        // The dialog is configured once here; only its message changes per action, in onClick.
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setOnConfirmListener(confirmListener);

        setupAccountItem();
        setupVoiceItem();
        setupVibrateItem();
        setupDisturbItem();
        setupEarphoneItem();
        setupAppMergeItem();
        setupBlackItem();
        setupTypefaceItem();
        // Besides labelling the row, this starts the storage permission check that fills in the
        // cache size label.
        setupClearCacheItem();
        setupClearChatHistoryItem();
        setupCheckUpdateItem();
        setupAboutItem();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes any waiting dialog left open, for example the one logout shows, when the screen
        // leaves the foreground.
        if (getWaitingDialog() != null) {
            getWaitingDialog().dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a canceled result for the request code used in setupClearCacheItem recomputes the
        // size; any other code or result code is ignored here.
        if (resultCode == RESULT_CANCELED) {
            // 147: storage permission request
            if (requestCode == 147) {
                updateCacheSize();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Navigation rows open their sub-screens directly. The two clear rows only set the mode
        // and message and show the dialog, so the work itself waits for confirmListener.
        switch (v.getId()) {
            case R.id.btn_out:
                logout();
                break;
            case R.id.view_account:
                startActivity(new Intent(context, QDAccountSecurityActivity.class));
                break;
            case R.id.view_black:
                startActivity(new Intent(context, QDBlackListActivity.class));
                break;
            case R.id.view_about:
                startActivity(new Intent(context, QDAboutActivity.class));
                break;
            case R.id.view_clear_cache:
                clearCacheMode = true;
                getWarnDialog().setMessage(R.string.warn_clear_cache);
                getWarnDialog().show();
                break;
            case R.id.view_clear_chat_history:
                clearCacheMode = false;
                getWarnDialog().setMessage(R.string.warn_clear_chat_history);
                getWarnDialog().show();
                break;
            case R.id.view_check_update:
                checkUpdate();
                break;
            case R.id.view_typeface:
                startActivity(new Intent(context, QDTypefaceSettingActivity.class));
                break;
        }
    }

    /**
     * Only rows that navigate or run an action get this click listener. Toggle rows (voice,
     * vibrate, disturb, earphone, app merge) rely on their own checked-change listeners instead.
     */
    public final void bindViews() {
        accountView = findViewById(R.id.view_account);
        voiceView = findViewById(R.id.view_voice);
        vibrateView = findViewById(R.id.view_vibrate);
        disturbView = findViewById(R.id.view_disturb);
        earphoneView = findViewById(R.id.view_earphone);
        appMergeView = findViewById(R.id.view_app_merge);
        blackView = findViewById(R.id.view_black);
        typefaceView = findViewById(R.id.view_typeface);
        logoutButton = findViewById(R.id.btn_out);
        clearCacheView = findViewById(R.id.view_clear_cache);
        clearChatView = findViewById(R.id.view_clear_chat_history);
        checkUpdateView = findViewById(R.id.view_check_update);
        aboutView = findViewById(R.id.view_about);

        logoutTip = getResources().getString(R.string.login_out_tip);

        logoutButton.setOnClickListener(this);
        accountView.setOnClickListener(this);
        blackView.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
        clearChatView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        checkUpdateView.setOnClickListener(this);
        typefaceView.setOnClickListener(this);
    }

    public final void setupAccountItem() {
        FormRowHolder holder = new FormRowHolder(accountView);

        holder.title.setText(R.string.account_safe);
        // Navigation-row pattern: the arrow is shown and the subArrow hidden.
        holder.arrow.setVisibility(View.VISIBLE);
        holder.subArrow.setVisibility(View.INVISIBLE);
    }

    public final void setupVoiceItem() {
        FormRowHolder holder = new FormRowHolder(voiceView);
        holder.title.setText(R.string.setting_voice);
        holder.toggle.setVisibility(View.VISIBLE);

        // The initial state is applied before the listener is attached, so this setChecked does
        // not write the same value back into the config.
        boolean configSound = QDSDKConfig.getInstance().isHaveSound();
        holder.toggle.setChecked(configSound);
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is stored at once; the screen has no separate save step.
                QDSDKConfig.getInstance().setConfigSound(isChecked);
            }
        });
    }

    public final void setupVibrateItem() {
        FormRowHolder holder = new FormRowHolder(vibrateView);

        holder.title.setText(R.string.str_vibrate);
        holder.toggle.setVisibility(View.VISIBLE);
        boolean configVibrate = QDSDKConfig.getInstance().isHaveVibrate();
        holder.toggle.setChecked(configVibrate);
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QDSDKConfig.getInstance().setConfigVibrate(isChecked);
            }
        });
    }

    public final void setupDisturbItem() {
        FormRowHolder holder = new FormRowHolder(disturbView);

        holder.title.setText(R.string.msg_disturb);
        holder.toggle.setVisibility(View.VISIBLE);
        holder.subArrow.setVisibility(View.INVISIBLE);

        // Same pattern as the voice row: read the value, apply it, then attach the write-back
        // listener.
        boolean haveMute = QDSDKConfig.getInstance().isHaveMute();
        holder.toggle.setChecked(haveMute);
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QDSDKConfig.getInstance().setConfigMute(isChecked);
            }
        });
    }

    public final void setupEarphoneItem() {
        FormRowHolder holder = new FormRowHolder(earphoneView);

        holder.title.setText(R.string.earphone_mode);
        holder.toggle.setVisibility(View.VISIBLE);
        boolean haveHook = QDSDKConfig.getInstance().isHaveHook();
        holder.toggle.setChecked(haveHook);
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Besides storing the flag, the same value switches audio routing through
                // AppUtil.setSpeakerMode, so the config and the current routing change together.
                QDSDKConfig.getInstance().setConfigHook(isChecked);
                AppUtil.setSpeakerMode(context, isChecked);
            }
        });
    }

    public final void setupAppMergeItem() {
        FormRowHolder holder = new FormRowHolder(appMergeView);

        holder.title.setText(R.string.app_merge);
        holder.toggle.setVisibility(View.VISIBLE);
        boolean appMerge = QDSDKConfig.getInstance().isAppMerge();
        holder.toggle.setChecked(appMerge);
        holder.subArrow.setVisibility(View.INVISIBLE);
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written immediately on every change, like the other toggles.
                QDSDKConfig.getInstance().setAppMerge(isChecked);
            }
        });
    }

    public final void setupBlackItem() {
        FormRowHolder holder = new FormRowHolder(blackView);

        holder.title.setText(R.string.contact_black);
        holder.arrow.setVisibility(View.VISIBLE);
        holder.subArrow.setVisibility(View.INVISIBLE);
    }

    public final void setupTypefaceItem() {
        FormRowHolder holder = new FormRowHolder(typefaceView);

        holder.title.setText(R.string.typeface_setting);
        holder.arrow.setVisibility(View.VISIBLE);
        holder.subArrow.setVisibility(View.INVISIBLE);
    }

    public final void setupClearCacheItem() {
        FormRowHolder holder = new FormRowHolder(clearCacheView);

        holder.title.setText(R.string.clear_cache);
        holder.arrow.setVisibility(View.VISIBLE);
        // Must be assigned before the permission check, because a granted result can call
        // updateCacheSize right away, and that method writes into this view.
        cacheSizeText = holder.valueText;

        // If storage access is already granted, the size is shown now. Otherwise permission is
        // requested with code 147, and onActivityResult refreshes the label when that request
        // comes back canceled.
        PermissionHelper.checkStorage(context, new QDResultCallBack() {
            @Override
            public void onSuccess(Object resultCode) {
                updateCacheSize();
            }

            @Override
            public void onError(String errorMsg) {
                PermissionHelper.requestPermission(context, 147, "文件存储", LocationPermissions.STORAGE);
            }
        });
    }

    public final void setupClearChatHistoryItem() {
        FormRowHolder holder = new FormRowHolder(clearChatView);

        holder.title.setText(R.string.clear_all_chat_history);
        holder.arrow.setVisibility(View.VISIBLE);
    }

    public final void setupAboutItem() {
        FormRowHolder holder = new FormRowHolder(aboutView);

        holder.title.setText(R.string.str_about);
        holder.arrow.setVisibility(View.VISIBLE);
        holder.subArrow.setVisibility(View.INVISIBLE);
        // The value slot holds the current_version string, formatted with the installed version
        // name.
        holder.valueText.setText(getResources().getString(R.string.current_version, AppUtil.getAppVersionName(context)));
    }

    public final void setupCheckUpdateItem() {
        FormRowHolder holder = new FormRowHolder(checkUpdateView);

        holder.title.setText(R.string.check_update);
        holder.arrow.setVisibility(View.VISIBLE);
        holder.subArrow.setVisibility(View.INVISIBLE);
    }

    public final void logout() {
        // Shows the waiting dialog with logoutTip and calls QDClient.loginOut. No result is
        // handled here; onPause dismisses the dialog when the screen goes away.
        getWaitingDialog().setTip(logoutTip);
        getWaitingDialog().show();
        QDClient.getInstance().loginOut();
    }

    /**
     * Adds up the sizes of three cache directories and shows the total, formatted, in the
     * clear-cache row.
     */
    public final void updateCacheSize() {
        String fileTempPath = Environment.getExternalStorageDirectory() + File.separator + "TbsReaderTemp" + File.separator; // 缓存文件路径
        String fileGlidePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GlideCache" + File.separator; //glide缓存文件路径
        // The IM directory is user specific. With an empty dir name, user id "u1" and ssid "s2",
        // the path is <external files dir>/DemoChat/u1_s2/; a non-empty dir name takes the place
        // of DemoChat.
        String fileImPath = context.getExternalFilesDir("").getPath() +
                ((TextUtils.isEmpty(AppPaths.getInstance().getDirName())) ? File.separator + "DemoChat" + File.separator : File.separator + AppPaths.getInstance().getDirName() + File.separator) + QDLoginInfo.getInstance().getUserId() + "_" + QDLoginInfo.getInstance().getSsid() + File.separator; // im缓存文件路径
        File fileGlide = new File(fileGlidePath);
        File fileIm = new File(fileImPath);
        File fileTemp = new File(fileTempPath);
        // The total is kept in a long. Missing directories add nothing, so when none exist the
        // label shows the formatted size of 0.
        long fileLength = 0;
        if (fileGlide.exists()) {
            fileLength += AppUtil.getFileSize(fileGlide);// 获得缓存文件大小
        }
        if (fileIm.exists()) {
            fileLength += AppUtil.getFileSize(fileIm);// 获得缓存文件大小
        }
        if (fileTemp.exists()) {
            fileLength += AppUtil.getFileSize(fileTemp);// 获得缓存文件大小
        }
        String length = AppUtil.formatFileSize(fileLength);// 格式化显示文件大小
        cacheSizeText.setText(length);
    }

    public final void clearCache() {
        // Without storage permission this returns silently: no dialog, no toast, no change to the
        // label.
        if (!PermissionChecker.hasPermission(context, LocationPermissions.STORAGE)) {
            return;
        }

        getWaitingDialog().show();

        String fileTempPath = Environment.getExternalStorageDirectory() + File.separator + "TbsReaderTemp" + File.separator; // 缓存文件路径
        String fileGlidePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GlideCache" + File.separator; //glide缓存文件路径
        String fileImPath = context.getExternalFilesDir("").getPath() +
                ((TextUtils.isEmpty(AppPaths.getInstance().getDirName())) ? File.separator + "DemoChat" + File.separator : File.separator + AppPaths.getInstance().getDirName() + File.separator) + QDLoginInfo.getInstance().getUserId() + "_" + QDLoginInfo.getInstance().getSsid() + File.separator; // im缓存文件路径
        File fileGlide = new File(fileGlidePath);
        File fileIm = new File(fileImPath);
        File fileTemp = new File(fileTempPath);
        // All three directories are deleted first. The code below then measures them again in the
        // same way as updateCacheSize, so the label shows whatever is left, which is the formatted
        // 0 when every deletion removed its directory.
        AppPaths.getInstance().deleteDir(fileGlidePath);
        AppPaths.getInstance().deleteDir(fileImPath);
        AppPaths.getInstance().deleteDir(fileTempPath);

        long fileLength = 0;
        if (fileGlide.exists()) {
            fileLength += AppUtil.getFileSize(fileGlide);// 获得缓存文件大小
        }
        if (fileIm.exists()) {
            fileLength += AppUtil.getFileSize(fileIm);// 获得缓存文件大小
        }
        if (fileTemp.exists()) {
            fileLength += AppUtil.getFileSize(fileTemp);// 获得缓存文件大小
        }
        String length = AppUtil.formatFileSize(fileLength);// 格式化显示文件大小
        cacheSizeText.setText(length);

        getWaitingDialog().dismiss();
        // The success toast is shown no matter how much was left after deletion.
        QDUtil.showToast(context, R.string.clear_success);
    }

    /**
     * Drops the message and session tables through their DAOs. Confirmation has already happened
     * in the warn dialog; confirmListener is this file's only caller.
     */
    public final void clearChatHistory() {
        getWaitingDialog().show();

        QDMessageDao.getInstance().deleteTable();
        QDSessionDao.getInstance().deleteTable();

        getWaitingDialog().dismiss();
        QDUtil.showToast(context, R.string.clear_success);
    }

    /**
     * Compares the "packver" field of the login config JSON with the installed version name. Both
     * are read as integers after their dots are removed.
     */
    public final void checkUpdate() {
        getWaitingDialog().setTip(getResources().getString(R.string.checking_update));
        getWaitingDialog().show();

        String config = QDLoginInfo.getInstance().getConfig();
        JsonObject nodeConfig = QDGson.getGson().fromJson(config, JsonObject.class);
        if (nodeConfig.has("packver")) {
            String packVer = nodeConfig.get("packver").getAsString();
            if (!TextUtils.isEmpty(packVer)) {
                // Worked case: packver "2.3.1" becomes 231 and an installed "2.2.9" becomes 229;
                // since 231 > 229, the upgrade dialog opens. A value such as "2.3a" still has a
                // non-digit after the dots go, so the comparison is skipped.
                packVer = packVer.replace(".", "");
                if (TextUtils.isDigitsOnly(packVer)) {
                    int newPackVer = Integer.valueOf(packVer);
                    String currentVer = AppUtil.getAppVersionName(context).replace(".", "");
                    int curPackVer = Integer.valueOf(currentVer);
                    // Only a strictly greater number opens the upgrade dialog. The early return
                    // skips the "latest version" toast below.
                    if (newPackVer > curPackVer) {
                        getWaitingDialog().dismiss();
                        new QDUpgrade(context).show();

                        return;
                    }
                }
            }
        }

        // Reached when the key is missing or empty, when the value is not numeric, or when it is
        // not newer than the installed version.
        getWaitingDialog().dismiss();
        QDUtil.showToast(context, R.string.latest_version);
    }
}
