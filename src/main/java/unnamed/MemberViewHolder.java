package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * Looks up the avatar, name and action button of a member row (item_contact_user).
 */
public class MemberViewHolder {

    public ImageView icon;
    public TextView name;
    public TextView action;

    public MemberViewHolder(View itemView) {
        icon = itemView.findViewById(R.id.iv_icon);
        name = itemView.findViewById(R.id.tv_name);
        action = itemView.findViewById(R.id.tv_action);
    }
}
