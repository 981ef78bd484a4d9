package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.longchat.base.model.QDPortal;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The portal picker of the work tab: each portal's title, the one shown now in the title colour
 * and the others in grey.
 */
public class PortalAdapter extends BaseAdapter {

    public Context context;
    public List<QDPortal> portals;
    public int currentPosition;

    public PortalAdapter(Context context, List<QDPortal> portals, int currentPosition) {
        this.context = context;
        this.portals = portals == null ? new ArrayList<QDPortal>() : portals;
        this.currentPosition = currentPosition;
    }

    @Override
    public int getCount() {
        return portals.size();
    }

    @Override
    public QDPortal getItem(int position) {
        return portals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting, parent, false);
            convertView.findViewById(R.id.tv_meeting_time).setVisibility(View.GONE);
        }
        TextView titleView = convertView.findViewById(R.id.tv_meeting_title);
        titleView.setText(portals.get(position).getTitle());
        titleView.setTextColor(context.getResources().getColor(position == currentPosition
                ? R.color.colorTextTitle : R.color.colorTextGray));
        return convertView;
    }
}
