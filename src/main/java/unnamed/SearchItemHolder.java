package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * Looks up the views of one entry of the add-friend-or-group screen (layout item_search_entry):
 * icon, title, description and a hint arrow.
 */
public class SearchItemHolder {

    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public View hintView;

    public SearchItemHolder(View itemView) {
        iconView = itemView.findViewById(R.id.iv_search_entry_icon);
        titleView = itemView.findViewById(R.id.tv_search_entry_title);
        descView = itemView.findViewById(R.id.tv_search_entry_desc);
        hintView = itemView.findViewById(R.id.iv_search_entry_hint);
    }
}
