package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * Looks up the views of a group call member tile (item_call_multi): avatar, name, and the
 * waiting mark with its hint shown until the member joins.
 */
public class CallMultiHolder {

    public ImageView avatarView;
    public TextView nameView;
    public View waitingView;
    public View waitingHintView;

    public CallMultiHolder(View itemView) {
        avatarView = itemView.findViewById(R.id.iv_icon);
        nameView = itemView.findViewById(R.id.tv_name);
        waitingView = itemView.findViewById(R.id.iv_waiting);
        waitingHintView = itemView.findViewById(R.id.tv_waiting);
    }
}
