/*
 * Turns each JSON record in the adapter's array into one row showing its clock time and place. A
 * recycled row is reused when the list passes one in.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.elbenor.wc.R;

import unnamed.DateUtil;

/**
 * One user's attendance records of a day ("sign_list"): clock time and place of each record.
 */
public class QDSelfRecordAdapter extends QDJsonArrayAdapter {

    public QDSelfRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule, parent, false);
        }
        TextView timeView = convertView.findViewById(R.id.tv_schedule_time);
        TextView placeView = convertView.findViewById(R.id.tv_schedule_name);

        JsonObject record = getItem(position);
        // create_time is in seconds, so it is multiplied by 1000L before formatting; 1700000000
        // becomes 1700000000000 ms. A missing key sets an empty text, so a recycled row never
        // keeps an older record's value.
        timeView.setText(record.has("create_time")
                ? DateUtil.format(record.get("create_time").getAsLong() * 1000L, "HH:mm") : "");
        placeView.setText(record.has("area") ? record.get("area").getAsString() : "");
        return convertView;
    }
}
