/*
 * Shows schedule recipients as an avatar and a name in the member layout, with no action and no
 * selection.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.model.QDSchedule;
import com.elbenor.wc.R;

import unnamed.AvatarLoader;

/**
 * Recipients of a schedule (the confirmed or the unconfirmed ones): avatar and name.
 */
public class QDScheduleRecipientAdapter extends QDListAdapter<QDSchedule.Bean> {

    public QDScheduleRecipientAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is inflated only when no recycled row is given; the views are looked up
            // again on each bind because no holder is kept.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.iv_member_icon);
        TextView nameView = convertView.findViewById(R.id.tv_member_name);

        QDSchedule.Bean bean = items.get(position);
        // No icon is passed, so the avatar is built from the id and name alone.
        AvatarLoader.getInstance().loadAvatar(context, bean.getId(), bean.getName(), null, iconView);
        nameView.setText(bean.getName());
        return convertView;
    }
}
