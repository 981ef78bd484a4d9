/*
 * Shows the task passed in the "task" extra and lists its sub-tasks by name and state, reusing the
 * group member list layout with its search bar hidden. The list is first filled from the extra's
 * own children. onResume, which also runs right after onCreate, then fetches the task again from
 * the work manager, so every return from a sub-task's detail screen redraws names and states. Rows
 * and childs share indexes, so a tap opens the detail of the sub-task at that position by its id.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDTask;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemClickListener;

/**
 * A task ("task") with its sub-tasks and their states; a sub-task opens its own detail.
 */
public class QDTaskTreeActivity extends QDBaseActivity {

    /**
     * Replaced by the server's copy on each successful refresh; the extra must be present, as
     * onCreate reads its name at once.
     */
    public QDTask task;
    /**
     * Parallel to the adapter's rows: index i in both is the same sub-task.
     */
    public List<QDTask> childs = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);
        initTitleBar();
        findViewById(R.id.view_search).setVisibility(View.GONE);

        task = (QDTask) getIntent().getSerializableExtra("task");
        titleBackText.setText(R.string.task_tree);
        titleNameText.setText(task.getName());

        ListView listView = findViewById(R.id.lv_list);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, QDTaskDetailActivity.class);
                intent.putExtra("taskId", childs.get(position).getId());
                startActivity(intent);
            }
        });
        showChilds(task.getChilds());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sub-tasks may have changed in their detail screens.
        QDClient.getInstance().getWorkManager().getTaskDetail(task.getId(), new QDResultCallBack<QDTask>() {
            @Override
            public void onSuccess(QDTask result) {
                task = result;
                titleNameText.setText(task.getName());
                showChilds(task.getChilds());
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }
        });
    }

    public void showChilds(List<QDTask> list) {
        // A null children list becomes empty, so the list is cleared instead of failing.
        childs = list == null ? new ArrayList<QDTask>() : list;
        // task_status: 1 in progress, 2 completed; a task's status is 0 or 1.
        String[] states = getResources().getStringArray(R.array.task_status);
        adapter.clear();
        for (QDTask child : childs) {
            // Status 1 picks entry 2 of the array and any other status picks entry 1; a sub-task
            // "Draft" with status 1 shows as "Draft", two spaces, then entry 2.
            adapter.add(child.getName() + "  " + states[child.getStatus() == 1 ? 2 : 1]);
        }
    }
}
