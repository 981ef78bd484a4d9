// Replacement for a wheel-picker library that Maven does not serve: what the builders set for a picker.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    // year, month, day, hour, minute, second
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public String[] labels = new String[6];
    public boolean[] cyclic = new boolean[6];
    public int[] selectOptions = new int[3];
    public String cancelText = "Cancel";
    public String submitText = "OK";
    public int cancelColor = Color.DKGRAY;
    public int submitColor = Color.rgb(0x3F, 0x8C, 0xFF);
    // the unit labels beside the wheels
    public int labelColor = Color.GRAY;
    public int textColorCenter = Color.BLACK;
    public int textSize = 18;
    public float lineSpacing = 1.6f;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
