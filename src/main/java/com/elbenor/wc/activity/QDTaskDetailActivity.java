/*
 * Shows one task's details: it reads a task id from a deep link or an intent extra, fetches the
 * task from the server and fills a form of rows with the name, creator, deadline, assignees, cc
 * list, sub-task count and attachments. bindTaskData is the single place that turns the shared
 * task field into UI, and it runs after the first load and again whenever an EventBus update for
 * the same task arrives. The activity also offers a group chat for the task, file downloads for
 * attachments, and a creator-only menu to edit, urge, restart or delete, with each server call
 * wrapped in the waiting dialog.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDTask;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDTaskDetailAdapter;
import com.elbenor.wc.view.QDWarnDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.DateUtil;
import unnamed.DeleteTaskEvent;
import org.greenrobot.eventbus.EventBus;
import unnamed.FormRowHolder;
import unnamed.ItemClickListener;
import unnamed.SingleClickListener;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TaskHolder;

/**
 * The views are plain fields filled by initViews, and task stays null until the detail request
 * succeeds.
 */
public class QDTaskDetailActivity extends QDBaseActivity {

    public GridView assignGridView;
    public GridView ccGridView;

    public QDTaskDetailAdapter assignAdapter;
    public QDTaskDetailAdapter ccAdapter;
    public TextView contentText;
    public View creatorView;
    public TextView creatorNameText;
    public View endTimeView;
    public TextView deadlineText;
    public View executorView;
    public TextView executorCountText;
    public View recipientView;
    public TextView ccCountText;
    public View childCountView;
    public TextView childCountText;
    public View addChildView;
    public View attachView;
    public LinearLayout attachContainer;
    public ImageView commentIcon;
    public ImageView completeIcon;
    /**
     * The format strings and weekday names are read once in onCreate and reused on every
     * bindTaskData call.
     */
    public String deadlineFormat;
    public String peopleCountFormat;
    public String childCountFormat;
    public String[] weekdayNames;
    public QDTask task;
    /**
     * Set by loadTaskDetail from the deep link or extra; used for server calls and to match
     * sub-task events by parent id.
     */
    public String taskId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        initTitleBar();
        // initViews must run before anything touches the row fields, because the init helpers it
        // calls assign the row text views such as deadlineText.
        initViews();
        titleBackText.setText(R.string.task_detail);
        deadlineFormat = getResources().getString(R.string.task_deadline_value);
        peopleCountFormat = getResources().getString(R.string.people_count);
        childCountFormat = getResources().getString(R.string.task_child_count);
        weekdayNames = getResources().getStringArray(R.array.day_of_week);
        // Starts the asynchronous fetch; bindTaskData runs only from its success callback, and it
        // uses the adapters created just below.
        loadTaskDetail();

        childCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDTaskTreeActivity.class);
                intent.putExtra("task", task);
                startActivity(intent);
            }
        });
        // Shown here for everyone; bindTaskData hides it again once the task shows the current
        // user is not the creator.
        titleRightText.setText(R.string.str_more);
        titleRightText.setVisibility(View.VISIBLE);
        assignAdapter = new QDTaskDetailAdapter(context);
        ccAdapter = new QDTaskDetailAdapter(context);
        assignGridView.setAdapter(assignAdapter);
        ccGridView.setAdapter(ccAdapter);
        // Registered so onGetTask and onUpdateTask receive events; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(titleRightText);
            }
        });
        commentIcon.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Type 2 is the same target_type that loadTaskGroup sends, so a local group is
                // reused and a server request is made only when none is cached.
                QDGroup group = QDGroupDao.getInstance().getGroupByTargetIdAndType(task.getId(), 2);
                if (group != null) {
                    openGroupChat(group.getId(), group.getName(), group.getIcon());
                } else {
                    loadTaskGroup();
                }
            }
        });

        assignGridView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                QDTask.Bean user = assignAdapter.getItem(position);
                Intent intent = new Intent(context, QDUserDetailActivity.class);
                intent.putExtra("userId", user.getId());
                context.startActivity(intent);
            }
        });

        ccGridView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                QDTask.Bean user = ccAdapter.getItem(position);
                Intent intent = new Intent(context, QDUserDetailActivity.class);
                intent.putExtra("userId", user.getId());
                context.startActivity(intent);
            }
        });

        // executorView is the assignee row, so it opens the member list with isAssign set, while
        // recipientView below opens it without the flag for cc members.
        executorView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, QDTaskMemberActivity.class);
                intent.putExtra("task", task);
                intent.putExtra("isAssign", true);
                startActivity(intent);
            }
        });

        recipientView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, QDTaskMemberActivity.class);
                intent.putExtra("task", task);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep a reference to the finished activity and keep delivering
        // events to it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTask(QDTask task) {
        if (task.getPid().equalsIgnoreCase(taskId)) {
            if (this.task.getChilds() != null) {
                this.task.getChilds().add(task);
            }
            int count = this.task.getChildsCount();
            this.task.setChildsCount(++count);
            updateChildCount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTask(TaskHolder holder) {
        if (holder.getTask().getId().equalsIgnoreCase(task.getId())) {
            task = holder.getTask();
            bindTaskData();
        }
    }

    /**
     * Decides whether the complete button shows and which comment icon goes with it. The creator
     * sees it until the task status is 1. An assignee who is not the creator sees it only while
     * their own status is 0. Everyone else sees it hidden and gets the ic_task_comment1 icon.
     */
    public final void updateCompleteView() {
        boolean isAssignee = false;
        int myStatus = 0;
        // Finds the current user among the assignees and keeps their personal status; the loop
        // stops at the first id match.
        for (QDTask.Bean bean : task.getAssign()) {
            if (bean.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                myStatus = bean.getStatus();
                isAssignee = true;
                break;
            }
        }
        if (task.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            if (task.getStatus() == 1) {
                completeIcon.setVisibility(View.GONE);
                commentIcon.setImageResource(R.mipmap.ic_task_comment1);
            } else {
                completeIcon.setVisibility(View.VISIBLE);
                commentIcon.setImageResource(R.mipmap.ic_task_comment);
                // Copied into a final local so the click listener can capture whether the creator
                // is also an assignee.
                final boolean assignee = isAssignee;
                completeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateTaskStatus(task, assignee);
                    }
                });
            }
        } else if (isAssignee && myStatus == 0) {
            completeIcon.setVisibility(View.VISIBLE);
            commentIcon.setImageResource(R.mipmap.ic_task_comment);
            completeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateTaskStatus(task, true);
                }
            });
        } else {
            completeIcon.setVisibility(View.GONE);
            commentIcon.setImageResource(R.mipmap.ic_task_comment1);
        }
    }

    /**
     * Hides the row when the count is zero; otherwise shows total and completed. Completed counts
     * only children with status 1, e.g. count 3 with one finished child gives
     * format(childCountFormat, 3, 1). If the child list is null, completed stays 0 whatever the
     * count.
     */
    public final void updateChildCount() {
        if (task.getChildsCount() == 0) {
            childCountView.setVisibility(View.GONE);
        } else {
            childCountView.setVisibility(View.VISIBLE);
            int completedCount = 0;
            if (task.getChilds() != null) {
                for (QDTask child : task.getChilds()) {
                    if (child.getStatus() == 1) {
                        completedCount++;
                    }
                }
            }
            // The count comes from getChildsCount rather than the list size, so it stays right
            // even when the child list was never loaded.
            childCountText.setText(String.format(childCountFormat, task.getChildsCount(), completedCount));
        }
    }

    /**
     * Writes every row from the current task, so it can be called again after an update without
     * stale state.
     */
    public final void bindTaskData() {
        if (task.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            titleRightText.setVisibility(View.VISIBLE);
        } else {
            titleRightText.setVisibility(View.GONE);
        }
        contentText.setText(task.getName());
        creatorNameText.setText(task.getCreator().getName());
        // The server time is in seconds and Calendar wants milliseconds, so 1000 seconds becomes
        // 1,000,000 ms.
        long endTime = task.getEndTime() * 1000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTime);
        // Calendar months are zero-based, hence the +1. DAY_OF_WEEK runs from 1 for Sunday to 7,
        // so subtracting 1 indexes weekdayNames from 0 to 6, and that array needs seven entries.
        String deadline = String.format(deadlineFormat, calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1],
                DateUtil.format(endTime, "HH:mm"));
        SpannableString spannable = new SpannableString(deadline);
        // Enlarge the date part, leaving the trailing time at normal size
        spannable.setSpan(new RelativeSizeSpan(1.25f), 0, deadline.length() - 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        deadlineText.setText(spannable);
        executorCountText.setText(String.format(peopleCountFormat, task.getAssign().size()));
        ccCountText.setText(String.format(peopleCountFormat, task.getCc().size()));
        if (task.getAttachs().size() != 0) {
            attachContainer.setVisibility(View.VISIBLE);
            attachView.setVisibility(View.VISIBLE);
            // Old attachment rows are cleared first so a rebind after onUpdateTask does not add
            // duplicates.
            attachContainer.removeAllViews();
            for (QDTask.Bean bean : task.getAttachs()) {
                addAttachView(bean.getName(), bean.getSize(), bean.getUrl());
            }
        } else {
            attachContainer.setVisibility(View.GONE);
            attachView.setVisibility(View.GONE);
        }
        if (task.getAssign() != null && task.getAssign().size() != 0) {
            assignGridView.setVisibility(View.VISIBLE);
            assignAdapter.setList(task.getAssign());
        } else {
            assignGridView.setVisibility(View.GONE);
        }
        if (task.getCc() != null && task.getCc().size() != 0) {
            ccGridView.setVisibility(View.VISIBLE);
            ccAdapter.setList(task.getCc());
        } else {
            ccGridView.setVisibility(View.GONE);
        }
        // These run last because both read fields of the task just bound.
        updateChildCount();
        updateCompleteView();
    }

    /**
     * Asks the server for the task's group chat and opens it on success. Members are the assignees
     * followed by the cc users, with no de-duplication, and the creator goes in as owner instead
     * of as a member.
     */
    public final void loadTaskGroup() {
        Map<String, Object> params = new HashMap<>();
        params.put("target_type", 2);
        params.put("target_id", task.getId());
        params.put("target_name", task.getName());

        List<String> memberIds = new ArrayList<>();
        List<QDTask.Bean> assignees = task.getAssign();
        List<QDTask.Bean> ccs = task.getCc();
        QDTask.Bean creator = task.getCreator();
        for (QDTask.Bean bean : assignees) {
            memberIds.add(bean.getId());
        }
        for (QDTask.Bean bean : ccs) {
            memberIds.add(bean.getId());
        }

        params.put("members", memberIds);
        params.put("owner", creator.getId());
        // The dialog is dismissed in both callbacks, so it never stays up after the request ends.
        getWaitingDialog().showDialog();
        QDClient.getInstance().getGroupManager().getTargetGroup(QDGson.getGson().toJson(params), new QDResultCallBack<QDGroup>() {
            @Override
            public void onSuccess(QDGroup group) {
                getWaitingDialog().dismissDialog();
                openGroupChat(group.getId(), group.getName(), group.getIcon());
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, error);
            }
        });
    }

    public final void loadTaskDetail() {
        // A deep link's id query parameter takes precedence; the taskId extra is used only when no
        // data URI is present.
        Uri uri = getIntent().getData();
        if (uri != null) {
            taskId = uri.getQueryParameter("id");
        } else {
            taskId = getIntent().getStringExtra("taskId");
        }
        // With no id there is nothing to load, so the screen closes at once and no request is
        // made.
        if (TextUtils.isEmpty(taskId)) {
            QDTaskDetailActivity.this.finish();
            return;
        }

        getWaitingDialog().showDialog();
        QDClient.getInstance().getWorkManager().getTaskDetail(taskId, new QDResultCallBack<QDTask>() {
            @Override
            public void onSuccess(QDTask taskDetail) {
                getWaitingDialog().dismissDialog();
                task = taskDetail;
                bindTaskData();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.get_task_detail_error);
                // A failed load also closes the screen, since the rest of the activity depends on
                // task being set.
                QDTaskDetailActivity.this.finish();
            }
        });
    }

    /**
     * Only the icon is clickable, not the whole row. Passing this task's id as taskPId makes the
     * created task a child of this one.
     */
    public final void initAddChildView() {
        FormRowHolder holder = new FormRowHolder(addChildView);
        holder.label.setText(R.string.add_task);
        holder.arrow.setVisibility(View.INVISIBLE);
        holder.icon.setImageResource(R.mipmap.ic_task_attach_add);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDTaskCreateActivity.class);
                intent.putExtra("taskPId", taskId);
                startActivity(intent);
            }
        });
    }

    public final void initAttachView() {
        FormRowHolder holder = new FormRowHolder(attachView);
        holder.label.setText(R.string.task_attach);
    }

    /**
     * The formatted count goes into the row's label, not its value text, so updateChildCount
     * overwrites the label.
     */
    public final void initChildCountView() {
        FormRowHolder holder = new FormRowHolder(childCountView);
        childCountText = holder.label;
        holder.divider.setVisibility(View.VISIBLE);
    }

    public final void initCreatorView() {
        FormRowHolder holder = new FormRowHolder(creatorView);
        holder.label.setText(R.string.task_creator);
        creatorNameText = holder.valueText;
    }

    public final void initDeadlineView() {
        FormRowHolder holder = new FormRowHolder(endTimeView);
        holder.label.setText(R.string.task_deadline);
        deadlineText = holder.valueText;
    }

    /**
     * Despite its name, this configures executorView, the assignee row, and its value text
     * receives the assignee count.
     */
    public final void initRecipientView() {
        FormRowHolder holder = new FormRowHolder(executorView);
        holder.label.setText(R.string.str_recipient);
        holder.divider.setVisibility(View.VISIBLE);
        executorCountText = holder.valueText;
        holder.arrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Configures recipientView, the cc row, whose value text receives the cc count.
     */
    public final void initCcView() {
        FormRowHolder holder = new FormRowHolder(recipientView);
        holder.label.setText(R.string.task_cc1);
        holder.divider.setVisibility(View.VISIBLE);
        ccCountText = holder.valueText;
        holder.arrow.setVisibility(View.INVISIBLE);
    }

    public final void initViews() {
        contentText = findViewById(R.id.tv_content);
        creatorView = findViewById(R.id.view_creator);
        endTimeView = findViewById(R.id.view_end_time);
        executorView = findViewById(R.id.view_executor);
        recipientView = findViewById(R.id.view_recipient);
        childCountView = findViewById(R.id.view_child_count);
        addChildView = findViewById(R.id.view_add_child);
        attachView = findViewById(R.id.view_attach);
        assignGridView = findViewById(R.id.grid_view1);
        ccGridView = findViewById(R.id.grid_view2);
        attachContainer = findViewById(R.id.ll_container);
        commentIcon = findViewById(R.id.iv_comment);
        completeIcon = findViewById(R.id.iv_complete);
        initCreatorView();
        initDeadlineView();
        initRecipientView();
        initCcView();
        initChildCountView();
        initAddChildView();
        initAttachView();
    }

    /**
     * Asks for confirmation, then deletes the task on the server. On success it posts a
     * DeleteTaskEvent carrying the id and the parent id before closing; on failure the screen
     * stays open and the error is shown.
     */
    public final void showDeleteDialog() {
        getWarnDialog().setMessage(R.string.is_del_task);
        getWarnDialog().setCancelVisible(true);
        getWarnDialog().setOnConfirmListener(new QDWarnDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                getWaitingDialog().showDialog();
                QDClient.getInstance().getWorkManager().deleteTask(taskId, new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        getWaitingDialog().dismissDialog();
                        QDUtil.showToast(context, R.string.del_task_success);
                        EventBus.getDefault().post(new DeleteTaskEvent(taskId, task.getPid()));
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        getWaitingDialog().dismissDialog();
                        QDUtil.showToast(context, error);
                    }
                });
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * Opens the group chat screen with the id, name and avatar passed as extras.
     */
    public final void openGroupChat(String groupId, String groupName, String groupIcon) {
        Intent intent = new Intent(context, QDGroupChatActivity.class);
        intent.putExtra("chatId", groupId);
        intent.putExtra("chatName", groupName);
        intent.putExtra("chatAvatar", groupIcon);
        startActivity(intent);
    }

    /**
     * Status 0 gets the layout with edit and urge; any other status gets the layout with restart.
     * Both layouts must contain tv_del, since the delete handler is attached after the branch.
     */
    public final void showPopupMenu(View parent) {
        View view = null;
        if (task.getStatus() == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.view_popup_menu_task, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_popup_menu_task1, null);
        }
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        if (task.getStatus() == 0) {
            TextView editText = view.findViewById(R.id.tv_edit);
            TextView urgeText = view.findViewById(R.id.tv_urge);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QDTaskCreateActivity.class);
                    intent.putExtra("task", task);
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            });

            urgeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWaitingDialog().showDialog();
                    QDClient.getInstance().getWorkManager().urgeTask(taskId, new QDResultCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            getWaitingDialog().dismissDialog();
                            QDUtil.showToast(context, R.string.urge_task_success);
                        }

                        @Override
                        public void onError(String error) {
                            getWaitingDialog().dismissDialog();
                            QDUtil.showToast(context, error);
                        }
                    });
                    // The popup closes at once, while the urge request is still running under the
                    // waiting dialog.
                    popupWindow.dismiss();
                }
            });
        } else {
            TextView restart = view.findViewById(R.id.tv_restart);
            restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateTaskStatus(task, false);
                    popupWindow.dismiss();
                }
            });
        }

        TextView delText = view.findViewById(R.id.tv_del);

        delText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go on to the popup's own views.
                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each item handler calls dismiss, so this undoes the dimming from showAsDropDown
                // whichever way the popup closes.
                setWindowAlpha(1.0f);
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(parent);
        setWindowAlpha(0.8f);
    }

    /**
     * Adds one read-only attachment row with a 10dp margin on the left, top and right and none at
     * the bottom. The delete icon is hidden. A click downloads the file once into the download
     * directory and opens it.
     */
    public final void addAttachView(String name, long size, final String url) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.view_comment_img, null);
        params.setMargins(AppUtil.dpToPx(context, 10), AppUtil.dpToPx(context, 10), AppUtil.dpToPx(context, 10), 0);
        view.setLayoutParams(params);
        TextView nameText = view.findViewById(R.id.tv_name);
        TextView sizeText = view.findViewById(R.id.tv_size);
        nameText.setText(name);
        sizeText.setText(AppUtil.formatFileSize(size));
        View delView = view.findViewById(R.id.iv_del);
        delView.setVisibility(View.GONE);
        attachContainer.addView(view);
        view.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    final String newUrl = AppUtil.toAbsoluteUrl(url);
                    // The local name is the part after the last slash, e.g. a URL ending in
                    // /files/a.pdf saves as a.pdf. Two attachments with the same trailing name
                    // share one local file.
                    int i = newUrl.lastIndexOf("/");
                    String fileName = newUrl;
                    if (i != -1) {
                        fileName = newUrl.substring(i + 1);
                    }

                    final String savePath = AppPaths.DOWNLOAD_DIR + fileName;
                    File file = new File(savePath);
                    // An existing file is opened straight away, so a second click skips the
                    // download.
                    if (!file.exists()) {
                        getWaitingDialog().showDialog();
                        QDClient.getInstance().getFileManager().downloadFile(savePath, newUrl, new QDFileDownLoadCallBack() {
                            @Override
                            public void onDownLoading(int progress) {
                            }

                            @Override
                            public void onDownLoadSuccess(String filePath) {
                                getWaitingDialog().dismissDialog();
                                AppUtil.openFile(context, filePath);
                            }

                            @Override
                            public void onDownLoadFailed(String error) {
                                getWaitingDialog().dismissDialog();
                                QDUtil.showToast(context, R.string.file_download_failed);
                            }
                        });
                    } else {
                        AppUtil.openFile(context, savePath);
                    }
                } else {
                    QDUtil.showToast(context, R.string.file_url_empty);
                }
            }
        });
    }
}
