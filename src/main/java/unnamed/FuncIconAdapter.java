/*
 * Fills the chat's function grid with one cell per icon resource id from the data list. Each
 * cell's label is found by looking up the icon's index in ICONS and reading the string at the same
 * index of the label array, which the constructor loads once. The icon id, not the position,
 * decides the label, so the data list may hold any subset of ICONS in any order.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDListAdapter;

import java.util.ArrayList;

/**
 * The chat's function panel: a grid of the icons the chat offers, each with its label. The icon
 * id of a cell is what the chat acts on.
 */
public class FuncIconAdapter extends QDListAdapter<Integer> {

    /** The order of the labels in R.array.im_chat_function_item_info. */
    public static final int[] ICONS = {R.mipmap.im_chat_func_image, R.mipmap.im_chat_func_photo,
            R.mipmap.im_chat_func_shoot, R.mipmap.im_chat_func_voice, R.mipmap.im_chat_func_video,
            R.mipmap.im_chat_func_location, R.mipmap.im_chat_func_file, R.mipmap.im_chat_func_card,
            R.mipmap.im_chat_func_collect, R.mipmap.im_chat_func_schedule, R.mipmap.im_chat_func_vote,
            R.mipmap.im_chat_func_shake, R.mipmap.im_chat_func_cloud, R.mipmap.im_chat_func_sgin};

    /**
     * Loaded in the constructor; read only by labelOf, by index parallel to ICONS.
     */
    public String[] labels;

    public FuncIconAdapter(Context context, ArrayList<Integer> icons) {
        super(context);
        setData(icons);
        this.labels = context.getResources().getStringArray(R.array.im_chat_function_item_info);
    }

    public BaseAdapter getAdapter() {
        return this;
    }

    /**
     * The icon id at a grid position, read from the adapter's data list.
     */
    public int getIconRes(int index) {
        return items.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_cell, parent, false);
            // The mark view is hidden and the background cleared only when the cell is first
            // inflated; recycled cells keep that state.
            convertView.findViewById(R.id.tv_app_mark).setVisibility(View.GONE);
            convertView.setBackgroundColor(0);
        }
        ImageView iconView = convertView.findViewById(R.id.iv_app_icon);
        TextView nameView = convertView.findViewById(R.id.tv_app_name);
        int icon = items.get(position);
        iconView.setImageResource(icon);
        nameView.setText(labelOf(icon));
        return convertView;
    }

    public final String labelOf(int icon) {
        for (int i = 0; i < ICONS.length; i++) {
            // The first index whose icon matches gives the label; for example, the voice icon is
            // at index 3 and gets labels[3]. An index past the end of labels gives no label.
            if (ICONS[i] == icon && i < labels.length) {
                return labels[i];
            }
        }
        // An id not in ICONS, or one without a label, shows an empty name.
        return "";
    }
}
