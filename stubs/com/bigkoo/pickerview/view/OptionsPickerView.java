// Replacement for a wheel-picker library that Maven does not serve, written from the app's calls:
// up to three independent wheels; submit reports the index picked on each.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker[] wheels = new NumberPicker[3];

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    // A null list leaves its wheel out.
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        wheelRow.removeAllViews();
        List<?>[] lists = {options1, options2, options3};
        for (int i = 0; i < 3; i++) {
            wheels[i] = null;
            if (lists[i] != null) {
                String[] values = new String[lists[i].size()];
                for (int j = 0; j < values.length; j++) {
                    // Each item shows String.valueOf, unlike the library, which shows
                    // getPickerViewText() for items that implement its IPickerViewData.
                    values[j] = String.valueOf(lists[i].get(j));
                }
                wheels[i] = addWheel(values, i);
            }
        }
        setSelectOptions(options.selectOptions[0], options.selectOptions[1], options.selectOptions[2]);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        options.selectOptions = new int[]{option1, option2, option3};
        for (int i = 0; i < 3; i++) {
            if (wheels[i] != null) {
                wheels[i].setValue(Math.max(0, Math.min(options.selectOptions[i], wheels[i].getMaxValue())));
            }
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(value(0), value(1), value(2), v);
        }
    }

    private int value(int i) {
        return wheels[i] == null ? 0 : wheels[i].getValue();
    }
}
