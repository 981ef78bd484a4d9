/*
 * A dialog with a text field and cancel and confirm buttons. Confirm trims the input, and on empty
 * text it warns and stays open. Otherwise it passes the text to the listener and closes.
 */
package com.elbenor.wc.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

/**
 * Asks for one new quick reply; an empty text is refused.
 */
public class QDAddQuickReplyDialogFragment extends DialogFragment {
    public interface OnReplyAddedListener {
        void onReplyAdded(String value);
    }

    /**
     * Read only when confirm is tapped, so setting it any time before the tap works. It is a plain
     * field, not saved in the fragment's arguments.
     */
    public OnReplyAddedListener onReplyAddedListener;

    public void setOnReplyAddedListener(OnReplyAddedListener listener) {
        this.onReplyAddedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_quick_reply, container, false);
        final EditText inputEdit = view.findViewById(R.id.et_input);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming comes first, so input of only spaces counts as empty: "  " becomes ""
                // and triggers the warning.
                String value = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    QDUtil.showToast(getContext(), R.string.warn_content_empty);
                    return;
                }
                // With no listener the text is dropped, but the dialog still closes.
                if (onReplyAddedListener != null) {
                    onReplyAddedListener.onReplyAdded(value);
                }
                dismiss();
            }
        });
        return view;
    }
}
