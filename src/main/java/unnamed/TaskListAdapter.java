/*
 * Binds tasks into member-layout rows and reports taps on a row's done mark to the
 * TaskActionListener with the row position and the wanted new state. The rows live in items,
 * handed out live by getTasks; the set and remove methods change it without redrawing, while
 * setTasks and addTask also refresh the list.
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
 * A task list (mine, assigned to me, copied to me): name, creator, deadline and a done mark.
 * Tapping the mark asks the screen to switch the task between open (status 0) and done (1).
 * The type is the list the screen shows; several screens name the same operations differently.
 */
public class TaskListAdapter extends QDListAdapter<QDTask> {

    public TaskActionListener listener;
    public int type;

    public interface TaskActionListener {
        void onTaskStatusChange(int position, boolean isFinish);
    }

    public TaskListAdapter(Context context, TaskActionListener listener, int type) {
        super(context);
        this.listener = listener;
        this.type = type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<QDTask> getTasks() {
        // Returns the adapter's own list, so changes to it change the rows.
        return items;
    }

    public List<QDTask> getTaskList() {
        return items;
    }

    public void setTasks(List<QDTask> list) {
        // Keeps the caller's list itself; null becomes an empty list.
        items = list == null ? new ArrayList<QDTask>() : list;
        notifyDataSetChanged();
    }

    public void setTaskList(List<QDTask> list) {
        setTasks(list);
    }

    // The list screens load the whole list again on each refresh: it replaces the rows.
    public void addTasks(List<QDTask> list) {
        setTasks(list);
    }

    public void addTask(QDTask task) {
        // Inserts at index 0, so a new task appears at the top.
        items.add(0, task);
        notifyDataSetChanged();
    }

    public void setTask(int position, QDTask task) {
        // position must be within 0 to size-1 or List.set throws.
        items.set(position, task);
    }

    public void updateItem(int position, QDTask task) {
        setTask(position, task);
    }

    public void updateTask(int position, QDTask task) {
        setTask(position, task);
    }

    public void removeTask(int position) {
        items.remove(position);
    }

    public void removeItem(int position) {
        removeTask(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        }
        ImageView doneView = convertView.findViewById(R.id.iv_member_icon);
        TextView nameView = convertView.findViewById(R.id.tv_member_name);
        TextView infoView = convertView.findViewById(R.id.tv_member_desc);
        TextView childView = convertView.findViewById(R.id.tv_member_action);

        QDTask task = items.get(position);
        final boolean done = task.getStatus() == 1;
        doneView.setImageResource(done ? R.mipmap.ic_rounded_selected : R.mipmap.ic_rounded_unselect);
        // A new listener is set on each bind so a recycled row reports its current position and
        // state; a done task asks for false, an open one for true.
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTaskStatusChange(position, !done);
            }
        });
        nameView.setText(task.getName());
        infoView.setVisibility(View.VISIBLE);
        // A missing creator leaves the text empty, so a deadline then starts with the two spaces.
        String info = task.getCreator() == null ? "" : task.getCreator().getName();
        if (task.getEndTime() > 0) {
            // The end time is in seconds and is multiplied by 1000 for milliseconds; 0 or less
            // means no deadline and nothing is appended.
            info = info + "  " + DateUtil.format(task.getEndTime() * 1000L, "yyyy-MM-dd HH:mm");
        }
        infoView.setText(info);
        // The action text shows the subtask count only when it is above zero.
        if (task.getChildsCount() > 0) {
            childView.setVisibility(View.VISIBLE);
            childView.setText(String.valueOf(task.getChildsCount()));
        } else {
            childView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
