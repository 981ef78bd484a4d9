/*
 * Shows a full-width popup at the bottom of an activity's decor view and fades that activity's
 * window to 0.6 alpha while it is open. show() records the activity. The dismiss listener set in
 * the constructor then uses it to restore alpha 1, so the popup should be opened through show()
 * for the dimming to be undone.
 */
package com.elbenor.wc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elbenor.wc.R;

/**
 * A menu that slides up from the bottom of the screen and dims the screen behind it until it is
 * dismissed (by an item or a tap outside).
 */
public class QDBottomPushPopupWindow extends PopupWindow {

    private final Context context;
    private Activity activity;

    public QDBottomPushPopupWindow(Context context) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        setFocusable(true);
        setOutsideTouchable(true);
        // With outside touch on, the background drawable is what lets a tap outside the content
        // close the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.Animations_BottomPush);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setScreenAlpha(1.0f);
            }
        });
    }

    public View setContentLayout(int layoutId) {
        // Inflated without a parent, so the root size attributes in the layout file are not
        // applied; the view is returned so callers can wire up its items.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(view);
        return view;
    }

    public void show(Activity activity) {
        this.activity = activity;
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        setScreenAlpha(0.6f);
    }

    private void setScreenAlpha(float alpha) {
        // Dismissing before any show() leaves this null, and the alpha change is then skipped.
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
