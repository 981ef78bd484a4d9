/*
 * Caches the name label, tick mark and divider line views of one contact row, looked up once so
 * each later bind can reuse them.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;

public class ContactItemHolder {

    public TextView nameView;
    public ImageView tickView;
    public ImageView lineView;

    /**
     * A field is null if the given item view has no child with that id.
     */
    public ContactItemHolder(View itemView) {
        nameView = itemView.findViewById(R.id.tv_name);
        tickView = itemView.findViewById(R.id.iv_tick);
        lineView = itemView.findViewById(R.id.iv_line);
    }
}
