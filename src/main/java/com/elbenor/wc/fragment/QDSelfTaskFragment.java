/*
 * Shows the user's own tasks in a list with an empty view. Each task's checkbox changes its status
 * through the host activity, and a tap opens the task's detail screen. The list is filled only
 * from onResume, which asks the work manager for the tasks and, on success, replaces the adapter's
 * contents. On error the message is shown as a toast and the last list stays.
 */
package com.elbenor.wc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDTask;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDBaseActivity;
import com.elbenor.wc.activity.QDTaskDetailActivity;

import java.util.List;

import unnamed.ItemClickListener;
import unnamed.TaskListAdapter;

/**
 * The tasks the user created (getTaskList(0)), reloaded each time the tab shows, so tasks made,
 * changed or deleted elsewhere are current.
 */
public class QDSelfTaskFragment extends QDBaseFragment {
    private TaskListAdapter taskAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's own root params are not applied; the fragment manager
        // attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_task_list, null);
        ListView listView = view.findViewById(R.id.lv_list);
        ViewStub emptyStub = view.findViewById(R.id.view_stub);
        // The stub shows while the adapter has no rows, which includes the time before the first
        // load returns.
        listView.setEmptyView(emptyStub);
        taskAdapter = new TaskListAdapter(context, new TaskListAdapter.TaskActionListener() {
            // The listener's first argument is used as the row index into the adapter to find the
            // task, and the host must be a QDBaseActivity.
            @Override
            public void onTaskStatusChange(int action, boolean isChecked) {
                ((QDBaseActivity) context).updateTaskStatus(taskAdapter.getItem(action), isChecked);
            }
        }, 101);
        listView.setAdapter(taskAdapter);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(context, QDTaskDetailActivity.class);
                // The detail screen receives only the task id and looks up the rest itself.
                intent.putExtra("taskId", taskAdapter.getItem(position).getId());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        QDClient.getInstance().getWorkManager().getTaskList(0, new QDResultCallBack<List<QDTask>>() {
            @Override
            public void onSuccess(List<QDTask> results) {
                // Clearing before adding replaces the list, so repeated resumes do not stack
                // copies of the same tasks.
                taskAdapter.getTasks().clear();
                taskAdapter.addTasks(results);
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }
        });
    }
}
