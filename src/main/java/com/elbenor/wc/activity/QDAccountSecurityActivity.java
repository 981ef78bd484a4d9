/*
 * Builds the account security settings screen from three form rows for device, change password and
 * fingerprint login, each given a title and an arrow through a FormRowHolder. initViews must run
 * before refreshFingerprintStatus because it stores the fingerprint row's status text view that
 * the refresh writes to. onCreate builds the rows, and onResume refreshes the label from the SDK
 * config, so the label is current after returning from the fingerprint settings screen. The device
 * row is hidden, while the password and fingerprint rows open their own screens.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.AppUtil;
import unnamed.FormRowHolder;
import unnamed.SingleClickListener;

/**
 * 账号与安全
 */
public class QDAccountSecurityActivity extends QDBaseActivity {
    // 账号与设备
    public View deviceView;
    // 修改密码
    public View modifyPwdView;
    // 指纹登录
    public View fingerprintView;
    // 指纹登录 开关状态
    public TextView fingerprintStatusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        // 初始化标题栏
        initTitleBar();
        // 初始化界面
        initViews();
        // 标题栏标题
        titleBackText.setText(R.string.account_safe);
    }

    @Override
    public void onResume() {
        // onResume runs after onCreate and on every return to this screen, so
        // fingerprintStatusText is already set.
        super.onResume();
        // 刷新指纹登录开关状态
        refreshFingerprintStatus();
    }

    /**
     * 初始化 账号与设备 栏目
     */
    public final void initDeviceItem() {
        FormRowHolder holder = new FormRowHolder(deviceView);
        holder.titleView.setText(R.string.account_bind_device);
        holder.arrowView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化 指纹登录 栏目
     */
    public final void initFingerprintItem() {
        FormRowHolder holder = new FormRowHolder(fingerprintView);
        holder.titleView.setText(R.string.fingerprint_login);
        holder.arrowView.setVisibility(View.VISIBLE);

        // The status view is kept so later refreshes can set its text without building the holder
        // again.
        fingerprintStatusText = holder.statusView;
    }

    /**
     * 初始化 修改密码 栏目
     */
    public final void initModifyPwdItem() {
        FormRowHolder holder = new FormRowHolder(modifyPwdView);
        holder.titleView.setText(R.string.modify_pwd);
        holder.arrowView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化 界面
     */
    public final void initViews() {
        deviceView = findViewById(R.id.view_device);
        modifyPwdView = findViewById(R.id.view_modify_pwd);
        fingerprintView = findViewById(R.id.view_fingerprint);

        // Each initializer wraps a view found just above, so these calls must follow the
        // findViewById lines.
        initDeviceItem();
        initModifyPwdItem();
        initFingerprintItem();

        // 设备
        deviceView.setVisibility(View.GONE);
        // 修改密码
        modifyPwdView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 服务器禁止修改密码时提示
                if (AppUtil.hasClientFlag(1)) {
                    // When client flag 1 is set the password screen is not opened and only this
                    // toast appears.
                    QDUtil.showToast(context, R.string.server_ban_modify_pwd);
                } else {
                    // Reached only when client flag 1 is not set.
                    Intent intent = new Intent(context, QDModifyPwdActivity.class);
                    startActivity(intent);
                }
            }
        });
        // 指纹设置
        fingerprintView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, QDSettingFingerprintActivity.class);
                startActivity(intent);
            }
        });
        // 设备
        deviceView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
            }
        });
    }

    /**
     * 刷新指纹登录 开关 状态
     */
    public final void refreshFingerprintStatus() {
        // The config is read at call time: true shows the enabled text and false shows the
        // not-enabled text.
        if (QDSDKConfig.getInstance().getConfigFingerprint()) {
            fingerprintStatusText.setText(R.string.had_enabled);
        } else {
            fingerprintStatusText.setText(R.string.not_enable);
        }
    }
}
