/*
 * Lists labels, showing each title in the user-detail layout. Callers edit the list through
 * addLabel, removeLabel and setLabel, and each change notifies the list. labels may be null until
 * set, and the count is 0 then.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.longchat.base.model.QDLabel;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DetailViewHolder;

public class QDLabelListAdapter extends BaseAdapter {

    public Context context;
    public List<QDLabel> labels;

    public QDLabelListAdapter(Context context) {
        this.context = context;
    }

    public void setLabels(List<QDLabel> labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (labels == null) {
            return 0;
        } else {
            return labels.size();
        }
    }

    @Override
    public QDLabel getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        DetailViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_user_detail, null);
            holder = new DetailViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }
        holder.title.setText(labels.get(position).getTitle());
        return convertView;
    }

    /**
     * Positions at or beyond the list size are ignored.
     */
    public void removeLabel(int position) {
        if (labels != null && position < labels.size()) {
            labels.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Creates the list on the first add; labels are appended at the end.
     */
    public void addLabel(QDLabel label) {
        if (labels == null) {
            labels = new ArrayList<>();
        }
        labels.add(label);
        notifyDataSetChanged();
    }

    /**
     * Replaces the label at position in place, keeping its slot; positions at or beyond the size,
     * or a list that was never set, are ignored.
     */
    public void setLabel(int position, QDLabel label) {
        if (labels != null && position < labels.size()) {
            labels.set(position, label);
            notifyDataSetChanged();
        }
    }
}
