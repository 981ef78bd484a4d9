/*
 * Lists a task's people in member-layout rows with avatar and name, and shows a done or undone
 * label only for those found in the task's assign list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.model.QDTask;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The executors or copied people of a task. An executor also shows whether they finished their
 * part (status 1).
 */
public class TaskMemberAdapter extends QDListAdapter<QDTask.Bean> {

    public QDTask task;

    public TaskMemberAdapter(Context context, QDTask task) {
        super(context);
        this.task = task;
    }

    public void setMemberList(List<QDTask.Bean> items) {
        // null becomes an empty list; otherwise the caller's list is kept as is.
        this.items = items == null ? new ArrayList<QDTask.Bean>() : items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.iv_member_icon);
        TextView nameView = convertView.findViewById(R.id.tv_member_name);
        TextView stateView = convertView.findViewById(R.id.tv_member_action);

        QDTask.Bean member = items.get(position);
        // Loads the avatar by member id and name on every bind, since rows are recycled.
        AvatarLoader.getInstance().loadAvatar(context, member.getId(), member.getName(), null, iconView);
        nameView.setText(member.getName());
        // Membership uses List.contains, which rests on the Bean's equals; a null assign list
        // hides the label on every row.
        if (task.getAssign() != null && task.getAssign().contains(member)) {
            stateView.setVisibility(View.VISIBLE);
            // Status 1 shows the done string; any other value shows undone.
            stateView.setText(member.getStatus() == 1 ? R.string.task_member_done : R.string.task_member_undone);
        } else {
            stateView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
