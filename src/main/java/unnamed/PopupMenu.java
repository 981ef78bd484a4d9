/*
 * Builds and shows a PopupWindow by hand on each open: a dark rounded row of TextView items, plus
 * an ImageView holding the indicator triangle above or below it. The window is placed centred on
 * the anchor view. The picked flag is reset on every open and set by an item click before
 * dismissing, which is how the dismiss listener tells a pick from any other close. The indicator
 * drawable is kept across opens, while indicatorView lives only while a window is shown.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Long-press bubble menu: a dark row of icon-and-label items above the pressed view, with a small
 * triangle pointing at it. A click closes the bubble and reports the pressed position, the item
 * index and the text selected in the pressed view (empty when none). The dismiss listener hears
 * of a close without a pick.
 */
public class PopupMenu {

    /** Told the item clicked; callers override one of the two. */
    public interface PopupItemListener {
        /**
         * Overriding either method works, because the default onItemClick forwards to
         * onPopupItemClick; open() always calls onItemClick.
         */
        default void onItemClick(View view, int position, int index, String text) {
            onPopupItemClick(view, position, index, text);
        }

        default void onPopupItemClick(View view, int position, int index, String text) {
        }
    }

    public interface PopupDismissListener {
        void onDismiss();
    }

    private PopupWindow window;
    private ImageView indicatorView;
    private Drawable indicator;
    /**
     * True only after an item click in the current window, so that the dismiss listener stays
     * silent on a pick.
     */
    private boolean picked;

    public int dpToPx(float dp) {
        // Uses the system display density, not the context's, and rounds to nearest: 10 dp at
        // density 1.5 gives 15.5, truncated to 15.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public int dp2px(float dp) {
        return dpToPx(dp);
    }

    /** A triangle of the given width and height pointing down, filled with the color. */
    public Drawable createIndicator(int width, int height, int color) {
        // The path starts at the origin and runs to the top-right corner, then to the bottom
        // middle, and closes, giving a triangle pointing down. PathShape scales it to the
        // drawable's bounds.
        Path path = new Path();
        path.lineTo(width, 0);
        path.lineTo(width / 2f, height);
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, width, height));
        drawable.getPaint().setColor(color);
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        return drawable;
    }

    public Drawable createBackground(int width, int height, int color) {
        return createIndicator(width, height, color);
    }

    /**
     * The drawable is stored for later opens and is also swapped into the menu if one is showing.
     */
    public void setIndicator(Drawable drawable) {
        indicator = drawable;
        if (indicatorView != null) {
            indicatorView.setImageDrawable(drawable);
        }
    }

    public void setPopupBackground(Drawable drawable) {
        setIndicator(drawable);
    }

    public void applyBackground(Drawable drawable) {
        setIndicator(drawable);
    }

    /** Shows the menu on each long press of an item of the list (or of the view itself). */
    public void setup(final Context context, View view, final List<String> labels, final List<Integer> icons,
                      final PopupItemListener listener) {
        // For list-like views each item gets its own menu with its adapter position; for other
        // views the position is always 0. Returning true consumes the long press.
        if (view instanceof AdapterView) {
            ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View item, int position, long id) {
                    open(context, item, position, labels, icons, listener, null, false);
                    return true;
                }
            });
        } else {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    open(context, v, 0, labels, icons, listener, null, false);
                    return true;
                }
            });
        }
    }

    public void showPopup(Context context, View view, List<String> labels, List<Integer> icons,
                          PopupItemListener listener) {
        open(context, view, 0, labels, icons, listener, null, false);
    }

    /** Shows the menu at the view now; with below set it opens under the view instead of above. */
    public void show(Context context, View view, List<String> labels, List<Integer> icons,
                     PopupItemListener listener, PopupDismissListener dismissListener, boolean below) {
        open(context, view, 0, labels, icons, listener, dismissListener, below);
    }

    private void open(Context context, final View anchor, final int position, final List<String> labels,
                      List<Integer> icons, final PopupItemListener listener,
                      final PopupDismissListener dismissListener, boolean below) {
        // A default 16 by 8 dp dark-grey triangle is made lazily, matching the row's background
        // colour.
        if (indicator == null) {
            indicator = createIndicator(dpToPx(16), dpToPx(8), Color.DKGRAY);
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.DKGRAY);
        background.setCornerRadius(dpToPx(6));
        row.setBackground(background);
        // The selection is read once when the menu opens, and the click reports that value.
        final String selected = selectedText(anchor);
        for (int i = 0; i < labels.size(); i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(labels.get(i));
            item.setTextColor(Color.WHITE);
            item.setTextSize(12);
            item.setGravity(Gravity.CENTER);
            item.setPadding(dpToPx(10), dpToPx(8), dpToPx(10), dpToPx(8));
            // Icons are matched to labels by index and drawn above the label; labels beyond the
            // end of the icon list get none.
            if (icons != null && i < icons.size()) {
                item.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(i), 0, 0);
                item.setCompoundDrawablePadding(dpToPx(4));
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dismiss() so that the dismiss listener, which may run during
                    // dismiss(), sees the pick and does not report a plain close.
                    picked = true;
                    window.dismiss();
                    if (listener != null) {
                        listener.onItemClick(anchor, position, index, selected);
                    }
                }
            });
            row.addView(item);
        }
        indicatorView = new ImageView(context);
        indicatorView.setImageDrawable(indicator);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Opening below, the triangle is turned to point up and placed above the row; otherwise it
        // hangs under the row pointing down.
        if (below) {
            indicatorView.setRotation(180);
            root.addView(indicatorView, params);
            root.addView(row);
        } else {
            root.addView(row);
            root.addView(indicatorView, params);
        }
        picked = false;
        // The window takes focus (last argument) and closes on an outside touch, which is when the
        // dismiss listener fires without a pick.
        window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                indicatorView = null;
                if (!picked && dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        // An unbounded measure gives the menu's natural size, needed to centre it before it is
        // shown.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Centres the menu on the anchor: an anchor at x 100 and 200 wide with a menu 160 wide
        // gives 100 + 100 - 80 = 120.
        int x = location[0] + anchor.getWidth() / 2 - root.getMeasuredWidth() / 2;
        int y = below ? location[1] + anchor.getHeight() : location[1] - root.getMeasuredHeight();
        // Coordinates are clamped at 0, so a menu above an anchor near the top edge (anchor top
        // 50, menu height 120, y -70) is pinned at 0 and overlaps the anchor.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }

    private static String selectedText(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            int start = textView.getSelectionStart();
            int end = textView.getSelectionEnd();
            // TextView reports -1 when there is no selection, and a collapsed cursor has start
            // equal to end; both cases yield an empty string.
            if (start >= 0 && end > start) {
                return textView.getText().subSequence(start, end).toString();
            }
        }
        return "";
    }
}
