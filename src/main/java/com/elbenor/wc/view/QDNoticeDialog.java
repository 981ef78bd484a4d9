/*
 * Builds a one-button notice from the shared warn-dialog layout. The cancel button and its divider
 * are hidden, and the title is always shown. setMessage fills the title and body from a QDMessage.
 * showDialog and dismissDialog act only when the dialog is in the opposite state.
 */
package com.elbenor.wc.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.longchat.base.bean.QDMessage;

/**
 * Shows a notice the server pushes to the signed-in user: its subject as the title and its text,
 * closed with one button.
 */
public class QDNoticeDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;

    public QDNoticeDialog(Context context) {
        super(context, R.style.QDDialog);
        setContentView(R.layout.dialog_qd_warn);
        titleView = findViewById(R.id.tv_dialog_title);
        messageView = findViewById(R.id.tv_dialog_message);
        titleView.setVisibility(View.VISIBLE);
        // Cancel and divider are hidden so confirm is the only way to close the notice from its
        // buttons.
        findViewById(R.id.tv_dialog_cancel).setVisibility(View.GONE);
        findViewById(R.id.view_dialog_divider).setVisibility(View.GONE);
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(QDMessage message) {
        String subject = message.getSubject();
        // An empty or null subject falls back to the generic notice title, so the title row is
        // never blank.
        titleView.setText(TextUtils.isEmpty(subject) ? getContext().getString(R.string.qd_notice_title) : subject);
        messageView.setText(message.getText());
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
