/*
 * Runs one FingerprintManager scan while the dialog is in front and reports success or failure
 * through FingerprintHelper.Callback. The caller sets the crypto object and the callback before
 * showing the dialog. onResume starts a scan with a new CancellationSignal, and onPause cancels
 * it. finish both reports the result and dismisses the dialog. The cancel button only dismisses:
 * the error raised by the cancelled scan is ignored, so no result reaches the callback.
 */
package com.elbenor.wc.fragment;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.elbenor.wc.R;

import unnamed.FingerprintHelper;

/**
 * Asks for a finger on Android 9 and below, where there is no system prompt; the result goes to
 * the callback. Without a sensor or a crypto object it fails at once.
 */
@SuppressWarnings("deprecation")
public class QDFingerprintDialogFragment extends DialogFragment {
    public FingerprintManager.CryptoObject cryptoObject;
    public FingerprintHelper.Callback callback;
    public CancellationSignal cancellationSignal;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public void setCallback(FingerprintHelper.Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fingerprint, container, false);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FingerprintManager manager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || cryptoObject == null) {
            finish(false);
            return;
        }
        cancellationSignal = new CancellationSignal();
        // Holds this scan's own signal, so the check below isn't affected by a newer signal stored
        // by a later resume.
        final CancellationSignal signal = cancellationSignal;
        // With flags 0 and a null handler, the callbacks arrive on the main thread.
        manager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                finish(true);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancelling in onPause arrives here as an error. It is skipped so that leaving
                // the screen doesn't report a failure.
                if (signal.isCanceled()) {
                    return;
                }
                finish(false);
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    public void finish(boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
        // The result can arrive after the host's state was saved, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }
}
