package com.elbenor.wc.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * The screen's "please wait" dialog: a spinner with a message. A message set before showing is
 * kept until the dialog is dismissed; then the default text comes back. The show and hide names
 * the screens use are all kept here.
 */
public class QDWaitingDialog extends Dialog {

    private TextView messageView;

    public QDWaitingDialog(Context context) {
        super(context, R.style.QDDialog);
        setContentView(R.layout.dialog_qd_waiting);
        messageView = findViewById(R.id.tv_waiting_message);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        messageView.setText(TextUtils.isEmpty(message) ? getContext().getString(R.string.qd_waiting) : message);
    }

    public void updateMessage(String message) {
        setMessage(message);
    }

    public void setTip(String tip) {
        setMessage(tip);
    }

    public void setTipText(String tip) {
        setMessage(tip);
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void showLoading() {
        showDialog();
    }

    public void showWaiting() {
        showDialog();
    }

    public boolean isDialogShowing() {
        return isShowing();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
        setMessage(null);
    }

    public void dismissDialog() {
        dismiss();
    }

    public void dismissLoading() {
        dismiss();
    }

    public void hideDialog() {
        dismiss();
    }

    public void hideLoading() {
        dismiss();
    }

    public void hideWaiting() {
        dismiss();
    }
}
