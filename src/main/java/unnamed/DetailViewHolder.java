package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * Looks up the views of one profile detail row (layout layout_user_detail): title, value, arrow,
 * a space above and a divider below. Several names point at the same view.
 */
public class DetailViewHolder {

    public TextView titleText;
    public TextView title;
    public TextView valueText;
    public TextView selfValueText;
    public ImageView arrowIcon;
    public ImageView arrowView;
    public ImageView editArrow;
    public View spaceView;
    public View dividerView;
    public View divider;

    public DetailViewHolder(View itemView) {
        titleText = itemView.findViewById(R.id.tv_title);
        title = titleText;
        valueText = itemView.findViewById(R.id.tv_content);
        selfValueText = valueText;
        arrowIcon = itemView.findViewById(R.id.iv_arrow);
        arrowView = arrowIcon;
        editArrow = arrowIcon;
        spaceView = itemView.findViewById(R.id.view_space);
        dividerView = itemView.findViewById(R.id.iv_line);
        divider = dividerView;
    }
}
