/*
 * Shows the task list in which the user is an executor, loaded from the work manager and kept in
 * sync through EventBus events for new, updated and deleted tasks. The first onResume starts the
 * load and registers with EventBus once, guarded by the loaded flag, and onDestroy unregisters.
 * The root view and adapter are kept on the fragment, so a recreated view reuses them instead of
 * starting over. Pull to refresh runs the load again, and row clicks open the task detail by id.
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
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDTask;
import com.longchat.base.util.QDLog;
import com.longchat.base.util.QDUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDBaseActivity;
import com.elbenor.wc.activity.QDTaskDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.DeleteTaskEvent;
import org.greenrobot.eventbus.EventBus;
import unnamed.ItemClickListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TaskHolder;
import unnamed.TaskListAdapter;

public class QDExecutorTaskFragment extends QDBaseFragment {

    private TaskListAdapter taskAdapter;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private ViewStub emptyStub;
    private View rootView;

    /**
     * Set as soon as a load starts, so later resumes neither reload nor register with EventBus a
     * second time.
     */
    private boolean loaded;

    /**
     * The action value is used as the adapter position of the toggled task; the host must be a
     * QDBaseActivity for the cast to work.
     */
    private TaskListAdapter.TaskActionListener taskItemCallback = new TaskListAdapter.TaskActionListener() {

        @Override
        public void onTaskStatusChange(int action, boolean isChecked) {
            ((QDBaseActivity) context).updateTaskStatus(taskAdapter.getItem(action), isChecked);
        }
    };

    private void loadTasks() {
        // Set before the request, so a failed load is not retried on resume; only pull to refresh
        // calls this again.
        loaded = true;
        QDClient.getInstance().getWorkManager().getTaskList(1, new QDResultCallBack<List<QDTask>>() {

            @Override
            public void onSuccess(List<QDTask> results) {
                // Results go to addTasks, which adds to whatever the adapter already holds.
                taskAdapter.addTasks(results);
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter survives view recreation, so it is built only once per fragment instance.
        if (taskAdapter == null) {
            taskAdapter = new TaskListAdapter(context, taskItemCallback, 101);
        }
        listView.setAdapter(taskAdapter);

        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                QDTask task = taskAdapter.getItem(position);
                Intent intent = new Intent(context, QDTaskDetailActivity.class);
                intent.putExtra("taskId", task.getId());
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The spinner is closed after a fixed one-second delay whether or not the request
                // has finished.
                refreshLayout.finishRefresh(1000);
                loadTasks();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is inflated once with no parent and returned again on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task_list, null);
        }
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteTask(DeleteTaskEvent event) {
        // Nothing to remove or update in an empty list.
        if (taskAdapter.getCount() == 0) {
            return;
        }

        int pos = -1;
        List<QDTask> taskList = taskAdapter.getTasks();
        // One pass both finds the deleted task and decrements its parent's child count; removal
        // waits until after the loop so indices stay valid during the scan.
        for (int i = 0, size = taskList.size(); i < size; i++) {
            QDTask task = taskList.get(i);
            if (task.getId().equalsIgnoreCase(event.getTaskId())) {
                pos = i;
            } else if (task.getId().equalsIgnoreCase(event.getParentId())) {
                task.setChildsCount(task.getChildsCount() - 1);
                taskAdapter.updateItem(i, task);
            }
        }

        if (pos != -1) {
            taskAdapter.removeItem(pos);
        }
        taskAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTask(QDTask task) {
        // Only executor tasks are added, but the parent count below is raised either way.
        if (task.isExecutor()) {
            taskAdapter.addTask(task);
        }

        List<QDTask> taskList = taskAdapter.getTasks();
        for (int i = 0, size = taskList.size(); i < size; i++) {
            QDTask parent = taskList.get(i);
            // Only the first task whose id equals the new task's parent id gets its child count
            // raised by one.
            if (parent.getId().equalsIgnoreCase(task.getPid())) {
                parent.setChildsCount(parent.getChildsCount() + 1);
                taskAdapter.updateItem(i, parent);
                break;
            }
        }
        taskAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        QDLog.e("QDExecutorTaskFragment", "onResume");
        // Subscribing together with the first load means events are only received once the
        // fragment has been resumed.
        if (!loaded) {
            loadTasks();
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTask(TaskHolder holder) {
        // The matching row is replaced when the user is still among the assignees and removed
        // otherwise; e.g. taking the user off the assign list drops the task from this list.
        QDTask task = holder.getTask();
        List<QDTask> taskList = taskAdapter.getTasks();
        for (int i = 0, size = taskList.size(); i < size; i++) {
            QDTask parent = taskList.get(i);
            if (parent.getId().equalsIgnoreCase(task.getId())) {
                List<QDTask.Bean> childs = task.getAssign();
                List<String> userIds = new ArrayList<>();
                for (QDTask.Bean bean : childs) {
                    userIds.add(bean.getId());
                }

                if (userIds.contains(QDLoginInfo.getInstance().getUserId())) {
                    taskAdapter.updateItem(i, task);
                } else {
                    taskAdapter.removeItem(i);
                }
                taskAdapter.notifyDataSetChanged();
                // Stopping after the first match keeps removeItem from shifting the indices still
                // to be scanned.
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.lv_list);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        emptyStub = view.findViewById(R.id.view_stub);
        // The stub is shown whenever the list is empty.
        listView.setEmptyView(emptyStub);
        emptyStub.setVisibility(View.VISIBLE);
    }
}
