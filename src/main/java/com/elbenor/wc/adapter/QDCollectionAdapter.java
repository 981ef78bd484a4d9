/*
 * Renders collected messages in one list where an item with an empty type is a month header and
 * every other item is a content row. getView reuses one inflated layout per row and switches
 * between the header view and the body view. For a content row it decodes the item's data into
 * JSON and picks the shown text by type. The list is replaced through setMessages or shortened
 * through removeItem, and each refreshes the view afterwards; isEnabled keeps header rows from
 * taking clicks.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.bean.QDCollectMessage;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtil;
import unnamed.AvatarLoader;
import unnamed.DateUtil;

/**
 * The collection list. An item without a type is a month header whose data is the header text;
 * any other item shows its content (text, image thumbnail, file name or a type label) and the
 * date it was collected.
 */
public class QDCollectionAdapter extends QDListAdapter<QDCollectMessage> {

    public QDCollectionAdapter(Context context) {
        super(context);
    }

    public void setMessages(List<QDCollectMessage> list) {
        // A null list becomes an empty one, so getCount and getView never read a null field. A
        // non-null list is kept by reference, so later changes the caller makes to it show up on
        // the next refresh.
        items = list == null ? new ArrayList<QDCollectMessage>() : list;
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Later positions shift down by one after the removal. An index outside 0..size-1 throws
        // from the list.
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows, whose type is null or empty, return false so the list ignores taps on them.
        return !TextUtils.isEmpty(items.get(position).getType());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout is inflated only when no recycled view is offered, and the holder is kept in
        // the view's tag, so the findViewById lookups run once per view instead of on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QDCollectMessage message = items.get(position);
        String type = message.getType();
        // Header rows return early and leave the body children untouched, since the whole body is
        // hidden.
        if (TextUtils.isEmpty(type)) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.headerView.setText(message.getData());
            holder.bodyView.setVisibility(View.GONE);
            return convertView;
        }
        holder.headerView.setVisibility(View.GONE);
        holder.bodyView.setVisibility(View.VISIBLE);
        // The creation date is in seconds; multiplying by 1000L in long arithmetic gives
        // milliseconds without int overflow, e.g. 1,700,000,000 becomes 1,700,000,000,000.
        holder.timeView.setText(DateUtil.format(message.getCreateDate() * 1000L, "yyyy/MM/dd"));

        // The stored data is passed through QDUtil.decodeString before parsing and must then be a
        // JSON object. The "file" member is optional and stays null when absent.
        JsonObject root = JsonParser.parseString(QDUtil.decodeString(message.getData())).getAsJsonObject();
        JsonObject file = root.has("file") ? root.getAsJsonObject("file") : null;
        // The image is hidden before the switch because a recycled row may still show an earlier
        // image; only an image item with a file makes it visible again.
        holder.imageView.setVisibility(View.GONE);
        switch (type) {
            case "text":
                holder.contentView.setText(root.get("text").getAsString());
                break;
            case "image":
                holder.contentView.setText(R.string.adapter_msg_image);
                if (file != null) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    // The file's "url" value is appended to the web file server address to form
                    // the image address.
                    AvatarLoader.getInstance().loadImage(context, AppUtil.getWebFileServerUrl() + file.get("url").getAsString(), holder.imageView);
                }
                break;
            case "file":
                // A file item without a "file" object fills the name argument with an empty
                // string.
                holder.contentView.setText(context.getString(R.string.adapter_msg_file, file == null ? "" : file.get("name").getAsString()));
                break;
            case "audio":
                holder.contentView.setText(R.string.adapter_msg_voice);
                break;
            case "video":
                holder.contentView.setText(R.string.adapter_msg_video);
                break;
            case "location":
                holder.contentView.setText(R.string.adapter_msg_location);
                break;
            default:
                // An unknown type shows the raw type string as the content.
                holder.contentView.setText(type);
                break;
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView headerView;
        public View bodyView;
        public TextView contentView;
        public ImageView imageView;
        public TextView timeView;

        public ViewHolder(View view) {
            headerView = view.findViewById(R.id.tv_collection_header);
            bodyView = view.findViewById(R.id.ll_collection_body);
            contentView = view.findViewById(R.id.tv_collection_content);
            imageView = view.findViewById(R.id.iv_collection_image);
            timeView = view.findViewById(R.id.tv_collection_time);
        }
    }
}
