/*
 * Binds a flat list of collected messages to a RecyclerView, using an empty msg id to choose a
 * header row (type 0) over an image cell (type 1). Cells read their image URL from the message's
 * decoded JSON data and draw a selection mark from selectedIds when editMode is on. Taps and long
 * taps go to the activity's listener, which drives the selection. The adapter only stores ids and
 * redraws on setData or setEditMode.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.bean.QDCollectMessage;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDCollectionPicActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Collected images or videos as a grid under month headers (an item without a msg id is a
 * header whose data is the month). In edit mode each cell shows whether its gid is selected.
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CellHolder> {

    public Context context;
    public QDCollectionPicActivity.ItemActionListener listener;
    /**
     * Held as given by setData, not copied; null becomes an empty list.
     */
    public List<QDCollectMessage> messages = new ArrayList<>();
    /**
     * A plain list, so adding an id twice keeps two entries and remove drops one of them. Changes
     * here do not redraw; the caller must notify the adapter to update the marks.
     */
    public List<String> selectedIds = new ArrayList<>();
    public boolean editMode;

    public CollectionAdapter(Context context, QDCollectionPicActivity.ItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<QDCollectMessage> list) {
        messages = list == null ? new ArrayList<QDCollectMessage>() : list;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void addSelectedId(String id) {
        selectedIds.add(id);
    }

    public void removeSelectedId(String id) {
        selectedIds.remove(id);
    }

    public void clearSelected() {
        selectedIds.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // An item whose msg id is null or empty is a header, e.g. a month entry that carries data
        // but no msg id.
        return TextUtils.isEmpty(messages.get(position).getMsgId()) ? 0 : 1;
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.item_app_header : R.layout.item_photo;
        return new CellHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final CellHolder holder, int position) {
        final QDCollectMessage item = messages.get(position);
        // Header rows show only the data text; the subject line of the header layout is hidden.
        if (getItemViewType(position) == 0) {
            holder.headerView.setText(item.getData());
            holder.subjectView.setVisibility(View.GONE);
            return;
        }
        // The stored data is decoded and then parsed; it must be a JSON object, or parsing throws
        // during bind. The file.url value is joined to the web file server address.
        JsonObject data = JsonParser.parseString(QDUtil.decodeString(item.getData())).getAsJsonObject();
        JsonObject file = data.has("file") ? data.getAsJsonObject("file") : null;
        if (file != null && file.has("url")) {
            AvatarLoader.getInstance().loadImage(context, AppUtil.getWebFileServerUrl() + file.get("url").getAsString(), holder.imageView);
        }
        // The mark is keyed by gid, not by msg id.
        holder.markView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.markView.setImageResource(selectedIds.contains(item.getGid())
                ? R.mipmap.ic_rounded_selected : R.mipmap.ic_rounded_unselect);
        // Only video items show the play glyph, and the type comparison ignores case.
        holder.durationView.setVisibility("video".equalsIgnoreCase(item.getType()) ? View.VISIBLE : View.GONE);
        holder.durationView.setText("\u25B6");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, so the reported position matches the
                // list even if rows have shifted since binding.
                listener.onItemClick(holder.getAdapterPosition(), item);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no plain click follows.
                listener.onItemLongClick(holder.getAdapterPosition(), item);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class CellHolder extends RecyclerView.ViewHolder {
        public TextView headerView;
        public TextView subjectView;
        public ImageView imageView;
        public ImageView markView;
        public TextView durationView;

        public CellHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.tv_app_group);
            subjectView = itemView.findViewById(R.id.tv_app_subject);
            imageView = itemView.findViewById(R.id.iv_photo);
            markView = itemView.findViewById(R.id.iv_photo_select);
            durationView = itemView.findViewById(R.id.tv_photo_duration);
        }
    }
}
