package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * Looks up the avatar, name and action button of a contact row (item_contact_user).
 */
public class ContactUserHolder {

    public ImageView avatarView;
    public TextView nameView;
    public TextView actionView;

    public ContactUserHolder(View itemView) {
        avatarView = itemView.findViewById(R.id.iv_icon);
        nameView = itemView.findViewById(R.id.tv_name);
        actionView = itemView.findViewById(R.id.tv_action);
    }
}
