/*
 * Wraps the warn layout's title, message, input, cancel and confirm views behind setters, several
 * of which are aliases that reach the same field or method. Both buttons go to onClick. It
 * dismisses first and then calls the matching listener, so a listener may set up and show the
 * dialog again. Empty text hides the title or message row, and empty button text restores the
 * default label.
 */
package com.elbenor.wc.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * A question with a confirm and an optional cancel button, an optional title and, for prompts,
 * an input field. Each screen keeps one and sets it up before showing it.
 */
public class QDWarnDialog extends Dialog implements View.OnClickListener {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    private TextView titleView;
    private TextView messageView;
    private EditText inputView;
    private TextView cancelView;
    private TextView confirmView;
    private View dividerView;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;

    public QDWarnDialog(Context context) {
        super(context, R.style.QDDialog);
        setContentView(R.layout.dialog_qd_warn);
        titleView = findViewById(R.id.tv_dialog_title);
        messageView = findViewById(R.id.tv_dialog_message);
        inputView = findViewById(R.id.et_dialog_input);
        cancelView = findViewById(R.id.tv_dialog_cancel);
        confirmView = findViewById(R.id.tv_dialog_confirm);
        dividerView = findViewById(R.id.view_dialog_divider);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // Back can still close the dialog, but a tap outside it can't.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback lets a listener reconfigure and reshow this same dialog
        // without it being closed afterwards.
        dismiss();
        if (v == confirmView) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        } else if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // Null or empty text hides the title row rather than leaving a blank gap.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setTitleText(int resId) {
        setTitleText(getContext().getString(resId));
    }

    /**
     * Overridden so the resource goes to the custom title view instead of the window title.
     */
    @Override
    public void setTitle(int resId) {
        setTitleText(resId);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int resId) {
        setMessageText(getContext().getString(resId));
    }

    public void setContent(String content) {
        setMessageText(content);
    }

    public void setContent(int resId) {
        setMessage(resId);
    }

    public void setContentText(int resId) {
        setMessage(resId);
    }

    public void setConfirmText(String text) {
        // Null or empty text restores the default confirm label.
        confirmView.setText(TextUtils.isEmpty(text) ? getContext().getString(R.string.str_sure) : text);
    }

    public void setConfirmText(int resId) {
        setConfirmText(getContext().getString(resId));
    }

    public void setCancelText(String text) {
        cancelView.setText(TextUtils.isEmpty(text) ? getContext().getString(R.string.str_cancel) : text);
    }

    public void setShowCancel(boolean show) {
        cancelView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The divider separates the two buttons, so it is shown and hidden with cancel.
        dividerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCancelVisible(boolean visible) {
        setShowCancel(visible);
    }

    public void setInputVisible(boolean visible) {
        inputView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDefaultInput(String text) {
        inputView.setText(text);
    }

    public String getInputText() {
        // A hidden input returns "", so text left from an earlier prompt isn't read back.
        return inputView.getVisibility() == View.VISIBLE ? inputView.getText().toString() : "";
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    /**
     * Same field as setOnConfirmListener, so whichever is called last wins; the same holds for the
     * two cancel setters.
     */
    public void setConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setOnCancelClickListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }
}
