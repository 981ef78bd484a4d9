/*
 * Bottom action sheet built in code: a Dialog whose window is full width, anchored to the bottom
 * and transparent, holding a vertical list of text rows. ShareDialogBuilder gathers the settings,
 * and build() copies them into a new sheet because the constructor is private. show() rebuilds
 * every row from the current items each time. A picked flag, reset in show() and set by an item
 * tap, lets the single dismiss listener tell a pick from a cancel.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bottom action sheet: an optional message, one row per item and a cancel row. A tap on an item
 * closes the sheet and reports the item's text and index.
 */
public class ChooserDialog {

    /** Told when the sheet is closed without a pick. */
    public interface OnCancelListener {
        void onCancel();
    }

    /** Told the picked item's text and index; callers override whichever of the three they use. */
    public interface OnPhotoPickListener {
        /**
         * The sheet calls only onPick, and each default passes on to the next. Implementing any
         * one of the three therefore receives the pick, while overriding onPick or onPhotoPick
         * stops the call before the later ones.
         */
        default void onPick(String item, int position) {
            onPhotoPick(item, position);
        }

        default void onPhotoPick(String item, int position) {
            onItemClick(item, position);
        }

        default void onItemClick(String item, int position) {
        }
    }

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout content;
    private List<String> items = new ArrayList<>();
    private String message;
    private String cancelText;
    private boolean showCamera = true;
    private OnPhotoPickListener pickListener;
    private OnCancelListener cancelListener;
    /**
     * True once an item is tapped in the current showing; reset by show().
     */
    private boolean picked;

    private ChooserDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every dismissal without a pick counts as a cancel, whether from the cancel row or from a
        // back press when the sheet is cancelable.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!picked && cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    // A sheet already showing is redrawn with the new items.
    public void setItems(String... items) {
        // Copied into a new list, so later changes to the caller's array do not reach the sheet.
        this.items = new ArrayList<>(Arrays.asList(items));
        if (dialog.isShowing()) {
            show();
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void show() {
        picked = false;
        // Clears the old rows so that a second show, or a redraw from setItems, does not stack
        // duplicates.
        content.removeAllViews();
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = row(message, Color.GRAY);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            content.addView(messageView);
        }
        // Without the camera item, the loop starts at 1 but keeps the original index: for items
        // {camera, album}, only album is shown, and it reports index 1.
        for (int i = showCamera ? 0 : 1; i < items.size(); i++) {
            final int index = i;
            final String item = items.get(i);
            TextView itemView = row(item, Color.BLACK);
            itemView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Set before dismiss so the dismiss listener sees a pick and reports no
                    // cancel.
                    picked = true;
                    dialog.dismiss();
                    if (pickListener != null) {
                        pickListener.onPick(item, index);
                    }
                }
            });
            content.addView(itemView);
        }
        // Null or empty cancel text falls back to the platform's cancel label. The cast of its
        // layout params below holds because row() always sets LinearLayout params, and the 8 dp
        // top margin sets the cancel row apart from the items.
        TextView cancelView = row(TextUtils.isEmpty(cancelText)
                ? context.getString(android.R.string.cancel) : cancelText, Color.DKGRAY);
        ((LinearLayout.LayoutParams) cancelView.getLayoutParams()).topMargin = dp(8);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.addView(cancelView);
        dialog.show();
    }

    public void showDialog() {
        show();
    }

    private TextView row(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setPadding(dp(16), dp(14), dp(16), dp(14));
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: dp(14) at density 2.625 is 36.75, plus 0.5 gives 37.25,
        // which becomes 37.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Collects the sheet's context, items, texts and listeners; build() makes the sheet. */
    public static class ShareDialogBuilder {
        private Context context;
        /**
         * Starts empty, so a sheet built without items shows only the message and the cancel row.
         */
        private String[] items = new String[0];
        private String message;
        private String cancelText;
        private boolean cancelable = true;
        private boolean showCamera = true;
        private OnPhotoPickListener pickListener;
        private OnCancelListener cancelListener;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setItems(String... items) {
            this.items = items;
        }

        /** The two choices of a photo or a gender sheet. */
        public void setOptions(String first, String second) {
            setItems(first, second);
        }

        /** The camera and album labels of a photo sheet. */
        public void setLabels(String camera, String album) {
            setItems(camera, album);
        }

        /** Whether a photo sheet offers its first (camera) item. */
        public void setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setCancelText(String cancelText) {
            this.cancelText = cancelText;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        /**
         * This setter and the next two write the same field, so the last one called wins.
         */
        public void setListener(OnPhotoPickListener listener) {
            this.pickListener = listener;
        }

        public void setOnPhotoPickListener(OnPhotoPickListener listener) {
            this.pickListener = listener;
        }

        public void setOnPickListener(OnPhotoPickListener listener) {
            this.pickListener = listener;
        }

        public void setOnCancelListener(OnCancelListener listener) {
            this.cancelListener = listener;
        }

        /**
         * Each call makes a new sheet, so the builder can be reused with other settings.
         */
        public ChooserDialog build() {
            ChooserDialog chooser = new ChooserDialog(context);
            // The items are set before the dialog is shown, so setItems does not redraw here.
            chooser.setItems(items);
            chooser.message = message;
            chooser.cancelText = cancelText;
            chooser.showCamera = showCamera;
            chooser.pickListener = pickListener;
            chooser.cancelListener = cancelListener;
            // With cancelable false, the back key does not close the sheet, leaving an item or the
            // cancel row as the only ways to close it.
            chooser.dialog.setCancelable(cancelable);
            return chooser;
        }
    }
}
