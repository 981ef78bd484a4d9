/*
 * Shows one day's schedules as a time column and a name. selectedTime starts at the current time
 * and is only stored here and read back through its getter.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.longchat.base.model.QDSchedule;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtil;

/**
 * The schedules of the day picked in the calendar (today at first): time span, or "all day",
 * and name. Schedule times are in seconds.
 */
public class QDScheduleAdapter extends QDListAdapter<QDSchedule> {

    /**
     * Held in milliseconds, unlike the schedule times, which are in seconds.
     */
    public long selectedTime = System.currentTimeMillis();

    public QDScheduleAdapter(Context context) {
        super(context);
    }

    public long getSelectedTime() {
        return selectedTime;
    }

    public void setSelectedTime(long selectedTime) {
        this.selectedTime = selectedTime;
    }

    public void setSchedules(List<QDSchedule> list) {
        items = list == null ? new ArrayList<QDSchedule>() : list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule, parent, false);
        }
        TextView timeView = convertView.findViewById(R.id.tv_schedule_time);
        TextView nameView = convertView.findViewById(R.id.tv_schedule_name);

        QDSchedule schedule = items.get(position);
        // A full-day flag of exactly 1 shows the full-day label. Any other value shows the begin
        // and end times, each converted from seconds to milliseconds and printed as hour:minute on
        // separate lines, e.g. "09:00\n10:30".
        if (schedule.getIsFullday() == 1) {
            timeView.setText(R.string.full_day);
        } else {
            timeView.setText(DateUtil.format(schedule.getBeginTime() * 1000L, "HH:mm")
                    + "\n" + DateUtil.format(schedule.getEndTime() * 1000L, "HH:mm"));
        }
        nameView.setText(schedule.getName());
        return convertView;
    }
}
