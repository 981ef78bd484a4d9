package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * Looks up the icon and name of a group row (item_group).
 */
public class GroupViewHolder {

    public ImageView icon;
    public TextView name;

    public GroupViewHolder(View itemView) {
        icon = itemView.findViewById(R.id.iv_icon);
        name = itemView.findViewById(R.id.tv_name);
    }
}
