/*
 * Binds applications from the base items. A row with an empty or null id is a header: it shows its
 * name as the title, hides the body and is not enabled for clicks. A group application (type 1)
 * shows the default group icon and its name joined with the extra data. Any other application
 * loads an avatar, using the extra data as the URL. The state line shows the validation text,
 * prefixed with the added string when the status is 1.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.bean.QDApply;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDListAdapter;

import java.util.List;

/**
 * Friend and group applications, under "recent" and "older" headers (an item without an id is a
 * header whose name is the title). An accepted application (status 1) is marked.
 */
public class ApplyAdapter extends QDListAdapter<QDApply> {

    public ApplyAdapter(Context context, List<QDApply> items) {
        super(context);
        setData(items);
    }

    @Override
    public boolean isEnabled(int position) {
        // getView uses this same test to decide whether a row is a header.
        return !TextUtils.isEmpty(items.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false);
        }
        TextView headerView = convertView.findViewById(R.id.tv_collection_header);
        View bodyView = convertView.findViewById(R.id.ll_collection_body);
        QDApply apply = items.get(position);
        if (!isEnabled(position)) {
            headerView.setVisibility(View.VISIBLE);
            headerView.setText(apply.getName());
            bodyView.setVisibility(View.GONE);
            // Returns before the body views are looked up, because a header needs none of them.
            return convertView;
        }
        // Both visibilities are set, because a recycled row may have served as a header before.
        headerView.setVisibility(View.GONE);
        bodyView.setVisibility(View.VISIBLE);
        ImageView iconView = convertView.findViewById(R.id.iv_collection_image);
        TextView nameView = convertView.findViewById(R.id.tv_collection_content);
        TextView stateView = convertView.findViewById(R.id.tv_collection_time);

        if (apply.getType() == 1) {
            iconView.setImageResource(R.mipmap.ic_default_group_icon);
            // For example, a name "A" with extra data "B" shows "A - B".
            nameView.setText(apply.getName() + " - " + apply.getExtData());
        } else {
            // When the extra data is empty, the placeholder built from the name and id stays in
            // the view.
            AvatarLoader.getInstance().loadAvatar(context, apply.getId(), apply.getName(), apply.getExtData(), iconView);
            nameView.setText(apply.getName());
        }
        // A null validation becomes "", so the text never reads "null".
        String validation = apply.getValidation() == null ? "" : apply.getValidation();
        // Two spaces separate the added string from the validation text.
        stateView.setText(apply.getStatus() == 1
                ? context.getString(R.string.str_added) + "  " + validation : validation);
        return convertView;
    }
}
