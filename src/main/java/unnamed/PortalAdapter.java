/*
 * Lists portals for the picker, colouring each title by whether its position equals
 * currentPosition. It reuses the meeting item layout and hides its time field. The items and
 * context come from QDListAdapter through setData.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.longchat.base.model.QDPortal;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDListAdapter;

import java.util.List;

/**
 * The portal picker of the work tab: each portal's title, the one shown now in the title colour
 * and the others in grey.
 */
public class PortalAdapter extends QDListAdapter<QDPortal> {

    /**
     * A position in the list, not a portal id; after changing it the list has to be redrawn to
     * move the highlight.
     */
    public int currentPosition;

    public PortalAdapter(Context context, List<QDPortal> items, int currentPosition) {
        super(context);
        setData(items);
        this.currentPosition = currentPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting, parent, false);
            // Hidden only when the row is inflated; recycled rows keep the time field hidden
            // because no other code shows it again.
            convertView.findViewById(R.id.tv_meeting_time).setVisibility(View.GONE);
        }
        TextView titleView = convertView.findViewById(R.id.tv_meeting_title);
        titleView.setText(items.get(position).getTitle());
        titleView.setTextColor(context.getResources().getColor(position == currentPosition
                ? R.color.colorTextTitle : R.color.colorTextGray));
        return convertView;
    }
}
