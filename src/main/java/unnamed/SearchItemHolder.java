package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * Looks up the views of one entry of the add-friend-or-group screen (layout layout_search_row):
 * icon, title, description and a hint.
 */
public class SearchItemHolder {

    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public View hintView;

    public SearchItemHolder(View itemView) {
        iconView = itemView.findViewById(R.id.iv_row_icon);
        titleView = itemView.findViewById(R.id.tv_row_title);
        descView = itemView.findViewById(R.id.tv_row_value);
        hintView = itemView.findViewById(R.id.tv_row_hint);
    }
}
