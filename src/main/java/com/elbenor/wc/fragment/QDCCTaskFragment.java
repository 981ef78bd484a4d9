/*
 * Shows a list of tasks, loads it from the work manager and keeps it current through EventBus
 * events. onCreateView caches the inflated root, onViewCreated binds the list, refresh layout and
 * empty placeholder, and onActivityCreated wires the adapter, item clicks and pull-to-refresh.
 * loadTasks fills the adapter from the server. onUpdateTask, onDeleteTask and onGetTask edit the
 * adapter's list in place on the main thread and then redraw it. The fragment registers with
 * EventBus in onResume and unregisters in onDestroy.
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

import org.greenrobot.eventbus.EventBus;
import unnamed.ItemClickListener;
import unnamed.DeleteTaskEvent;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TaskHolder;
import unnamed.TaskListAdapter;

public class QDCCTaskFragment extends QDBaseFragment {

    /**
     * Kept across view recreations, so onCreateView inflates the layout only once per fragment
     * instance.
     */
    public View rootView;
    public ListView listView;
    public SmartRefreshLayout refreshLayout;
    public ViewStub emptyStub;

    public TaskListAdapter adapter;
    /**
     * Set by loadTasks. onResume only loads and registers with EventBus while it is still false.
     */
    public boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task_list, null);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.lv_list);
        refreshLayout = view.findViewById(R.id.refresh_layout);

        emptyStub = view.findViewById(R.id.view_stub);
        // The list shows this stub whenever the adapter has no rows.
        listView.setEmptyView(emptyStub);
        emptyStub.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is reused when the view is recreated, so tasks that were already loaded stay
        // in place.
        if (adapter == null) {
            adapter = new TaskListAdapter(context, taskActionListener, 102);
        }
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                QDTask task = adapter.getItem(position);
                Intent intent = new Intent(context, QDTaskDetailActivity.class);
                intent.putExtra("taskId", task.getId());
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                // The refresh indicator closes after 1000 ms whether or not loadTasks has answered
                // by then.
                refresh.finishRefresh(1000);
                loadTasks();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTask(TaskHolder event) {
        QDTask task = event.getTask();

        List<QDTask> tasks = adapter.getTasks();
        int count = tasks.size();
        for (int i = 0; i < count; i++) {
            QDTask node = tasks.get(i);

            if (node.getId().equalsIgnoreCase(task.getId())) {
                List<QDTask.Bean> ccs = task.getCc();
                List<String> ccIds = new ArrayList<>();
                for (QDTask.Bean bean : ccs ) {
                    ccIds.add(bean.getId());
                }

                // For example, with cc ids [a, b], user b keeps the row through updateTask, while
                // user c loses it through removeTask.
                if (ccIds.contains(QDLoginInfo.getInstance().getUserId())) {
                    adapter.updateTask(i, task);
                } else {
                    adapter.removeTask(i);
                }

                adapter.notifyDataSetChanged();
                // Stops after the first match, so the loop never keeps indexing with the old count
                // once a row has been removed.
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteTask(DeleteTaskEvent event) {

        // When the adapter is empty there is nothing to match, so the method returns without a
        // redraw.
        if (adapter.getCount() == 0) {
            return;
        }

        List<QDTask> tasks = adapter.getTasks();
        int count = tasks.size();

        int removeIndex = -1;
        for (int i = 0; i < count; i++) {
            QDTask node = tasks.get(i);

            if (node.getId().equalsIgnoreCase(event.getTaskId())) {
                removeIndex = i;
            } else if (node.getId().equalsIgnoreCase(event.getParentId())) {
                node.setChildsCount(node.getChildsCount() - 1);
                adapter.updateTask(i, node);
            }
        }

        // The row is removed only after the loop, so the indices used during the scan stay valid.
        // If the id is not found, only the parent update applies.
        if (removeIndex != -1) {
            adapter.removeTask(removeIndex);
        }

        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTask(QDTask task) {
        if (task.isCC()) {
            adapter.addTask(task);
        }

        List<QDTask> tasks = adapter.getTasks();
        int count = tasks.size();
        for (int i = 0; i < count; i++) {
            QDTask node = tasks.get(i);

            if (node.getId().equalsIgnoreCase(task.getPid())) {
                node.setChildsCount(node.getChildsCount() + 1);
                adapter.updateTask(i, node);
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        QDLog.e("QDCCTaskFragment", "onResume");

        if (!loading) {
            loadTasks();
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asynchronous. onSuccess replaces the adapter's whole list with the server result, and
     * onError shows the message as a toast.
     */
    public final void loadTasks() {
        loading = true;

        QDClient.getInstance().getWorkManager().getTaskList(2, new QDResultCallBack<List<QDTask>>() {
            @Override
            public void onSuccess(List<QDTask> tasks) {
                adapter.setTasks(tasks);
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }
        });
    }

    /**
     * Given to the adapter in onActivityCreated. A status toggle is resolved to its task by
     * position and passed to the host's updateTaskStatus, so the host must be a QDBaseActivity.
     */
    public TaskListAdapter.TaskActionListener taskActionListener = new TaskListAdapter.TaskActionListener() {
        @Override
        public void onTaskStatusChange(int position, boolean isFinish) {
            QDTask task = adapter.getItem(position);
            ((QDBaseActivity)context).updateTaskStatus(task, isFinish);
        }
    };
}
