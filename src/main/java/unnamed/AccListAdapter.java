package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.model.QDAccModel;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Official accounts: icon and name. In detail mode (all accounts) the followed ones are marked.
 */
public class AccListAdapter extends BaseAdapter {

    public Context context;
    public boolean detailMode;
    public List<QDAccModel> accounts = new ArrayList<>();

    public AccListAdapter(Context context, boolean detailMode) {
        this.context = context;
        this.detailMode = detailMode;
    }

    public void setData(List<QDAccModel> list) {
        accounts = list == null ? new ArrayList<QDAccModel>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public QDAccModel getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.iv_member_icon);
        TextView nameView = convertView.findViewById(R.id.tv_member_name);
        TextView followView = convertView.findViewById(R.id.tv_member_action);

        QDAccModel account = accounts.get(position);
        AvatarLoader.getInstance().loadAvatar(context, account.getId(), account.getName(), null, iconView);
        nameView.setText(account.getName());
        if (detailMode && account.getIsFollow() == 1) {
            followView.setVisibility(View.VISIBLE);
            followView.setText(R.string.acc_followed);
        } else {
            followView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
