// Replacement for a wheel-picker library that Maven does not serve: a bottom dialog with cancel and
// submit buttons over a row of wheels (android.widget.NumberPicker).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions options;
    protected final LinearLayout wheelRow;
    private final Dialog dialog;

    BasePickerView(PickerOptions options) {
        this.options = options;
        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(options.context);
        TextView cancel = button(options.cancelText, options.cancelColor);
        TextView submit = button(options.submitText, options.submitColor);
        bar.addView(cancel);
        // The spacer leaves no title between the buttons, unlike the library's bar, which can show
        // one.
        bar.addView(new View(options.context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        root.addView(bar);
        wheelRow = new LinearLayout(options.context);
        wheelRow.setGravity(Gravity.CENTER);
        root.addView(wheelRow);
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit(v);
            }
        });
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(options.context);
        int pad = dp(14);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }

    private int dp(float value) {
        return (int) (value * options.context.getResources().getDisplayMetrics().density);
    }

    // Adds a wheel of values and its unit label (label index = wheel kind, see PickerOptions.type).
    protected NumberPicker addWheel(String[] values, int labelIndex) {
        NumberPicker wheel = new NumberPicker(options.context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setValues(wheel, values);
        wheel.setWrapSelectorWheel(options.cyclic[labelIndex]);
        // Below API 29 NumberPicker has no setter for text colour or size, so there the stub
        // ignores textColorCenter and textSize for the wheel numbers, unlike the library, whose
        // own wheels use them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(options.textColorCenter);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSize,
                    options.context.getResources().getDisplayMetrics()));
        }
        int height = (int) (3 * options.textSize * options.lineSpacing
                * options.context.getResources().getDisplayMetrics().scaledDensity);
        wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, Math.max(height, dp(120)), 1));
        String label = options.labels[labelIndex];
        if (label != null && label.length() > 0) {
            TextView unit = new TextView(options.context);
            unit.setText(label);
            unit.setTextColor(options.labelColor);
            unit.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.textSize);
            wheelRow.addView(unit);
        }
        return wheel;
    }

    protected static void setValues(NumberPicker wheel, String[] values) {
        int value = wheel.getValue();
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, values.length - 1));
        wheel.setDisplayedValues(values.length == 0 ? new String[]{""} : values);
        wheel.setValue(Math.min(value, wheel.getMaxValue()));
    }

    protected abstract void onSubmit(View v);

    public void show() {
        dialog.show();
    }
}
