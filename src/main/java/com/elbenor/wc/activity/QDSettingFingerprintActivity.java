/*
 * Drives a single fingerprint-login switch whose stored state lives in QDSDKConfig. Turning the
 * switch on does not store anything right away: the switch is set back to off and a fingerprint
 * check starts, and fingerprintCallback then sets both the switch and the stored flag from the
 * result. Turning it off opens a confirmation dialog. Confirming clears the stored flag, and
 * cancelling resets the switch to the stored value.
 */
package com.elbenor.wc.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.longchat.base.config.QDSDKConfig;
import com.elbenor.wc.R;
import com.elbenor.wc.fragment.QDFingerprintDialogFragment;
import com.elbenor.wc.view.QDWarnDialog;

import unnamed.FingerprintHelper;
import unnamed.FormRowHolder;
import unnamed.SingleClickListener;

public class QDSettingFingerprintActivity extends QDBaseActivity implements QDWarnDialog.OnConfirmListener, QDWarnDialog.OnCancelListener {
    public Switch fingerprintSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_fingerprint);
        initTitleBar();

        titleBackText.setText(R.string.setting_fingerprint);

        FormRowHolder holder = new FormRowHolder(findViewById(R.id.view_fingerprint_login));
        holder.title.setText(R.string.fingerprint_login);
        holder.arrow.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);
        // Kept in a field so that the dialog callbacks and fingerprintCallback all update this
        // same switch.
        fingerprintSwitch = holder.toggle;
        boolean isOn = QDSDKConfig.getInstance().getConfigFingerprint();
        fingerprintSwitch.setChecked(isOn);

        getWarnDialog().setShowCancel(true);
        getWarnDialog().setOnConfirmListener(this);
        // The dialog is set up for the switch-off confirmation only; this activity implements its
        // confirm and cancel listeners.
        getWarnDialog().setMessageText(getString(R.string.is_cancel_fingerprint));
        getWarnDialog().setOnCancelListener(this);

        holder.toggle.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A Switch has already flipped its state when the click listener runs, so true
                // here means the user is trying to turn the switch on.
                if (fingerprintSwitch.isChecked()) {
                    // The switch is held off until a verification result arrives. If fingerprint
                    // use is not available, it stays off and nothing is stored.
                    holder.toggle.setChecked(false);
                    if (FingerprintHelper.isAvailable(context)) {
                        // From API 28 up, the helper listens directly with the callback. Below
                        // that, prepare runs first so that getCryptoObject has an object to hand
                        // to the dialog fragment.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            FingerprintHelper.registerCallback(fingerprintCallback);
                            FingerprintHelper.startListening(context);
                        } else {
                            FingerprintHelper.prepare();
                            QDFingerprintDialogFragment dialogFragment = new QDFingerprintDialogFragment();
                            dialogFragment.setCryptoObject(FingerprintHelper.getCryptoObject());
                            dialogFragment.setCallback(fingerprintCallback);
                            dialogFragment.show(getSupportFragmentManager(), "QDFingerprintDialogFragment");
                        }
                    }
                } else {
                    getWarnDialog().show();
                }
            }
        });
    }

    @Override
    public void onConfirm() {
        QDSDKConfig.getInstance().setConfigFingerprint(false);
    }

    @Override
    public void onCancel() {
        // Cancelling the switch-off restores the switch from the stored flag, which is still
        // unchanged.
        fingerprintSwitch.setChecked(QDSDKConfig.getInstance().getConfigFingerprint());
    }

    public FingerprintHelper.Callback fingerprintCallback = new FingerprintHelper.Callback() {
        @Override
        public void onResult(Boolean result) {
            // Either result, true or false, is applied to both the switch and the stored flag, so
            // the two stay in step.
            fingerprintSwitch.setChecked(result);
            QDSDKConfig.getInstance().setConfigFingerprint(result);
        }
    };
}
