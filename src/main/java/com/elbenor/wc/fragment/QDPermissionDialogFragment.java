/*
 * Shows a permission prompt as a dialog pinned to the bottom of the screen, with a formatted
 * message, an icon, and two buttons that report the user's choice through a callback. newInstance
 * stores the message and icon id in the arguments. onAttach copies them into fields, onCreateView
 * sizes and places the window, and onViewCreated finds the views. onActivityCreated then fills
 * those views and wires the buttons, so it relies on the earlier callbacks having run. The
 * fragment needs arguments, as newInstance supplies, because onAttach reads them without a null
 * check.
 */
package com.elbenor.wc.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elbenor.wc.R;

import unnamed.SingleClickListener;

public class QDPermissionDialogFragment extends DialogFragment {

    public PermissionCallback listener;
    public TextView contentView;
    public ImageView iconView;
    public int resId;
    public String content;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // A touch outside the dialog does not dismiss it, so the user has to pick one of the two
        // buttons.
        this.getDialog().setCanceledOnTouchOutside(false);
        View convertView = inflater.inflate(R.layout.fragment_permission, container, false);
        Window window = this.getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        // The 40 px bottom padding keeps the dialog off the lower edge of the screen.
        window.getDecorView().setPadding(0, 0, 0, 40);
        WindowManager.LayoutParams lp = window.getAttributes();
        Display display = window.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        window.setWindowAnimations(R.style.PauseDialogAnimation);
        lp.gravity = Gravity.BOTTOM;
        // The width is 90% of the display width, truncated to an int; a 1080 px display gives 972
        // px.
        lp.width = (int) (size.x * 0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.tv_content);
        iconView = view.findViewById(R.id.iv_icon);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The stored content is placed into the permission_tip format string.
        contentView.setText(getContext().getString(R.string.permission_tip, content));
        iconView.setImageResource(resId);
        getView().findViewById(R.id.tv_ban).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The listener is optional. Both buttons call dismiss() first and notify afterwards.
                QDPermissionDialogFragment.this.dismiss();
                if (listener != null) {
                    listener.onBan();
                }
            }
        });
        getView().findViewById(R.id.tv_agree).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                QDPermissionDialogFragment.this.dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        content = getArguments().getString("content");
        // If "resId" is absent from the arguments, getInt returns 0.
        resId = getArguments().getInt("resId");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Passing the values through arguments lets onAttach read them again whenever the fragment is
     * attached.
     */
    public static QDPermissionDialogFragment newInstance(String content, int resId) {
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putInt("resId", resId);
        QDPermissionDialogFragment fragment = new QDPermissionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If this is never called, the buttons still dismiss the dialog but notify no one.
     */
    public void setListener(PermissionCallback listener) {
        this.listener = listener;
    }

    public interface PermissionCallback {
        void onBan();
        void onAgree();
    }
}
