/*
 * Binds each official account from the base adapter's items into the shared member row layout,
 * reusing a recycled row when one is passed in.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.model.QDAccModel;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDListAdapter;

/**
 * Official accounts: icon and name. In detail mode (all accounts) the followed ones are marked.
 */
public class AccListAdapter extends QDListAdapter<QDAccModel> {

    /**
     * Public and read on every bind, so a change shows only when the list redraws its rows.
     */
    public boolean detailMode;

    public AccListAdapter(Context context, boolean detailMode) {
        super(context);
        this.detailMode = detailMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.iv_member_icon);
        TextView nameView = convertView.findViewById(R.id.tv_member_name);
        TextView followView = convertView.findViewById(R.id.tv_member_action);

        QDAccModel account = items.get(position);
        // No URL is given, so the loader shows only the placeholder built from the name and id.
        AvatarLoader.getInstance().loadAvatar(context, account.getId(), account.getName(), null, iconView);
        nameView.setText(account.getName());
        // A follow flag of 1 marks the row. Both branches set the visibility, so a recycled row
        // never keeps the mark of the account it showed before.
        if (detailMode && account.getIsFollow() == 1) {
            followView.setVisibility(View.VISIBLE);
            followView.setText(R.string.acc_followed);
        } else {
            followView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
