/*
 * One list adapter for the file picker whose source is chosen by isMessage: chat file messages or
 * device files. getCount, getItem and getView all branch on that flag and touch only the matching
 * list. Both lists start empty, and each setter swaps in the given list, or an empty one for null,
 * then refreshes. A row takes its name, size and time from the message's file info or the File
 * itself, then formats them the same way for both sources.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.http.QDGson;
import com.elbenor.wc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the file picker: either the files received in chats (file messages) or the files
 * of a folder group on the device. A row shows the type icon, name, size and date.
 */
public class FileListAdapter extends BaseAdapter {

    public Context context;
    /**
     * Read on every call, so changing it switches the source at the next refresh.
     */
    public boolean isMessage;
    public List<QDMessage> messages = new ArrayList<>();
    public List<File> files = new ArrayList<>();

    public FileListAdapter(Context context, boolean isMessage) {
        this.context = context;
        this.isMessage = isMessage;
    }

    public void setMessages(List<QDMessage> messages) {
        // Null becomes an empty list so getCount never fails. The given list is kept, not copied.
        this.messages = messages == null ? new ArrayList<QDMessage>() : messages;
        notifyDataSetChanged();
    }

    public void setFiles(List<File> files) {
        this.files = files == null ? new ArrayList<File>() : files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return isMessage ? messages.size() : files.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a QDMessage or a File depending on the flag, so callers must cast to match.
        return isMessage ? messages.get(position) : files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is shared with the cloud list, so it is recycled without any per-row
        // state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.iv_cloud_icon);
        TextView nameView = convertView.findViewById(R.id.tv_cloud_name);
        TextView infoView = convertView.findViewById(R.id.tv_cloud_info);
        // These views of the shared row are hidden on every bind, since recycled rows may come
        // from anywhere.
        convertView.findViewById(R.id.iv_cloud_check).setVisibility(View.GONE);
        convertView.findViewById(R.id.tv_cloud_status).setVisibility(View.GONE);
        convertView.findViewById(R.id.iv_cloud_more).setVisibility(View.GONE);

        String name;
        long size;
        long time;
        if (isMessage) {
            QDMessage message = messages.get(position);
            // The message's file info JSON is parsed on each bind. Name and size come from it, and
            // the time from the message's create time.
            QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
            name = body.getName();
            size = body.getSize();
            time = message.getCreateTime();
        } else {
            // File.length and lastModified both give 0 for a file that no longer exists.
            File file = files.get(position);
            name = file.getName();
            size = file.length();
            time = file.lastModified();
        }
        // The icon is chosen from the file name.
        iconView.setImageResource(AppUtil.getFileIconRes(context, name));
        nameView.setText(name);
        // The info line is the formatted size, two spaces, then the date as yyyy-MM-dd.
        infoView.setText(AppUtil.formatFileSize(size) + "  " + DateUtil.format(time, "yyyy-MM-dd"));
        return convertView;
    }
}
