/*
 * Lists either the assignees or the CC members of a task passed in the launch intent. The user can
 * open a member's profile and, for assignees, send a reminder. The task must arrive as a
 * serializable extra, since it is read at once to fill the adapter and later for its id in the
 * reminder call.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDTask;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.ItemClickListener;
import unnamed.SingleClickListener;
import unnamed.TaskMemberAdapter;

/**
 * 描述：任务执行人/抄送人列表
 */
public class QDTaskMemberActivity extends QDBaseActivity {
    public ListView listView;
    public TaskMemberAdapter memberAdapter;

    public View countView;
    public Button urgeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        initTitleBar();

        // The contact layout is reused, so its recycler view is hidden and only the list view is
        // shown.
        super.findViewById(R.id.recycler_view).setVisibility(View.GONE);
        listView = super.findViewById(R.id.lv_list);
        countView = super.findViewById(R.id.view_count);
        // The reminder button sits inside the count bar, so hiding countView also hides the
        // button.
        urgeButton = countView.findViewById(R.id.btn_sure);
        urgeButton.setText(R.string.one_touch_reminder);

        // A missing extra reads as false, which shows the CC list without the reminder bar.
        boolean isAssign = getIntent().getBooleanExtra("isAssign", false);
        final QDTask task = (QDTask) getIntent().getSerializableExtra("task");
        memberAdapter = new TaskMemberAdapter(context, task);
        listView.setAdapter(memberAdapter);
        if (isAssign) {
            titleBackText.setText(R.string.str_recipient);
            memberAdapter.setMemberList(task.getAssign());
            countView.setVisibility(View.VISIBLE);
        } else {
            titleBackText.setText(R.string.task_cc1);
            memberAdapter.setMemberList(task.getCc());
            countView.setVisibility(View.GONE);
        }

        urgeButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The loading dialog is hidden in both the success and error callbacks, so it goes
                // away once any reply arrives.
                getWaitingDialog().showLoading();
                QDClient.getInstance().getWorkManager().urgeTask(task.getId(), new QDResultCallBack() {

                    public void onSuccess(Object response) {
                        getWaitingDialog().hideLoading();
                        QDUtil.showToast(context, R.string.reminder_success);
                    }

                    public void onError(String errorInfo) {
                        getWaitingDialog().hideLoading();
                        QDUtil.showToast(context, errorInfo);
                    }
                });
            }
        });


        listView.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the member's id is passed on to the user detail screen.
                QDTask.Bean bean = memberAdapter.getItem(position);

                Intent intent = new Intent(context, QDUserDetailActivity.class);
                intent.putExtra("userId", bean.getId());
                context.startActivity(intent);
            }
        });
    }
}
