/*
 * Binds a flat list of apps whose own type decides how each row looks. Types 0 and 4 use the cell
 * layout, and the others use the header layout. customCodes is the caller's list of chosen codes,
 * changed in place by clicks. The listener then gets the code and the clicked row's type, so the
 * caller can rebuild the items. Outside custom mode the marks are hidden and no click listener is
 * set.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.longchat.base.model.QDSelfApp;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All apps by group, for choosing the custom (favourite) ones. Item types: 0 an app, 1 a group
 * header (name holds the subject), 2 a spacer, 3 the placeholder of an empty custom section and
 * 4 a chosen custom app. In custom mode an app cell adds its code to the custom codes or removes
 * it, and the change is reported.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {

    public Context context;
    /**
     * The same list object that was passed to the constructor. Clicks add to it or remove from it,
     * and getCustomCodes returns it without copying.
     */
    public List<String> customCodes;
    public ChangeListener changeListener;
    public boolean isCustom;
    /**
     * Starts empty, so getItemCount is 0 before setItems is called.
     */
    public List<QDSelfApp> items = new ArrayList<>();

    public interface ChangeListener {
        void onChange(String code, int type);
    }

    public AppListAdapter(Context context, ArrayList<String> customCodes, ChangeListener changeListener, boolean isCustom) {
        this.context = context;
        this.customCodes = customCodes;
        this.changeListener = changeListener;
        this.isCustom = isCustom;
    }

    public void setItems(List<QDSelfApp> items) {
        // A null list becomes an empty one, while a non-null list is kept by reference.
        this.items = items == null ? new ArrayList<QDSelfApp>() : items;
        notifyDataSetChanged();
    }

    public List<String> getCustomCodes() {
        return customCodes;
    }

    public int getItemType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemViewType(int position) {
        int type = getItemType(position);
        // Five item types collapse into two view types. Types 0 and 4 map to 0 (the cell layout),
        // and types 1, 2 and 3 map to 1 (the header layout), so for example type 3 is inflated
        // from item_app_header.
        return type == 0 || type == 4 ? 0 : 1;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.item_app_cell : R.layout.item_app_header;
        return new AppHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        final QDSelfApp app = items.get(position);
        final int type = app.getType();
        // Switches on the item's own type rather than the view type, because one header layout
        // serves types 1, 2 and 3.
        switch (type) {
            case 1:
                // Each header case sets its own background and visibilities, because a holder
                // reused between a spacer and a header would otherwise keep the grey or the hidden
                // views.
                holder.itemView.setBackgroundColor(0xFFFFFFFF);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(app.getGroupName());
                holder.subjectView.setVisibility(TextUtils.isEmpty(app.getName()) ? View.GONE : View.VISIBLE);
                holder.subjectView.setText(app.getName());
                break;
            case 2:
                holder.itemView.setBackgroundColor(0xFFF2F2F2);
                holder.titleView.setVisibility(View.GONE);
                holder.subjectView.setVisibility(View.GONE);
                break;
            case 3:
                holder.itemView.setBackgroundColor(0xFFFFFFFF);
                holder.titleView.setVisibility(View.GONE);
                holder.subjectView.setVisibility(View.VISIBLE);
                holder.subjectView.setText(R.string.custom_app_empty);
                break;
            // Reached by types 0 and 4, the only types bound with the cell layout.
            default:
                AvatarLoader.getInstance().loadImage(context, app.getIcon(), holder.iconView);
                holder.nameView.setText(app.getName());
                if (!isCustom) {
                    holder.markView.setVisibility(View.GONE);
                    break;
                }
                final String code = app.getCode();
                // This is a snapshot taken at bind time, and the click listener sees only the
                // state of the last bind.
                final boolean chosen = customCodes.contains(code);
                // An app in the all-apps section that is already chosen keeps its space but hides
                // its mark. An unchosen one shows "+", and a chosen custom app (type 4) always
                // shows "-".
                holder.markView.setVisibility(type == 0 && chosen ? View.INVISIBLE : View.VISIBLE);
                holder.markView.setText(type == 4 ? "-" : "+");
                holder.markView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is changed before the listener is called, so the listener
                        // already sees the new codes.
                        if (type == 4) {
                            customCodes.remove(code);
                        } else if (!chosen) {
                            customCodes.add(code);
                        } else {
                            // An already chosen app in the all-apps section changes nothing, so
                            // nothing is reported.
                            return;
                        }
                        changeListener.onChange(code, type);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class AppHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView markView;
        public TextView titleView;
        public TextView subjectView;

        public AppHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_app_icon);
            nameView = itemView.findViewById(R.id.tv_app_name);
            markView = itemView.findViewById(R.id.tv_app_mark);
            titleView = itemView.findViewById(R.id.tv_app_group);
            subjectView = itemView.findViewById(R.id.tv_app_subject);
        }
    }
}
