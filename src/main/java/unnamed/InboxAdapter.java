/*
 * Shows to-do rows backed by JSON objects. Each item's "msg" is a JSON string whose body.extdata,
 * once decoded, is parsed into an app card. The row title and body come from the first header and
 * body labels. Tapping "complete" only calls the listener with the row position. The screen is
 * expected to finish the work and then call markCompleted, which writes status 1 into the item and
 * redraws the list so the row shows as done.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.http.QDGson;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDJsonArrayAdapter;
import com.elbenor.wc.entity.QDAppItem;

import java.util.List;

/**
 * To-do items found in the inbox. Each item's "msg" carries the app card; a row shows its first
 * header and body lines. An open item (status 0) offers "complete", which the screen carries out
 * and then marks here.
 */
public class InboxAdapter extends QDJsonArrayAdapter {

    public OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(int position);
    }

    public InboxAdapter(Context context, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
    }

    public void updateData(JsonArray items) {
        setData(items);
    }

    /**
     * Mutates the stored JSON object itself, so the status survives later rebinds until setData
     * replaces the array.
     */
    public void markCompleted(int position) {
        getItem(position).addProperty("status", 1);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.iv_member_icon);
        TextView titleView = convertView.findViewById(R.id.tv_member_name);
        TextView bodyView = convertView.findViewById(R.id.tv_member_desc);
        TextView actionView = convertView.findViewById(R.id.tv_member_action);
        // The shared member-row layout has an avatar that these rows do not use.
        iconView.setVisibility(View.GONE);

        JsonObject item = getItem(position);
        // "msg" holds JSON as a string, so it is parsed again on every bind. If "msg" or
        // body.extdata is missing or malformed, the parse or get throws while binding.
        JsonObject msg = JsonParser.parseString(item.get("msg").getAsString()).getAsJsonObject();
        String extData = QDUtil.decodeString(msg.getAsJsonObject("body").get("extdata").getAsString());
        QDAppItem appItem = QDGson.getGson().fromJson(extData, QDAppItem.class);
        titleView.setText(firstLine(appItem.getHeader()));
        bodyView.setVisibility(View.VISIBLE);
        bodyView.setText(firstLine(appItem.getBody()));

        actionView.setVisibility(View.VISIBLE);
        // A missing status, or any value but 1, counts as open.
        boolean done = item.has("status") && item.get("status").getAsInt() == 1;
        if (done) {
            actionView.setText(R.string.deal_had_completed);
            // Cleared so a recycled row that was open earlier keeps no click handler.
            actionView.setOnClickListener(null);
        } else {
            actionView.setText(R.string.str_complete);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound.
                    listener.onComplete(position);
                }
            });
        }
        return convertView;
    }

    public final String firstLine(List<QDAppItem.LabelBean> labels) {
        if (labels == null || labels.isEmpty()) {
            return "";
        }
        QDAppItem.LabelBean bean = labels.get(0);
        // Only the first label is used. A label "Leave" with title "Approve" gives "Leave
        // Approve" with two spaces; a null label gives just the title. A null or empty list gives
        // "".
        return bean.getLabel() == null ? bean.getTitle() : bean.getLabel() + "  " + bean.getTitle();
    }
}
