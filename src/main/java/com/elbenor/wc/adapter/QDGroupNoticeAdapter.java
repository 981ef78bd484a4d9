/*
 * Lists group notices, each row showing the notice text and a subtitle built from the creator's
 * name and the creation time. setNotices replaces the list by reference, and addNotice puts new
 * notices on top. notices may be null until set, and the count is 0 then.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.longchat.base.bean.QDGroupNotice;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtil;
import unnamed.ItemViewHolder;

public class QDGroupNoticeAdapter extends BaseAdapter{

    public Context context;
    public List<QDGroupNotice> notices;

    public QDGroupNoticeAdapter(Context context) {
        this.context = context;
    }

    public void setNotices(List<QDGroupNotice> data) {
        this.notices = data;
        notifyDataSetChanged();
    }

    /**
     * The first notice starts a new list; later ones are inserted at index 0 so they show first.
     */
    public void addNotice(QDGroupNotice notice) {
        if (notices == null) {
            notices = new ArrayList<>();
            notices.add(notice);
        } else {
            notices.add(0, notice);
        }
        notifyDataSetChanged();
    }

    /**
     * Expects a list that is already set and a position inside it.
     */
    public void removeNotice(int position) {
        notices.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (notices == null) {
            return 0;
        } else {
            return notices.size();
        }
    }

    @Override
    public QDGroupNotice getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_notice, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        QDGroupNotice notice = notices.get(position);
        holder.title.setText(notice.getNotice());
        // The subtitle is the creator name, two spaces, then the time scaled by 1000L and
        // formatted with the pattern yy/MM/dd HH:mm.
        holder.subtitle.setText(notice.getCreaterName() + "  "
                + DateUtil.formatDate(notice.getCreateTime() * 1000L, "yy/MM/dd HH:mm"));
        return convertView;
    }
}
