/*
 * Shows task people as grid cells with an avatar, a name and a finished mark. setList replaces the
 * whole list, and getView reads it by position, looking the child views up again on every bind.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.model.QDTask;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarLoader;

/**
 * The executors or the copied people of a task, as a grid of avatars; a person who finished
 * (status 1) carries a mark.
 */
public class QDTaskDetailAdapter extends QDListAdapter<QDTask.Bean> {

    public QDTaskDetailAdapter(Context context) {
        super(context);
    }

    public void setList(List<QDTask.Bean> items) {
        // A null argument becomes an empty list, so later reads of items do not meet null. A
        // non-null list is kept by reference, not copied.
        this.items = items == null ? new ArrayList<QDTask.Bean>() : items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_user, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.iv_grid_icon);
        ImageView markView = convertView.findViewById(R.id.iv_grid_mark);
        TextView nameView = convertView.findViewById(R.id.tv_grid_name);

        QDTask.Bean user = items.get(position);
        // No icon URL is passed, so the loader gets only the id and name.
        AvatarLoader.getInstance().loadAvatar(context, user.getId(), user.getName(), null, iconView);
        nameView.setText(user.getName());
        // Only status 1 shows the mark. Every other value hides it, so a recycled cell never keeps
        // an old mark.
        markView.setVisibility(user.getStatus() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
