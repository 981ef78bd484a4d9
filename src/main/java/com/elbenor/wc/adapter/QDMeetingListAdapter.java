package com.elbenor.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDMeetingModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtil;

/**
 * Meetings of one tab (ongoing or finished): title and time span. Times are in seconds.
 */
public class QDMeetingListAdapter extends BaseAdapter {

    public Context context;
    public List<QDMeetingModel> meetings = new ArrayList<>();

    public QDMeetingListAdapter(Context context) {
        this.context = context;
    }

    public void setMeetings(List<QDMeetingModel> list) {
        meetings = list == null ? new ArrayList<QDMeetingModel>() : list;
        notifyDataSetChanged();
    }

    public void updateTitle(int position, String title) {
        if (position >= 0 && position < meetings.size()) {
            meetings.get(position).setTitle(title);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return meetings.size();
    }

    @Override
    public QDMeetingModel getItem(int position) {
        return meetings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting, parent, false);
        }
        TextView titleView = convertView.findViewById(R.id.tv_meeting_title);
        TextView timeView = convertView.findViewById(R.id.tv_meeting_time);

        QDMeetingModel meeting = meetings.get(position);
        titleView.setText(meeting.getTitle());
        timeView.setText(DateUtil.format(meeting.getStartTime() * 1000L, "yyyy-MM-dd HH:mm")
                + " - " + DateUtil.format(meeting.getEndTime() * 1000L, "HH:mm"));
        return convertView;
    }
}
