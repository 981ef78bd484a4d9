package com.elbenor.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.model.QDSchedule;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarLoader;

/**
 * Recipients of a schedule (the confirmed or the unconfirmed ones): avatar and name.
 */
public class QDScheduleRecipientAdapter extends BaseAdapter {

    public Context context;
    public List<QDSchedule.Bean> recipients = new ArrayList<>();

    public QDScheduleRecipientAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<QDSchedule.Bean> list) {
        recipients = list == null ? new ArrayList<QDSchedule.Bean>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recipients.size();
    }

    @Override
    public QDSchedule.Bean getItem(int position) {
        return recipients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.iv_member_icon);
        TextView nameView = convertView.findViewById(R.id.tv_member_name);

        QDSchedule.Bean bean = recipients.get(position);
        AvatarLoader.getInstance().loadAvatar(context, bean.getId(), bean.getName(), null, iconView);
        nameView.setText(bean.getName());
        return convertView;
    }
}
