/*
 * Lists group files, each row showing an icon chosen from the file name, the name, the uploader
 * name, the formatted size and the time. setFiles replaces the list by reference, while addFile
 * and removeFile edit it and refresh. Files added after the list exists go on top.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.longchat.base.model.QDFileModel;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtil;
import unnamed.DateUtil;
import unnamed.ItemViewHolder;

public class QDGroupFileAdapter extends BaseAdapter{

    public List<QDFileModel> files;
    public Context context;

    public QDGroupFileAdapter(Context context) {
        this.context = context;
    }

    public void setFiles(List<QDFileModel> data) {
        this.files = data;
        notifyDataSetChanged();
    }

    /**
     * The first file starts a new list; later files are inserted at index 0 so they appear first.
     */
    public void addFile(QDFileModel file) {
        if (files == null) {
            files = new ArrayList<>();
            files.add(file);
        } else {
            files.add(0, file);
        }
        notifyDataSetChanged();
    }

    /**
     * Positions at or beyond the list size are ignored instead of throwing.
     */
    public void removeFile(int position) {
        if (files != null && position < files.size()) {
            files.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (files == null) {
            return 0;
        } else {
            return files.size();
        }
    }

    @Override
    public QDFileModel getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_file, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        QDFileModel file = files.get(position);
        holder.icon.setImageResource(AppUtil.getFileIconRes(context, file.getName()));
        holder.title.setText(file.getName());
        holder.subtitle.setText(file.getCreateUname());
        holder.size.setText(AppUtil.formatFileSize(file.getSize()));
        // The time is multiplied by 1000L so the product is computed as a long before it goes to
        // DateUtil.formatTime.
        holder.time.setText(DateUtil.formatTime(context, file.getCreateTime() * 1000L));
        return convertView;
    }
}
