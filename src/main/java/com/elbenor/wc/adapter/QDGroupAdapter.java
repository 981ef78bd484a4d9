/*
 * Lists groups split into sections: a QDGroup with an empty id is drawn as a section title, and
 * any other as a group row with an icon. groups stays null until setGroups, and the count is 0
 * until then.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.longchat.base.bean.QDGroup;
import com.elbenor.wc.R;

import java.util.List;

import unnamed.AvatarLoader;
import unnamed.GroupViewHolder;

public class QDGroupAdapter extends BaseAdapter{

    public Context context;
    public List<QDGroup> groups;

    public QDGroupAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<QDGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (groups == null) {
            return 0;
        } else {
            return groups.size();
        }
    }

    @Override
    public QDGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty is also true for a null id, so such entries become titles too; the two
        // results match getViewTypeCount's 2.
        if (TextUtils.isEmpty(groups.get(position).getId())) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_group_title, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_group, null);
            }
            // Both layouts share one holder class; binding sets the name on both but loads an icon
            // only on group rows.
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        QDGroup group = groups.get(position);
        holder.name.setText(group.getName());
        if (getItemViewType(position) != 0) {
            AvatarLoader.getInstance().loadIcon(context, group.getIcon(), holder.icon);
        }
        return convertView;
    }

    /**
     * Clears the caller's list in place, since it is held by reference; does nothing if no list
     * was ever set.
     */
    public void clear() {
        if (groups != null) {
            groups.clear();
            notifyDataSetChanged();
        }
    }
}
