package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * Looks up the views of a group file or notice row (item_group_file, item_group_notice). The
 * notice row has no icon, size or time, so those stay null there.
 */
public class ItemViewHolder {

    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public TextView size;
    public TextView time;

    public ItemViewHolder(View itemView) {
        icon = itemView.findViewById(R.id.iv_icon);
        title = itemView.findViewById(R.id.tv_title);
        subtitle = itemView.findViewById(R.id.tv_subtitle);
        size = itemView.findViewById(R.id.tv_size);
        time = itemView.findViewById(R.id.tv_time);
    }
}
