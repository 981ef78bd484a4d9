/*
 * Feeds quick-reply strings into list rows built from the member-row layout, reusing its name text
 * and check icon. The check icon shows only when the adapter is outside the chat and mode is 1,
 * and then marks whether the reply's text is among selectedItems.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick replies: in the chat panel plain rows to tap; in the settings screen, in edit mode (1),
 * each row shows whether it is among the selected items.
 */
public class QuickReplyAdapter extends QDListAdapter<String> {

    public boolean inChat;
    public int mode;
    /**
     * Matched by String equality, so two identical replies are marked together; starts empty so
     * getView can call contains before any selection is set.
     */
    public List<String> selectedItems = new ArrayList<>();

    public QuickReplyAdapter(Context context, List<String> items, boolean inChat) {
        super(context);
        setData(items);
        this.inChat = inChat;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSelectedItems(List<String> selectedItems) {
        this.selectedItems = selectedItems == null ? new ArrayList<String>() : selectedItems;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The icon hiding and height reset run only on a fresh inflate; a recycled row already
            // carries them.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
            convertView.findViewById(R.id.iv_member_icon).setVisibility(View.GONE);
            convertView.setMinimumHeight(0);
        }
        ImageView checkView = convertView.findViewById(R.id.iv_member_check);
        TextView textView = convertView.findViewById(R.id.tv_member_name);
        String reply = items.get(position);
        textView.setText(reply);
        // Both conditions are read at draw time, so a changed mode shows on the next redraw.
        if (!inChat && mode == 1) {
            checkView.setVisibility(View.VISIBLE);
            checkView.setImageResource(selectedItems.contains(reply) ? R.mipmap.ic_rounded_selected : R.mipmap.ic_rounded_unselect);
        } else {
            checkView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
