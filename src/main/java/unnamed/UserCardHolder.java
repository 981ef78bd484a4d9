package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * Looks up the views of the user card at the top of the attendance detail (layout
 * item_user_card): avatar, name, record count and a view hidden when there is nothing to show.
 */
public class UserCardHolder {

    public ImageView avatarView;
    public TextView nameText;
    public TextView countText;
    public View hiddenView;

    public UserCardHolder(View itemView) {
        avatarView = itemView.findViewById(R.id.iv_user_card_icon);
        nameText = itemView.findViewById(R.id.tv_user_card_name);
        countText = itemView.findViewById(R.id.tv_user_card_count);
        hiddenView = itemView.findViewById(R.id.view_user_card_more);
    }
}
