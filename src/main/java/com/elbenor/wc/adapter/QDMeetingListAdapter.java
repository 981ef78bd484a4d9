/*
 * Shows meetings as a title and a time span, from a list given through setMeetings. updateTitle
 * edits one meeting in place and refreshes the list.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDMeetingModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtil;

/**
 * Meetings of one tab (ongoing or finished): title and time span. Times are in seconds.
 */
public class QDMeetingListAdapter extends QDListAdapter<QDMeetingModel> {

    public QDMeetingListAdapter(Context context) {
        super(context);
    }

    public void setMeetings(List<QDMeetingModel> list) {
        items = list == null ? new ArrayList<QDMeetingModel>() : list;
        notifyDataSetChanged();
    }

    public void updateTitle(int position, String title) {
        // Out-of-range positions, including -1, are ignored instead of throwing.
        if (position >= 0 && position < items.size()) {
            items.get(position).setTitle(title);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting, parent, false);
        }
        TextView titleView = convertView.findViewById(R.id.tv_meeting_title);
        TextView timeView = convertView.findViewById(R.id.tv_meeting_time);

        QDMeetingModel meeting = items.get(position);
        titleView.setText(meeting.getTitle());
        // Both times are seconds turned into milliseconds. The end time shows only hour and
        // minute, so a meeting from 1,700,000,000 to 1,700,003,600 prints the start date and time,
        // then " - ", then a time one hour later.
        timeView.setText(DateUtil.format(meeting.getStartTime() * 1000L, "yyyy-MM-dd HH:mm")
                + " - " + DateUtil.format(meeting.getEndTime() * 1000L, "HH:mm"));
        return convertView;
    }
}
