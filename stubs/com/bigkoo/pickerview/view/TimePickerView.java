// Replacement for a wheel-picker library that Maven does not serve, written from the app's calls:
// wheels for the parts of a date and time that the type asks for, kept within the range; submit
// reports the date picked.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final int startYear;
    private final Calendar picked = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options);
        startYear = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
        int endYear = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
        // Every year of the range offers all 12 months and up to 31 days, and a turn past either
        // end snaps back to it in showDate, unlike the library, which trims the month and day
        // wheels in the first and last year.
        int[] counts = {endYear - startYear + 1, 12, 31, 24, 60, 60};
        for (int i = 0; i < 6; i++) {
            if (options.type[i]) {
                String[] values = new String[counts[i]];
                for (int j = 0; j < values.length; j++) {
                    values[j] = String.valueOf(i == 0 ? startYear + j : i == 1 || i == 2 ? j + 1 : j);
                }
                wheels[i] = addWheel(values, i);
                wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        readWheels();
                        showDate();
                    }
                });
            }
        }
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        picked.setTimeInMillis(date.getTimeInMillis());
        showDate();
    }

    private void readWheels() {
        int day = picked.get(Calendar.DAY_OF_MONTH);
        picked.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null && i != 2) {
                picked.set(FIELDS[i], i == 0 ? startYear + wheels[i].getValue() : wheels[i].getValue());
            }
        }
        if (wheels[2] != null) {
            day = wheels[2].getValue() + 1;
        }
        picked.set(Calendar.DAY_OF_MONTH, Math.min(day, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    // Clamps the date to the range, then turns the wheels to it; the day wheel follows the month's length.
    private void showDate() {
        if (options.startDate != null && picked.before(options.startDate)) {
            picked.setTimeInMillis(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null && picked.after(options.endDate)) {
            picked.setTimeInMillis(options.endDate.getTimeInMillis());
        }
        if (wheels[2] != null) {
            String[] days = new String[picked.getActualMaximum(Calendar.DAY_OF_MONTH)];
            for (int j = 0; j < days.length; j++) {
                days[j] = String.valueOf(j + 1);
            }
            setValues(wheels[2], days);
        }
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) {
                int value = picked.get(FIELDS[i]);
                wheels[i].setValue(i == 0 ? value - startYear : i == 2 ? value - 1 : value);
            }
        }
    }

    @Override
    protected void onSubmit(View v) {
        readWheels();
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(picked.getTime(), v);
        }
    }
}
