/*
 * Lists tasks on one screen, filtered by a type taken from task_title and a status taken from
 * task_status. In code, type 0 is tasks created by the logged-in user, 1 is executor and 2 is CC.
 * Both dropdowns share one containerLayout, which is rebuilt with alternating filter items and
 * dividers, and dropdownMode records which list it currently holds. Choosing a different entry
 * changes typeIndex or statusIndex and calls loadTasks, which fetches through the work manager and
 * fills taskAdapter. While the activity is alive it is registered with EventBus, and it patches
 * the loaded list in place when tasks are created, updated or deleted elsewhere.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDTask;
import com.longchat.base.util.QDStringUtil;
import com.longchat.base.util.QDUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppUtil;
import unnamed.DeleteTaskEvent;
import org.greenrobot.eventbus.EventBus;
import unnamed.ItemClickListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TaskHolder;
import unnamed.TaskListAdapter;

/**
 * 描述：app 功能页面
 */
public class QDTaskListTestActivity extends QDBaseActivity implements View.OnClickListener {
    public String[] taskTitles;
    public String[] statusTitles;

    public TextView typeText;
    public TextView statusText;

    public ListView listView;
    public ViewStub emptyStub;
    public SmartRefreshLayout refreshLayout;

    /**
     * Selected positions in taskTitles and statusTitles. Both start at the first entry and are
     * sent to getTaskList as its type and status arguments.
     */
    public int typeIndex = 0;
    public int statusIndex = 0;
    /**
     * Records which list containerLayout holds: RELATED for types, ASSIST for statuses. It starts
     * at RELATED because onCreate fills the container with type items.
     */
    public int dropdownMode = RELATED;

    public LinearLayout containerLayout;
    /**
     * Shared by every filter item and divider. lineParams gives each divider the full width and a
     * height of 1 pixel.
     */
    public LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    public LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            1);
    public TaskListAdapter taskAdapter;

    private static final int RELATED = 0;
    private static final int ASSIST = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_test_list);
        initTitleBar();

        bindViews();
        titleBackText.setText(R.string.task_title);

        taskTitles = getResources().getStringArray(R.array.task_title);
        statusTitles = getResources().getStringArray(R.array.task_status);

        // An optional "flag" query parameter on the launch URI picks the starting type tab. It
        // is used only when it parses to a valid index into task_title, because it indexes
        // taskTitles directly below.
        Uri data = getIntent().getData();
        if (data != null) {
            String flag = data.getQueryParameter("flag");
            int flagIndex = QDStringUtil.strToInt(flag);
            if (flagIndex >= 0 && flagIndex < taskTitles.length) {
                typeIndex = flagIndex;
            }
        }

        // The headers are set only here, after the launch flag may have moved typeIndex off 0.
        typeText.setText(taskTitles[typeIndex]);
        statusText.setText(statusTitles[statusIndex]);

        // The container starts filled with type items to match the initial RELATED mode. Its
        // visibility is left as the layout defines it.
        addTypeViews();

        // The adapter gets the starting type so rows are set up for that list. loadTasks later
        // calls setType with each fetched type.
        taskAdapter = new TaskListAdapter(context, itemActionListener, typeIndex);
        listView.setAdapter(taskAdapter);

        loadTasks();

        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped task's id is passed to the detail screen.
                QDTask task = taskAdapter.getItem(position);
                Intent intent = new Intent(context, QDTaskDetailActivity.class);
                intent.putExtra("taskId", task.getId());
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout controller) {
                // The indicator is told to close after 1000 ms whatever loadTasks returns, since
                // the load callback never touches refreshLayout.
                controller.finishRefresh(1000);
                loadTasks();
            }
        });
        // Registration comes last, so the event handlers, which read taskAdapter and typeIndex,
        // cannot run before both are set. It is undone in onDestroy.
        EventBus.getDefault().register(QDTaskListTestActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Each header toggles the shared panel. If the panel is hidden, the header highlights
        // itself, rebuilds the panel when it held the other list, and shows it. If it is shown
        // with the header's own list, it closes. If it is shown with the other list, the highlight
        // and contents swap while the panel stays open.
        switch (v.getId()) {
            case R.id.tv_type:
                if (containerLayout.getVisibility() == View.GONE) {
                    typeText.setTextColor(getResources().getColor(R.color.colorBlue));
                    typeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up, 0);

                    if (dropdownMode != RELATED) {
                        dropdownMode = RELATED;
                        containerLayout.removeAllViews();
                        addTypeViews();
                    }
                    containerLayout.setVisibility(View.VISIBLE);
                } else {
                    if (dropdownMode == RELATED) {
                        typeText.setTextColor(getResources().getColor(R.color.colorTextNormal));
                        typeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);
                        containerLayout.setVisibility(View.GONE);
                    } else {
                        // The panel is open on statuses, so it switches straight to types without
                        // closing, and the status header goes back to its normal look.
                        dropdownMode = RELATED;
                        statusText.setTextColor(getResources().getColor(R.color.colorTextNormal));
                        statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);

                        typeText.setTextColor(getResources().getColor(R.color.colorBlue));
                        typeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up, 0);
                        containerLayout.removeAllViews();
                        addTypeViews();
                    }
                }
                break;

            case R.id.tv_status:
                if (containerLayout.getVisibility() == View.GONE) {
                    statusText.setTextColor(getResources().getColor(R.color.colorBlue));
                    statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up, 0);

                    if (dropdownMode != ASSIST) {
                        dropdownMode = ASSIST;
                        containerLayout.removeAllViews();
                        addStatusViews();
                    }
                    containerLayout.setVisibility(View.VISIBLE);
                } else {
                    if (dropdownMode == ASSIST) {
                        statusText.setTextColor(getResources().getColor(R.color.colorTextNormal));
                        statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);
                        containerLayout.setVisibility(View.GONE);
                    } else {
                        // Mirror of the type case: the panel is open on types, so it switches to
                        // statuses in place.
                        dropdownMode = ASSIST;
                        typeText.setTextColor(getResources().getColor(R.color.colorTextNormal));
                        typeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);

                        statusText.setTextColor(getResources().getColor(R.color.colorBlue));
                        statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up, 0);
                        containerLayout.removeAllViews();
                        addStatusViews();
                    }

                }
                break;

            case R.id.container_layout:  // 点击弹框外部自动隐藏
                if (containerLayout.getVisibility() == View.VISIBLE) {
                    containerLayout.setVisibility(View.GONE);
                    // Only the header whose list was open is highlighted, so only that one needs
                    // resetting.
                    if (dropdownMode == RELATED) {
                        typeText.setTextColor(getResources().getColor(R.color.colorTextNormal));
                        typeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);
                    } else {
                        statusText.setTextColor(getResources().getColor(R.color.colorTextNormal));
                        statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);
                    }
                }
                break;

            case R.id.float_button:
                startActivity(new Intent(context, QDTaskCreateActivity.class));
                break;
        }
    }

    /**
     * Created at construction, before onCreate, and it reads taskAdapter only when a row reports a
     * change. It then passes the task at that position and the new finished flag to
     * updateTaskStatus on context cast to QDBaseActivity.
     */
    public TaskListAdapter.TaskActionListener itemActionListener = new TaskListAdapter.TaskActionListener() {

        @Override
        public void onTaskStatusChange(int position, boolean isFinish) {
            ((QDBaseActivity) context).updateTaskStatus(taskAdapter.getItem(position), isFinish);
        }
    };

    /**
     * Adds a newly reported task when it fits the current type. For type 0 the creator id must
     * equal the logged-in user id, ignoring case; for 1 task.isExecutor() must hold, and for 2
     * task.isCC(). Then, if a loaded task's id matches the new task's parent id, that parent's
     * child count goes up by one, and only the first match is changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTask(QDTask task) {
        if (typeIndex == 0 && task.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            taskAdapter.addTask(task);
        }
        if (typeIndex == 1 && task.isExecutor()) {
            taskAdapter.addTask(task);
        }
        if (typeIndex == 2 && task.isCC()) {
            taskAdapter.addTask(task);
        }

        // A task whose parent is not loaded leaves every row as it was, but notifyDataSetChanged
        // still runs.
        List<QDTask> list = taskAdapter.getTaskList();
        int size = list.size();
        QDTask child;
        for (int i = 0; i < size; i++) {
            child = list.get(i);
            if (child.getId().equalsIgnoreCase(task.getPid())) {
                child.setChildsCount(child.getChildsCount() + 1);
                taskAdapter.setTask(i, child);
                break;
            }
        }
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the loaded copy of the updated task by id, and ignores tasks not in the list. A
     * changed status drops the row, because the list was fetched for one status. With the same
     * status, type 0 just replaces the row. Other types keep the new version only while the
     * logged-in user's id is still among its assignees (type 1) or CC members, and otherwise
     * remove it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTask(TaskHolder holder) { // 重新更新
        QDTask task = holder.getTask();
        List<QDTask> list = taskAdapter.getTaskList();
        int size = list.size();
        QDTask current;
        for (int i = 0; i < size; i++) {
            current = list.get(i);
            if (current.getId().equalsIgnoreCase(task.getId())) {
                if (task.getStatus() != current.getStatus()) {
                    taskAdapter.removeTask(i);
                    taskAdapter.notifyDataSetChanged();
                } else {
                    if (typeIndex == 0) {
                        taskAdapter.setTask(i, task);
                        taskAdapter.notifyDataSetChanged();
                    } else {
                        List<QDTask.Bean> members;
                        if (typeIndex == 1) {
                            members = task.getAssign();
                        } else {
                            members = task.getCc();
                        }
                        // These ids are matched with contains, which uses exact equals rather than
                        // the case-insensitive comparison used for task ids.
                        List<String> ids = new ArrayList<>();
                        for (QDTask.Bean bean : members) {
                            ids.add(bean.getId());
                        }
                        if (ids.contains(QDLoginInfo.getInstance().getUserId())) {
                            taskAdapter.setTask(i, task);
                        } else {
                            taskAdapter.removeTask(i);
                        }
                        taskAdapter.notifyDataSetChanged();
                    }
                }
                // The scan stops at the first id match, which also means i is never used again
                // after removeTask shifts the list.
                break;
            }
        }
    }

    /**
     * Removes the deleted task and decrements its parent's child count in a single pass. The loop
     * runs to the end without breaking because the parent may come after the deleted task. Removal
     * waits until after the loop so indexes stay aligned with the list while it is walked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteTask(DeleteTaskEvent event) {
        if (taskAdapter.getCount() == 0) {
            return;
        }
        int remove = -1;
        List<QDTask> list = taskAdapter.getTaskList();
        int size = list.size();
        QDTask mQDTask;
        for (int i = 0; i < size; i++) {
            mQDTask = list.get(i);
            if (mQDTask.getId().equalsIgnoreCase(event.getTaskId())) {
                remove = i;
            } else if (mQDTask.getId().equalsIgnoreCase(event.getParentId())) {
                mQDTask.setChildsCount(mQDTask.getChildsCount() - 1);
                taskAdapter.setTask(i, mQDTask);
            }
        }
        if (remove != -1) {
            taskAdapter.removeTask(remove);
        }
        taskAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(QDTaskListTestActivity.this);
    }

    /**
     * Builds one dropdown row. The row is drawn as selected, with blue text and a check icon, when
     * its text equals the current type or status title (per dropdownMode), ignoring case. So two
     * entries with the same text would both show as selected. Tapping the row goes to
     * selectFilter.
     */
    public final TextView createFilterItem(String title) {
        TextView dropdownItem = new TextView(context);
        dropdownItem.setTextSize(13);
        if (dropdownMode == RELATED) {
            if (title.equalsIgnoreCase(taskTitles[typeIndex])) {
                dropdownItem.setTextColor(getResources().getColor(R.color.colorBlue));
                dropdownItem.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dagou_blue, 0);
            } else {
                dropdownItem.setTextColor(getResources().getColor(R.color.colorTextNormal));
            }
        } else {
            if (title.equalsIgnoreCase(statusTitles[statusIndex])) {
                dropdownItem.setTextColor(getResources().getColor(R.color.colorBlue));
                dropdownItem.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dagou_blue, 0);
            } else {
                dropdownItem.setTextColor(getResources().getColor(R.color.colorTextNormal));
            }
        }
        dropdownItem.setText(title);
        dropdownItem.setPadding(AppUtil.dpToPx(context, 14), AppUtil.dpToPx(context, 7),
                AppUtil.dpToPx(context, 7), AppUtil.dpToPx(context, 14));
        dropdownItem.setLayoutParams(itemParams);
        dropdownItem.setBackgroundResource(R.drawable.bg_item_white_click);
        dropdownItem.setGravity(Gravity.CENTER_VERTICAL);
        dropdownItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilter((TextView) v);
            }
        });
        return dropdownItem;
    }

    public final void selectFilter(TextView textView) {
        // 选项与分割线交替排列，故下标除以 2
        int position = containerLayout.indexOfChild(textView);
        if (dropdownMode == RELATED) {
            // With types A, B and C the children are A, line, B, line, C, line. Tapping B gives
            // index 2, and 2 / 2 = 1. Reselecting the current entry skips the reload but still
            // resets the header and closes the panel.
            if (typeIndex != position / 2) {
                typeIndex = position / 2;
                resetFilterColors();
                textView.setTextColor(getResources().getColor(R.color.colorBlue));
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dagou_blue, 0);

                loadTasks();
            }
            // The header is reset and relabelled on every pick, so it always shows the entry at
            // typeIndex.
            typeText.setTextColor(getResources().getColor(R.color.colorTextNormal));
            typeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);
            typeText.setText(taskTitles[typeIndex]);
        } else {
            if (statusIndex != position / 2) {
                statusIndex = position / 2;
                resetFilterColors();
                textView.setTextColor(getResources().getColor(R.color.colorBlue));
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dagou_blue, 0);

                loadTasks();
            }
            statusText.setTextColor(getResources().getColor(R.color.colorTextNormal));
            statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);
            statusText.setText(statusTitles[statusIndex]);
        }

        containerLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the highlight and check icon from every filter row. Dividers are plain Views, so the
     * instanceof test skips them.
     */
    public final void resetFilterColors() {
        View view;
        int size = containerLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            view = containerLayout.getChildAt(i);
            if (view instanceof TextView) {
                TextView itemView = (TextView) view;
                itemView.setTextColor(getResources().getColor(R.color.colorTextNormal));
                itemView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    public final View createDivider() {
        View view = new View(context);
        view.setBackgroundColor(getResources().getColor(R.color.colorLine));
        view.setLayoutParams(lineParams);
        return view;
    }

    /**
     * Appends one item and one divider per title, so item k lands at child index 2k, which
     * selectFilter relies on. Callers clear the container before switching lists.
     */
    public final void addTypeViews() {
        for (String taskTitle : taskTitles) {
            containerLayout.addView(createFilterItem(taskTitle));
            containerLayout.addView(createDivider());
        }
    }

    /**
     * Same item-and-divider layout as addTypeViews, so the index / 2 rule also holds for statuses.
     */
    public final void addStatusViews() {
        for (String statusTitle : statusTitles) {
            containerLayout.addView(createFilterItem(statusTitle));
            containerLayout.addView(createDivider());
        }
    }

    /**
     * Requests the list for the current type and status. typeIndex is captured so that a reply for
     * a type the user has since left is dropped. For example, a request goes out for type 0 and
     * the user switches to 1; the late reply has requestType 0, no longer matches, and is ignored.
     * On error a toast shows the message and the current list stays.
     */
    public final void loadTasks() {
        final int requestType = typeIndex;
        QDClient.getInstance().getWorkManager().getTaskList(requestType, statusIndex, new QDResultCallBack<List<QDTask>>() {
            public void onSuccess(List<QDTask> result) {
                if (requestType != typeIndex) {
                    return;
                }
                // setType comes before setTaskList, so the new rows are bound with the type they
                // were fetched for.
                taskAdapter.setType(requestType);
                taskAdapter.setTaskList(result);
            }

            public void onError(String errorInfo) {
                QDUtil.showToast(context, errorInfo);
            }
        });
    }

    public final void bindViews() {
        typeText = super.findViewById(R.id.tv_type);
        statusText = super.findViewById(R.id.tv_status);
        listView = super.findViewById(R.id.lv_list);
        refreshLayout = super.findViewById(R.id.refresh_layout);

        // With the stub as its empty view, the ListView shows it whenever the adapter has no rows.
        // Making a ViewStub visible inflates its layout.
        emptyStub = findViewById(R.id.view_stub);
        listView.setEmptyView(emptyStub);
        emptyStub.setVisibility(View.VISIBLE);

        containerLayout = findViewById(R.id.container_layout);
        typeText.setOnClickListener(this);
        statusText.setOnClickListener(this);
        // The container takes clicks itself so that taps on its empty area close the panel. Filter
        // items have their own listeners, so their taps do not reach it.
        containerLayout.setOnClickListener(this);
        super.findViewById(R.id.float_button).setOnClickListener(this);
    }
}
