package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.bean.QDApply;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend and group applications, under "recent" and "older" headers (an item without an id is a
 * header whose name is the title). An accepted application (status 1) is marked.
 */
public class ApplyAdapter extends BaseAdapter {

    public Context context;
    public List<QDApply> applies;

    public ApplyAdapter(Context context, List<QDApply> applies) {
        this.context = context;
        this.applies = applies == null ? new ArrayList<QDApply>() : applies;
    }

    public void setData(List<QDApply> list) {
        applies = list == null ? new ArrayList<QDApply>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return applies.size();
    }

    @Override
    public QDApply getItem(int position) {
        return applies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return !TextUtils.isEmpty(applies.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false);
        }
        TextView headerView = convertView.findViewById(R.id.tv_collection_header);
        View bodyView = convertView.findViewById(R.id.ll_collection_body);
        QDApply apply = applies.get(position);
        if (!isEnabled(position)) {
            headerView.setVisibility(View.VISIBLE);
            headerView.setText(apply.getName());
            bodyView.setVisibility(View.GONE);
            return convertView;
        }
        headerView.setVisibility(View.GONE);
        bodyView.setVisibility(View.VISIBLE);
        ImageView iconView = convertView.findViewById(R.id.iv_collection_image);
        TextView nameView = convertView.findViewById(R.id.tv_collection_content);
        TextView stateView = convertView.findViewById(R.id.tv_collection_time);

        if (apply.getType() == 1) {
            iconView.setImageResource(R.mipmap.ic_default_group_icon);
            nameView.setText(apply.getName() + " - " + apply.getExtData());
        } else {
            AvatarLoader.getInstance().loadAvatar(context, apply.getId(), apply.getName(), apply.getExtData(), iconView);
            nameView.setText(apply.getName());
        }
        String validation = apply.getValidation() == null ? "" : apply.getValidation();
        stateView.setText(apply.getStatus() == 1
                ? context.getString(R.string.str_added) + "  " + validation : validation);
        return convertView;
    }
}
