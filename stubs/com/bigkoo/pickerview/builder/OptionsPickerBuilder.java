// Replacement for a wheel-picker library that Maven does not serve, written from the app's calls:
// configures a picker of up to three independent wheels of options.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final PickerOptions options;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        options = new PickerOptions(context);
        options.optionsSelectListener = listener;
    }

    public void setSelectOptions(int option1) {
        options.selectOptions[0] = option1;
    }

    public void setLabels(String label1, String label2, String label3) {
        options.labels = new String[]{label1, label2, label3};
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        options.cyclic = new boolean[]{cyclic1, cyclic2, cyclic3};
    }

    public void setContentTextSize(int sp) {
        options.textSize = sp;
    }

    public void setTextColorCenter(int color) {
        options.textColorCenter = color;
    }

    public void setTextColorOut(int color) {
        options.labelColor = color;
    }

    public void setLineSpacingMultiplier(float multiplier) {
        options.lineSpacing = multiplier;
    }

    // The wheels here are independent, so none resets when another turns; nothing to restore.
    public void isRestoreItem(boolean restore) {
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(options);
    }
}
