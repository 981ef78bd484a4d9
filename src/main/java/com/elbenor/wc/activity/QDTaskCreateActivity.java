/*
 * Builds and submits a task form for either creating a new task or editing the one passed in the
 * intent, with executors, CC users, a deadline, a reminder and up to three attachments. onCreate
 * calls initView, which builds each form row and the date/hour/minute picker, and then fills the
 * fields from the edited task when there is one. Contact, reminder and file choices come back
 * through onActivityResult, and the deadline comes back through timeSelectListener. publish
 * uploads local files one at a time through uploadAttachment and uploadHandler, moving each path
 * from localAttachPaths into uploadedAttachs. After the last upload it calls submitTask, which
 * sends a create or update request, posts the result on EventBus and closes the page.
 */
package com.elbenor.wc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDFileModel;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDTask;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDContact;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import unnamed.FormRowHolder;
import unnamed.AppPaths;
import unnamed.AppUtil;
import com.bigkoo.pickerview.view.OptionsPickerView;
import unnamed.SingleClickListener;
import unnamed.TaskHolder;
import unnamed.DateUtil;
import org.greenrobot.eventbus.EventBus;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

/**
 * 任务创建页面
 */
public class QDTaskCreateActivity extends QDBaseActivity implements View.OnClickListener {

    public EditText etContent;
    public View executorView, endTimeView, remindView, recipientView, attachView;
    public LinearLayout attachContainer;
    public TextView executorText; //执行人
    public TextView endTimeText; //截止时间
    public TextView remindText; //提醒时间
    public TextView ccText; //抄送人
    public TextView attachCountText; //附件
    /**
     * Format string that each count row fills with a single number, reused for both the executor
     * and CC rows.
     */
    public String peopleCountFormat;
    public String attachCountFormat;
    /**
     * Kept in step with executorIds: both are filled together in onCreate and replaced together in
     * onActivityResult, so they hold the same people in the same order.
     */
    public List<QDContact> executors; //执行人列表
    public List<QDContact> ccUsers; //抄送人列表
    public OptionsPickerView<String> timePicker;//时间选择器
    /**
     * Parallel to dateLabels: the picker's first column index picks a label there and the matching
     * calendar day here.
     */
    public List<com.haibin.calendarview.Calendar> dateList;
    public List<String> dateLabels;
    /**
     * Files picked on this page that are not yet uploaded; publish drains this list from its head.
     */
    public List<String> localAttachPaths; //本地附件列表
    /**
     * Attachment maps (id, name, url, size) that are already on the server; submitTask serializes
     * this list as the task's attachments.
     */
    public List<Map<String, String>> uploadedAttachs; //已上传的附件
    public String dayFormat;
    public String taskTimeFormat; //截止时间格式化
    /**
     * Deadline in epoch milliseconds; submitTask divides it by 1000 before sending.
     */
    public long endTime; //截止时间
    public String taskPId;
    public QDTask task; //编辑的任务，为空时创建新任务
    /**
     * Indexed by remindIndex, so position 0 means no reminder and position 3 sends 30 minutes.
     */
    public int[] remindMinutes = {-1, 5, 15, 30, 60, 1440}; //提醒时间（分钟），-1：不提醒
    /**
     * Shared index into remindMinutes for the request and into remindItems for the displayed text,
     * so both must list options in the same order.
     */
    public int remindIndex; //提醒索引
    public String[] remindItems; //提醒项
    public List<String> executorIds; //执行人id列表
    public List<String> ccIds; //抄送人id列表
    /**
     * Index of the next local file to upload; the handler decrements it after each success, so it
     * stays at 0 or 1 during a chain.
     */
    public int uploadIndex = 0; // 附件上传索引

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_create);
        initTitleBar();
        // initView must run before the edit-mode block below, because it creates the text views,
        // format strings and remindItems that the block writes to, and it sets the default
        // deadline that the block then overwrites.
        initView();

        titleBackText.setText(R.string.create_task);
        executorIds = new ArrayList<>();
        executors = new ArrayList<>();
        ccIds = new ArrayList<>();
        ccUsers = new ArrayList<>();
        localAttachPaths = new ArrayList<>();
        uploadedAttachs = new ArrayList<>();
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_release);
        // Optional parent id; submitTask sends an empty string for pid when it is absent.
        taskPId = getIntent().getStringExtra("taskPId");
        // A non-null task switches the page into edit mode, and submitTask then calls updateTask
        // instead of createTask.
        task = (QDTask) getIntent().getSerializableExtra("task");
        //任务编辑
        if (task != null) {
            etContent.setText(task.getName());
            etContent.setSelection(etContent.length());
            //执行人
            List<QDTask.Bean> assignList = task.getAssign();
            // Rebuilds both parallel executor lists from the task so the contact picker opens with
            // these people already selected.
            for (QDTask.Bean bean : assignList) {
                executorIds.add(bean.getId());
                QDContact contact = new QDContact();
                contact.setId(bean.getId());
                contact.setName(bean.getName());
                executors.add(contact);
            }
            //抄送人
            List<QDTask.Bean> ccList = task.getCc();
            for (QDTask.Bean bean : ccList) {
                ccIds.add(bean.getId());
                QDContact contact = new QDContact();
                contact.setId(bean.getId());
                contact.setName(bean.getName());
                ccUsers.add(contact);
            }
            executorText.setText(String.format(peopleCountFormat, executorIds.size()));
            ccText.setText(String.format(peopleCountFormat, ccIds.size()));

            //截止时间
            Calendar endTimeCalendar = Calendar.getInstance();
            // The task stores its deadline in seconds, so it is scaled to milliseconds to match
            // endTime.
            endTimeCalendar.setTimeInMillis(task.getEndTime() * 1000L);
            endTime = endTimeCalendar.getTimeInMillis();
            endTimeText.setText(String.format(taskTimeFormat, DateUtil.format(endTime, "MM月dd日 HH:mm")));
            // Maps the first stored reminder minute back to its position in remindMinutes, for
            // example 60 to index 4.
            if (task.getIsRemind() == 0) {
                remindIndex = 0;
            } else {
                List<Integer> remindData = task.getRemindData();
                if (remindData != null && remindData.size() != 0) {
                    int minute = remindData.get(0);
                    // A minute value outside the listed cases leaves remindIndex at its field
                    // default of 0, which shows and sends no reminder.
                    switch (minute) {
                        case 5:
                            remindIndex = 1;
                            break;
                        case 15:
                            remindIndex = 2;
                            break;
                        case 30:
                            remindIndex = 3;
                            break;
                        case 60:
                            remindIndex = 4;
                            break;
                        case 1440:
                            remindIndex = 5;
                            break;
                    }
                }
            }
            // Runs in both branches, so the row always reflects the reminder state that was just
            // derived.
            remindText.setText(remindItems[remindIndex]);

            //附件
            List<QDTask.Bean> attachList = task.getAttachs();
            // Existing attachments go into uploadedAttachs and the container first, so their
            // container positions line up with their list indexes, which the delete handler relies
            // on.
            for (QDTask.Bean bean : attachList) {
                Map<String, String> attachMap = new HashMap<>();
                attachMap.put("id", bean.getId());
                attachMap.put("name", bean.getName());
                attachMap.put("url", bean.getUrl());
                attachMap.put("size", String.valueOf(bean.getSize()));
                uploadedAttachs.add(attachMap);
                addAttachmentView(bean.getName(), bean.getSize(), bean.getUrl(), false);
            }
        }
        // The attachment row has no listener here; initAttachView puts its click handler on the
        // row's icon instead.
        executorView.setOnClickListener(this);
        recipientView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        remindView.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A single handler serves several form rows and dispatches on the clicked view's id.
        switch (v.getId()) {
            case R.id.tv_title_right://发布
                publish();
                break;
            case R.id.view_executor:
            case R.id.view_recipient:
                // The executor and CC rows share this picker; they differ only in which lists they
                // pass and in the request code that onActivityResult matches.
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("selectMode", 1001);
                intent.putExtra("isEmpty", true);
                if (v.getId() == R.id.view_executor) {
                    // The casts hold because onCreate creates these lists as ArrayList instances;
                    // QDContact has to be Parcelable for the second extra.
                    intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) executorIds); //执行人
                    intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) executors);
                    // Request code 123 is answered in onActivityResult by replacing the executor
                    // lists.
                    startActivityForResult(intent, 123);
                } else {
                    intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) ccIds); //抄送人
                    intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) ccUsers);
                    startActivityForResult(intent, 124);
                }
                break;
            case R.id.view_end_time: //截止时间
                long currentTimeMillis;
                // endTime is 0 only when an edited task stored a zero deadline, because
                // initEndTimeView always sets a default; in that case the picker opens at the
                // current time.
                if (endTime == 0) {
                    currentTimeMillis = System.currentTimeMillis();
                    showEndTimePicker(currentTimeMillis);
                } else {
                    currentTimeMillis = endTime;
                    showEndTimePicker(currentTimeMillis);
                }
                break;
            case R.id.view_remind:
                selectRemindTime();
                break;
        }
    }

    /**
     * Checks the task name first, then either starts the upload chain or submits directly. The
     * waiting dialog shown here is dismissed by the upload failure branch or by the submit
     * callbacks.
     */
    public final void publish() {
        if (TextUtils.isEmpty(etContent.getText().toString())) {
            QDUtil.showToast(context, R.string.warn_task_name_empty);
            return;
        }
        //1.判断是否有附件，如果有，先上传附件，再上传数据
        uploadIndex = 0;
        // uploadIndex is reset just above, so a retry after a failed upload starts again at the
        // head of the remaining local files.
        getWaitingDialog().show();
        if (localAttachPaths.size() != 0) {
            // Takes the first local path and advances the index to 1; uploadHandler continues the
            // chain from there.
            String filePath = localAttachPaths.get(uploadIndex++); //获取附件路径
            uploadAttachment(filePath);//上传附件
        } else {
            submitTask();
        }
    }

    /**
     * Builds the request map from the current form state. Executors, CC users and reminder data
     * are JSON strings inside the map, not nested objects.
     */
    public final void submitTask() {
        Map<String, Object> taskMap = new HashMap<>();
        //1.任务pid
        if (TextUtils.isEmpty(taskPId)) {
            // pid is always present, holding an empty string for a top-level task.
            taskMap.put("pid", "");
        } else {
            taskMap.put("pid", taskPId);
        }
        //2.任务名称
        taskMap.put("name", etContent.getText().toString());
        //3.截止日期
        taskMap.put("end_time", endTime / 1000);
        //4.提醒时间
        if (remindIndex == 0) {
            // No remind_data key is sent when the reminder is off.
            taskMap.put("is_remind", 0);
        } else {
            taskMap.put("is_remind", 1);
            List<Integer> remindList = new ArrayList<>(1);
            // Sends a one-element JSON array; for example remindIndex 5 gives "[1440]".
            remindList.add(remindMinutes[remindIndex]);
            String remindData = QDGson.getGson().toJson(remindList);
            taskMap.put("remind_data", remindData);
        }
        //5.执行人
        if (executors.size() != 0) {
            // The assign key is omitted entirely when no executor is chosen.
            List<Map<String, String>> list = new ArrayList<>();
            for (QDContact contact : executors) {
                Map<String, String> map = new HashMap<>();
                map.put("id", contact.getId());
                map.put("name", contact.getName());
                list.add(map);
            }
            String assignData = QDGson.getGson().toJson(list);
            taskMap.put("assign", assignData);
        }
        //6.抄送人
        if (ccUsers.size() != 0) {
            List<Map<String, String>> list = new ArrayList<>();
            for (QDContact contact : ccUsers) {
                Map<String, String> map = new HashMap<>();
                map.put("id", contact.getId());
                map.put("name", contact.getName());
                list.add(map);
            }
            String ccData = QDGson.getGson().toJson(list);
            taskMap.put("cc", ccData);
        }
        //7.附件
        String allData = QDGson.getGson().toJson(uploadedAttachs);
        // attachs is always sent, as "[]" when there are no attachments, so an update can clear
        // the existing ones.
        taskMap.put("attachs", allData);

        // Both outcomes dismiss the dialog that publish opened.
        QDResultCallBack<QDTask> resultCallBack = new QDResultCallBack<QDTask>() {
            @Override
            public void onError(String message) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, message);
            }

            @Override
            public void onSuccess(QDTask data) {
                getWaitingDialog().dismiss();
                // The current user counts as an executor when they are listed, or when there are
                // no executors at all.
                if (executorIds.size() == 0 || executorIds.contains(QDLoginInfo.getInstance().getUserId())) {
                    data.setExecutor(true);
                }
                if (ccIds.contains(QDLoginInfo.getInstance().getUserId())) {
                    data.setCC(true);
                }
                // Edits post the result wrapped in TaskHolder and creates post the bare task, so
                // subscribers can tell the two apart by event type.
                if (task != null) {
                    EventBus.getDefault().post(new TaskHolder(data));
                } else {
                    EventBus.getDefault().post(data);
                }
                finish();
            }
        };
        // The id is added only for updates, which tells the server which task to change.
        if (task != null) { //更新
            taskMap.put("id", task.getId());
            QDClient.getInstance().getWorkManager().updateTask(taskMap, resultCallBack);
        } else { //创建
            QDClient.getInstance().getWorkManager().createTask(taskMap, resultCallBack);
        }
    }

    /**
     * 选择提醒时间
     */
    public final void selectRemindTime() {
        // Passes the deadline as the reminder's reference time and the current index as the
        // preselection; request code 114 brings the chosen index back.
        Intent intent = new Intent(context, QDScheduleRemindActivity.class);
        intent.putExtra("startTime", endTime);
        intent.putExtra("index", remindIndex);
        intent.putExtra("mode", 1);
        startActivityForResult(intent, 114);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing, because every case is inside this RESULT_OK check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 123: //选择执行人
                    // Clears both lists before refilling them, so the returned selection replaces
                    // the old one instead of being merged into it.
                    executorIds.clear();
                    executors.clear();
                    executorIds.addAll(data.getStringArrayListExtra("selectedIdList"));
                    executors.addAll(data.getParcelableArrayListExtra("selectedUserList"));
                    executorText.setText(String.format(peopleCountFormat, executorIds.size()));
                    break;
                case 124: //选择抄送人
                    ccIds.clear();
                    ccUsers.clear();
                    ccIds.addAll(data.getStringArrayListExtra("selectedIdList"));
                    ccUsers.addAll(data.getParcelableArrayListExtra("selectedUserList"));
                    ccText.setText(String.format(peopleCountFormat, ccIds.size()));
                    break;
                case 114: //选择提醒类型
                    if (data == null) {
                        return;
                    }
                    // Falls back to index 1 (5 minutes) when the result has no index extra.
                    remindIndex = data.getIntExtra("index", 1);
                    remindText.setText(remindItems[remindIndex]);
                    break;
                case 104:
                    if (data == null) {
                        return;
                    }
                    String filePath = data.getStringExtra("filePath");
                    // New local files are appended, which keeps them after every uploaded entry in
                    // both the lists and the container.
                    localAttachPaths.add(filePath);//添加本地附件
                    //展示附件
                    File file = new File(filePath);
                    // isLoad is true, so tapping this row opens the local file instead of
                    // downloading it.
                    addAttachmentView(file.getName(), file.length(), filePath, true);
                    break;
            }
        }
    }

    /**
     * 初始化view
     */
    public final void initView() {
        // Looks up the views and loads the resources that the row builders below read; the format
        // strings and remindItems have to be loaded before those builders run.
        etContent = findViewById(R.id.et_content);
        executorView = findViewById(R.id.view_executor);
        endTimeView = findViewById(R.id.view_end_time);
        remindView = findViewById(R.id.view_remind);
        recipientView = findViewById(R.id.view_recipient);
        attachView = findViewById(R.id.view_attach);
        attachContainer = findViewById(R.id.ll_container);

        peopleCountFormat = getResources().getString(R.string.people_count);
        attachCountFormat = getResources().getString(R.string.task_attach_count);
        dayFormat = context.getResources().getString(R.string.schedule_day);
        taskTimeFormat = getResources().getString(R.string.task_time);
        // Display labels for the reminder choices, indexed by remindIndex in the same order as
        // remindMinutes.
        remindItems = getResources().getStringArray(R.array.task_remind_info);
        dateList = new ArrayList<>();
        dateLabels = new ArrayList<>();
        // Each row builder wraps its view in a FormRowHolder and keeps its value text view, which
        // later updates write to.
        initExecutorView();
        initEndTimeView();
        initRemindView();
        initCcView();
        initAttachView();
        initTimePicker();
    }

    /**
     * 执行人
     */
    public final void initExecutorView() {
        // Starts at a count of 0; onCreate or onActivityResult later fill in the real number.
        FormRowHolder formBaseHolder = new FormRowHolder(executorView);
        formBaseHolder.titleText.setText(R.string.task_executor);
        executorText = formBaseHolder.valueText;
        executorText.setText(String.format(peopleCountFormat, 0));
        formBaseHolder.indicatorView.setVisibility(View.VISIBLE);
    }

    /**
     * 截止时间
     */
    public final void initEndTimeView() {
        FormRowHolder formBaseHolder = new FormRowHolder(endTimeView);
        formBaseHolder.titleText.setText(R.string.task_deadline);
        endTimeText = formBaseHolder.valueText;

        // Default deadline is tomorrow at 18:00:00.000; for example any time today gives the next
        // day at 18:00, and edit mode overwrites it.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        endTime = calendar.getTimeInMillis();
        endTimeText.setText(String.format(taskTimeFormat, DateUtil.format(endTime, "MM月dd日 HH:mm")));
        formBaseHolder.indicatorView.setVisibility(View.VISIBLE);
    }

    /**
     * 提醒时间
     */
    public final void initRemindView() {
        FormRowHolder formBaseHolder = new FormRowHolder(remindView);
        formBaseHolder.titleText.setText(R.string.task_remind_time);
        remindText = formBaseHolder.valueText;
        remindText.setText(remindItems[remindIndex]);
        formBaseHolder.indicatorView.setVisibility(View.VISIBLE);
    }

    /**
     * 抄送人
     */
    public final void initCcView() {
        FormRowHolder formBaseHolder = new FormRowHolder(recipientView);
        formBaseHolder.titleText.setText(R.string.task_cc);
        ccText = formBaseHolder.valueText;
        ccText.setText(String.format(peopleCountFormat, 0));
        formBaseHolder.indicatorView.setVisibility(View.VISIBLE);
    }

    /**
     * 附件
     */
    public final void initAttachView() {
        FormRowHolder formBaseHolder = new FormRowHolder(attachView);
        // The title text doubles as the attachment counter, which addAttachmentView and the delete
        // handler update.
        formBaseHolder.titleText.setText(String.format(attachCountFormat, 0));
        formBaseHolder.iconView.setImageResource(R.mipmap.ic_task_attach_add);
        attachCountText = formBaseHolder.titleText;
        formBaseHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps attachments at three, counting existing and newly added ones together,
                // because the check uses the container's child count.
                if (attachContainer.getChildCount() >= 3) {
                    return;
                }
                Intent intent = new Intent(context, QDFilesActivity.class);
                startActivityForResult(intent, 104);
            }
        });
    }

    /**
     * 显示截止时间选择器
     */
    public final void showEndTimePicker(long millis) {
        // Presets the three picker columns from a timestamp: the first column is a date label
        // index, the second an hour and the third a minute step.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(millis);
        // Round up to the next 5-minute step here so that the hour and date roll over too.
        int minuteRest = calendar.get(Calendar.MINUTE) % 5;
        if (minuteRest != 0) {
            calendar.add(Calendar.MINUTE, 5 - minuteRest);
        }
        int option1;
        // Today's entry is labeled with the "today" string instead of a date, so it has to be
        // looked up by that label.
        if (AppUtil.isToday(calendar)) {
            option1 = dateLabels.indexOf(getResources().getString(R.string.str_today));
        } else {
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives indexes
            // 0 to 6 into day_of_week.
            int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            String[] daysOfWeek = context.getResources().getStringArray(R.array.day_of_week);
            String defDate = String.format(dayFormat, month, day, daysOfWeek[week]);
            // Yields -1 when the date falls outside the two years that initDateList generated.
            option1 = dateLabels.indexOf(defDate);
        }
        // The hour of day is passed directly as the second column's index.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // After the rounding above, the minute is a multiple of 5, so its index is minute / 5; for
        // example 12:37 rounds to 12:40 and gives index 8.
        if (minute % 5 != 0) {
            minute = minute / 5 + 1;
        } else {
            minute = minute / 5;
        }
        timePicker.setSelectOptions(option1, hour, minute);
        timePicker.show();
    }

    /**
     * 日期、小时和分钟选择器
     */
    public final void initTimePicker() {
        // dateLabels must be filled before setNPicker below uses it as the first column.
        initDateList();
        OptionsPickerBuilder builder = new OptionsPickerBuilder(context, timeSelectListener);
        builder.setSelectOptions(0);
        builder.setContentTextSize(15);
        builder.setTextColorOut(getResources().getColor(R.color.colorTextNormal));
        builder.setTextColorCenter(getResources().getColor(R.color.colorTextTitle));
        builder.setLineSpacingMultiplier(2.5f);
        builder.setLabels("", getResources().getString(R.string.str_hour), getResources().getString(R.string.str_minute));
        // Hours and minutes wrap around, but dates do not, so the date column stops at the ends of
        // the two generated years.
        builder.setCyclic(false, true, true);
        timePicker = builder.build();
        // The minute column index is multiplied by 5 in timeSelectListener, which means its
        // entries are treated as 5-minute steps.
        timePicker.setNPicker(dateLabels, DateUtil.getHourList(), DateUtil.getMinuteList());
    }

    /**
     * 生成今年和明年的日期列表：今天显示为“今天”，其他显示月、日和星期
     */
    public final void initDateList() {
        // Fills dateList and dateLabels in parallel with every day from January 1 of the current
        // year through December 31 of the next, which gives 730 or 731 entries.
        String[] daysOfWeek = context.getResources().getStringArray(R.array.day_of_week);
        Calendar calendar = Calendar.getInstance();
        int years = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Runs twice, i = 0 for the current year and i = 1 for the next.
        for (int i = 0; i <= 1; i++) {
            int curYear = years + i;
            for (int m = 1; m <= 12; m++) {
                int maxDate = 0;
                switch (m) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 12:
                        maxDate = 31;
                        break;
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                        maxDate = 30;
                        break;
                    case 2:
                        // Gregorian leap-year rule: a year divisible by 4 but not by 100, or
                        // divisible by 400, gets 29 days in February.
                        if (curYear % 4 == 0 && curYear % 100 != 0 || curYear % 400 == 0) {
                            maxDate = 29;
                        } else {
                            maxDate = 28;
                        }
                        break;
                }
                // Each day adds one calendar object and one label at the same index, which keeps
                // the two lists aligned.
                for (int d = 1; d <= maxDate; d++) {
                    com.haibin.calendarview.Calendar calendar1 = new com.haibin.calendarview.Calendar();
                    calendar1.setYear(curYear);
                    calendar1.setMonth(m);
                    calendar1.setDay(d);
                    int positionOfWeek = AppUtil.getWeekDay(calendar1);
                    calendar1.setWeek(positionOfWeek);
                    dateList.add(calendar1);
                    // Only the matching day of the current year gets the "today" label, so
                    // showEndTimePicker finds it by that string.
                    if (curYear == years && month == m && day == d) { //今天
                        dateLabels.add(getResources().getString(R.string.str_today));
                    } else {
                        String defDate = String.format(dayFormat, calendar1.getMonth() + "", calendar1.getDay() + "", daysOfWeek[positionOfWeek]);
                        dateLabels.add(defDate);
                    }
                }
            }
        }
    }

    /**
     * Initialized when the activity object is constructed, so it is already set when
     * initTimePicker passes it to the builder during onCreate.
     */
    public OnOptionsSelectListener timeSelectListener = new OnOptionsSelectListener() {
        @Override
        public void onOptionsSelect(int optionIndex, int item1, int item2, View v) {
            // optionIndex is the date column position, which indexes dateList in parallel with
            // dateLabels.
            com.haibin.calendarview.Calendar calendar = dateList.get(optionIndex);
            // Converts the minute step index to minutes; for example item2 = 7 gives 35.
            int minute = item2 * 5;
            // Appends a two-digit hour and minute, for example hour 9 and 35 minutes give "0935",
            // and it depends on calendar.toString() supplying the yyyyMMdd part of the pattern
            // parsed below.
            String selectedTime = calendar.toString() + (item1 < 10 ? "0" + item1 : item1) + (minute < 10 ? "0" + minute : minute);
            long selectedTimeMillis = DateUtil.parse(selectedTime, "yyyyMMddHHmm");
            // A deadline in the past is rejected with a toast and endTime stays unchanged.
            if (selectedTimeMillis < System.currentTimeMillis()) {
                QDUtil.showToast(context, R.string.warn_deadline_not_less_than_current);
                return;
            }
            endTime = selectedTimeMillis;
            endTimeText.setText(String.format(taskTimeFormat, DateUtil.format(endTime, "MM月dd日 HH:mm")));
        }
    };

    /**
     * 添加附件view
     *
     * @param name   附件名称
     * @param size   附件大小
     * @param url    附件链接或本地路径
     * @param isLoad 是否是本地文件
     */
    public final void addAttachmentView(String name, final long size, final String url, final boolean isLoad) {
        // Adds one attachment row to the container and updates the count. isLoad selects local
        // opening or download-then-open on tap, and the row's delete button removes the matching
        // list entry.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // Inflated with a null parent, so the layout params are set explicitly below with 10dp
        // margins on the left, top and right.
        final View attachmentView = LayoutInflater.from(context).inflate(R.layout.view_comment_img, null);
        layoutParams.setMargins(AppUtil.dpToPx(context, 10), AppUtil.dpToPx(context, 10), AppUtil.dpToPx(context, 10),
                0);
        attachmentView.setLayoutParams(layoutParams);

        TextView tv_name = attachmentView.findViewById(R.id.tv_name);
        TextView tv_size = attachmentView.findViewById(R.id.tv_size);
        tv_name.setText(name);
        String str_size = AppUtil.formatFileSize(size);
        tv_size.setText(str_size);
        //删除
        attachmentView.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because earlier deletions shift the
                // children.
                int index = attachContainer.indexOfChild(attachmentView);
                attachContainer.removeViewAt(index);
                // The container holds uploaded entries first and local ones after, so for example
                // with 2 uploaded and 1 local, child 2 maps to local index 0.
                if(index < uploadedAttachs.size()) {
                    uploadedAttachs.remove(index);
                } else {
                    localAttachPaths.remove(index - uploadedAttachs.size());
                }
                attachCountText.setText(String.format(attachCountFormat, attachContainer.getChildCount()));
                // Hides the container once the last row is removed; addAttachmentView makes it
                // visible again.
                if (attachContainer.getChildCount() == 0) {
                    attachContainer.setVisibility(View.GONE);
                }
            }
        });
        attachContainer.addView(attachmentView);
        attachCountText.setText(String.format(attachCountFormat, attachContainer.getChildCount()));
        attachContainer.setVisibility(View.VISIBLE);

        attachmentView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Local files open in place; remote ones are cached under AppPaths.fileDir and
                // opened from there.
                if (isLoad) {
                    AppUtil.openFile(context, url);
                } else {
                    if (TextUtils.isEmpty(url)) {
                        QDUtil.showToast(context, R.string.file_url_empty);
                        return;
                    }
                    // The cache file is named after the last path segment of the absolute URL, or
                    // after the whole string when it has no slash.
                    String path = AppUtil.toAbsoluteUrl(url);
                    String fileName;
                    int index = path.lastIndexOf("/");
                    if (index != -1) {
                        fileName = path.substring(index + 1);
                    } else {
                        fileName = path;
                    }
                    String savePath = AppPaths.fileDir + fileName;
                    File file = new File(savePath);

                    // An already downloaded file is reused, so a second tap skips the download.
                    if (file.exists()) {
                        AppUtil.openFile(context, savePath);
                    } else {
                        getWaitingDialog().show();
                        //文件不存在，则下载文件
                        QDClient.getInstance().getFileManager().downloadFile(savePath, path, new QDFileDownLoadCallBack() {
                            @Override
                            public void onDownLoading(int progress) {

                            }

                            @Override
                            public void onDownLoadFailed(String message) {
                                getWaitingDialog().dismiss();
                                QDUtil.showToast(context, R.string.file_download_failed);
                            }

                            @Override
                            public void onDownLoadSuccess(String savePath) {
                                getWaitingDialog().dismiss();
                                AppUtil.openFile(context, savePath);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Uploads one file and reports the outcome only through uploadHandler, which decides whether
     * to continue the chain or submit.
     */
    public final void uploadAttachment(final String filePath) {
        File file = new File(filePath);
        Map<String, String> map = new HashMap<>();
        // Upload metadata: the fixed type "app" plus the file's own name.
        map.put("type", "app");
        map.put("name", file.getName());
        QDClient.getInstance().getFileManager().uploadFile(file, map, new QDFileCallBack<QDFileModel>() {
            @Override
            public void onUploading(String gid, int progress) {
            }

            @Override
            public void onUploadFailed(String message) {
                // what = 0 marks a failure, and the handler then ends the chain without
                // submitting.
                uploadHandler.sendEmptyMessage(0);
            }

            @Override
            public void onUploadSuccess(QDFileModel model) {
                //解析出来放到list中
                Map<String, String> map = new HashMap<>();
                map.put("id", model.getGid());
                map.put("name", model.getName());
                map.put("url", model.getUrl());
                map.put("size", String.valueOf(model.getSize()));
                // The new entry is appended before the message is sent, so the handler already
                // sees it in uploadedAttachs.
                uploadedAttachs.add(map);
                uploadHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity, and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    public Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The local list is empty only after the last file was taken and uploaded, so
                // the task is submitted once per successful chain.
                // The file just uploaded is now in uploadedAttachs, so drop it from the local list.
                localAttachPaths.remove(--uploadIndex);
                if (localAttachPaths.size() == uploadIndex) {
                    //附件文件全部上传成功，调用创建或更新任务的请求
                    submitTask();
                } else {
                    // Uploads the new head of the list and advances the index to 1 again, matching
                    // what publish does for the first file.
                    String filePath = localAttachPaths.get(uploadIndex++);
                    uploadAttachment(filePath);
                }
            } else {
                // Stops the chain with the remaining files still in localAttachPaths and the
                // already uploaded ones kept in uploadedAttachs, so publishing again uploads only
                // what is left.
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, R.string.warn_file_upload_failed);
            }
        }
    };
}
