// Replacement for a wheel-picker library that Maven does not serve, written from the app's calls:
// configures a date and time picker.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final PickerOptions options;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        options = new PickerOptions(context);
        options.timeSelectListener = listener;
    }

    // Which of year, month, day, hour, minute, second get a wheel.
    public void setType(boolean[] type) {
        options.type = type;
    }

    public void setDate(Calendar date) {
        options.date = date;
    }

    public void setRangDate(Calendar startDate, Calendar endDate) {
        options.startDate = startDate;
        options.endDate = endDate;
    }

    public void setLabels(String year, String month, String day, String hours, String mins, String seconds) {
        options.labels = new String[]{year, month, day, hours, mins, seconds};
    }

    public void setCyclic(boolean cyclic) {
        java.util.Arrays.fill(options.cyclic, cyclic);
    }

    public void setCancelText(String text) {
        options.cancelText = text;
    }

    public void setSubmitText(String text) {
        options.submitText = text;
    }

    public void setCancelColor(int color) {
        options.cancelColor = color;
    }

    public void setSubmitColor(int color) {
        options.submitColor = color;
    }

    /**
     * Colours the unit labels beside the wheels in this stub, unlike the library, where it colours
     * the title in the picker's top bar.
     */
    public void setTitleColor(int color) {
        options.labelColor = color;
    }

    public void setContentTextSize(int sp) {
        options.textSize = sp;
    }

    public void setLineSpacing(float multiplier) {
        options.lineSpacing = multiplier;
    }

    public TimePickerView build() {
        return new TimePickerView(options);
    }
}
