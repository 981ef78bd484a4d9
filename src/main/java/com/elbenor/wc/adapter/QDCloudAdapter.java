/*
 * Renders items as cloud rows: a type 3 row is a file with size, creator and time, and any other
 * type is a folder showing only its time. Upload placeholders are found again by md5 with an empty
 * id, so updateStatus and uploadFailed change only rows still waiting for a server id. The more
 * button shows only when operations are enabled, a listener is set and the row is not mid-upload,
 * and a click goes to each listener that is set. The selection collection belongs to the caller
 * and is only read here.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDCloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.AppUtil;
import unnamed.DateUtil;

/**
 * Cloud folders and files. A file (type 3) shows its size and creator; an upload placeholder
 * shows its state (status 0 uploading, 1 failed, 2 uploaded). The "more" button reports the row
 * to the operate listener (folder screen) or the action listener (search screen). In multi-select
 * mode files show a check mark from the shared selection.
 */
public class QDCloudAdapter extends QDListAdapter<QDCloud> {

    /**
     * Status values compared in getView; 2 (uploaded) has no constant and shows no status text.
     */
    public static final int STATUS_UPLOADING = 0;
    public static final int STATUS_FAILED = 1;

    /**
     * Replaced by setSelectedIds with the caller's collection; rows are matched against it by
     * server id.
     */
    public Collection<String> selectedIds = new ArrayList<>();
    public boolean multiSelect;
    /**
     * False hides the more button on every row.
     */
    public boolean operateEnabled = true;
    public OnOperateListener onOperateListener;
    public OnActionListener onActionListener;

    public QDCloudAdapter(Context context) {
        super(context);
    }

    public interface OnOperateListener {
        void onOperate(int position, QDCloud cloud);
    }

    public interface OnActionListener {
        void onAction(int position, QDCloud cloud);
    }

    public void setOnOperateListener(OnOperateListener listener) {
        this.onOperateListener = listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.onActionListener = listener;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        notifyDataSetChanged();
    }

    public void setOperateEnabled(boolean enabled) {
        this.operateEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setSelectedIds(Collection<String> ids) {
        // Keeps the given collection itself, so later changes by the caller show after the next
        // notify.
        this.selectedIds = ids;
        notifyDataSetChanged();
    }

    public List<QDCloud> getCloudList() {
        return items;
    }

    public void setCloudList(List<QDCloud> list) {
        // Keeps the caller's list as the backing list; null becomes an empty list, so getView and
        // the add methods always have a list.
        items = list == null ? new ArrayList<QDCloud>() : list;
        notifyDataSetChanged();
    }

    public void setData(List<QDCloud> list) {
        setCloudList(list);
    }

    public void addCloud(QDCloud cloud) {
        // New rows go to the top of the list.
        items.add(0, cloud);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Positions come from the listener callbacks; an index outside the list throws.
        items.remove(position);
        notifyDataSetChanged();
    }

    public void updateName(int position, String name) {
        items.get(position).setName(name);
        notifyDataSetChanged();
    }

    /**
     * Finishes the upload placeholder with this md5: new status and the server's id.
     */
    public void updateStatus(String md5, int status, String id) {
        for (QDCloud cloud : items) {
            // Rows that already have an id are skipped, so a finished upload of the same file is
            // untouched; every placeholder with this md5 and no id gets the status and id.
            if (TextUtils.equals(cloud.getMd5(), md5) && TextUtils.isEmpty(cloud.getId())) {
                cloud.setStatus(status);
                cloud.setId(id);
            }
        }
        notifyDataSetChanged();
    }

    public void uploadFailed(String md5) {
        for (QDCloud cloud : items) {
            if (TextUtils.equals(cloud.getMd5(), md5) && TextUtils.isEmpty(cloud.getId())) {
                // The id stays empty, so a later updateStatus for the same md5 can still finish
                // this row.
                cloud.setStatus(STATUS_FAILED);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final QDCloud cloud = items.get(position);
        // Only type 3 counts as a file; any other type gets the folder icon and no status or check
        // mark.
        boolean isFile = cloud.getType() == 3;
        holder.nameView.setText(cloud.getName());
        if (isFile) {
            holder.iconView.setImageResource(AppUtil.getFileIconRes(context, cloud.getName()));
            String info = AppUtil.formatFileSize(cloud.getSize());
            if (!TextUtils.isEmpty(cloud.getCreateName())) {
                info = info + "  " + cloud.getCreateName();
            }
            // A file row reads: size, two spaces, the creator when present, two spaces, then the
            // creation time.
            holder.infoView.setText(info + "  " + DateUtil.formatTime(context, cloud.getCreateTime()));
        } else {
            holder.iconView.setImageResource(R.mipmap.ic_adapter_folder);
            holder.infoView.setText(DateUtil.formatTime(context, cloud.getCreateTime()));
        }

        int status = cloud.getStatus();
        if (isFile && status == STATUS_UPLOADING) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.cloud_uploading);
        } else if (isFile && status == STATUS_FAILED) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.cloud_upload_failed);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        if (multiSelect && isFile) {
            holder.checkView.setVisibility(View.VISIBLE);
            // Selection is by server id, so a row shows as selected only if the collection holds
            // its id.
            holder.checkView.setImageResource(selectedIds.contains(cloud.getId())
                    ? R.mipmap.ic_rounded_selected : R.mipmap.ic_rounded_unselect);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }

        // Type 2 rows keep the button in any status; other rows lose it while their status is 0,
        // uploading.
        boolean canOperate = operateEnabled && (onOperateListener != null || onActionListener != null)
                && (cloud.getType() == 2 || status != STATUS_UPLOADING);
        holder.moreView.setVisibility(canOperate ? View.VISIBLE : View.GONE);
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When both listeners are set, both are called, the operate listener first.
                if (onOperateListener != null) {
                    onOperateListener.onOperate(position, cloud);
                }
                if (onActionListener != null) {
                    onActionListener.onAction(position, cloud);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds a row's views, looked up once per inflated row and kept in its tag.
     */
    public static class ViewHolder {
        public ImageView checkView;
        public ImageView iconView;
        public TextView nameView;
        public TextView infoView;
        public TextView statusView;
        public ImageView moreView;

        public ViewHolder(View view) {
            checkView = view.findViewById(R.id.iv_cloud_check);
            iconView = view.findViewById(R.id.iv_cloud_icon);
            nameView = view.findViewById(R.id.tv_cloud_name);
            infoView = view.findViewById(R.id.tv_cloud_info);
            statusView = view.findViewById(R.id.tv_cloud_status);
            moreView = view.findViewById(R.id.iv_cloud_more);
        }
    }
}
