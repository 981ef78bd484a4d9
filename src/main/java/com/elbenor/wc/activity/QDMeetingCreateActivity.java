/*
 * Collects a meeting title, content, start and end time and a set of participants, sends them to
 * the server's create-meeting call and hands the created meeting back to the caller. onCreate
 * builds the empty selection lists and a single time picker, which both time rows reuse;
 * isPickingStart, set just before the picker opens, decides which field the chosen date fills. The
 * contact selector is opened with request code 1000, and its result is turned into id/name/avatar
 * maps in onActivityResult. submit checks every field in a fixed order, stops with a toast at the
 * first failure, and only then makes the network call.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.entity.QDMeetingModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import unnamed.DateUtil;

/**
 * 创建会议页
 */
public class QDMeetingCreateActivity extends QDBaseActivity implements View.OnClickListener {

    /**
     * One picker instance serves both time rows, so the select listener cannot tell the rows apart
     * by itself and relies on isPickingStart.
     */
    public TimePickerView timePicker;
    public EditText titleEdit;
    public EditText contentEdit;
    public TextView startTimeView;
    public TextView endTimeView;
    public TextView memberView;
    /**
     * selectedIdList, selectedContacts and selectedUsers hold the same selection in three forms
     * and are always cleared and refilled together in onActivityResult.
     */
    public List<QDContact> selectedContacts;
    /**
     * Holds only the logged-in user's id, added in onCreate and passed to the selector as
     * "banIdList".
     */
    public List<String> banIdList;
    /**
     * Format string read from resources, filled with the count of selected ids.
     */
    public String selectedUserFormat;
    public boolean isPickingStart;

    /**
     * Epoch milliseconds; 0 means "not chosen yet", which both the end-time row and submit test
     * for.
     */
    public long startTime;
    public long endTime;
    /**
     * Each map has the keys id, name and avatar; the whole list is sent to the server as a JSON
     * string.
     */
    public List<Map<String,String>> selectedUsers;
    public List<String> selectedIdList;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the contact selector (code 1000) with data is applied; a
        // cancelled selection keeps the previous one.
        if(resultCode != RESULT_OK || requestCode != 1000 || null == data) {
            return;
        }
        // Clearing before addAll replaces the selection instead of appending; the selector is
        // handed the current selection when it is reopened.
        selectedIdList.clear();
        selectedContacts.clear();
        selectedUsers.clear();
        // requireNonNull throws if the selector returned without this extra, rather than leaving a
        // partly filled selection.
        selectedIdList.addAll(Objects.requireNonNull(data.getStringArrayListExtra("selectedIdList")));
        selectedContacts.addAll(Objects.requireNonNull(data.<QDContact>getParcelableArrayListExtra("selectedUserList")));
        // The shown count comes from the id list, not from the contact list.
        memberView.setText(String.format(selectedUserFormat, selectedIdList.size()));
        for (QDContact c : selectedContacts) {
            Map<String, String> user = new HashMap<>();
            user.put("id", c.getId());
            user.put("name", c.getName());
            user.put("avatar", c.getIcon());
            selectedUsers.add(user);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_mc_start) {
            submit();
        } else if(id == R.id.ll_mc_member) {
            Intent intent = new Intent(context, QDSelectContactActivity.class);
            intent.putExtra("selectMode", 1001);
            intent.putExtra("limit", 16);
            // The previous selection is passed only when there is one; the casts hold because
            // onCreate creates these lists as ArrayList.
            if(selectedContacts.size() != 0) {
                intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>)selectedIdList);
                intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<QDContact>)selectedContacts);
            }
            intent.putStringArrayListExtra("banIdList", (ArrayList<String>)banIdList);
            startActivityForResult(intent, 1000);
        } else if(id == R.id.ll_mc_start_time) {
            hideKeyboard();
            isPickingStart = true;
            // The start picker always opens at the current time, not at an earlier chosen start.
            timePicker.setDate(Calendar.getInstance());
            timePicker.show();
        } else if(id == R.id.ll_mc_end_time) {
            hideKeyboard();
            // The end picker needs a start time to seed its position, so it refuses to open until
            // one is chosen.
            if(startTime == 0) {
                QDUtil.showToast(context, "请先选择开始时间");
                return;
            }
            isPickingStart = false;
            Calendar calendar = Calendar.getInstance();
            // Opens one minute after the start, e.g. a start of 10:00 shows 10:01; the user can
            // still pick an earlier time, which submit rejects.
            calendar.setTimeInMillis(startTime + 60 * 1000);
            timePicker.setDate(calendar);
            timePicker.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_create);
        initTitleBar();
        initViews();
        titleBackText.setText(R.string.meeting_create);
        // The lists are created here, before any click or result can reach onClick or
        // onActivityResult.
        selectedIdList = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        selectedUsers = new ArrayList<>();
        selectedUserFormat = getResources().getString(R.string.had_selected_user);
        banIdList = new ArrayList<>(1);
        // The logged-in user is banned from selection, so the creator is never added as a
        // participant.
        banIdList.add(QDLoginInfo.getInstance().getUserId());
        initTimePicker();
    }

    // 提交
    public final void submit() {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        // Checks run in order title, content, start, end, ordering, participants; only the first
        // failing one is reported.
        if (TextUtils.isEmpty(title)) {
            QDUtil.showToast(context, "请先填写会议主题");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            QDUtil.showToast(context, "请先填写会议内容");
            return;
        }
        if(startTime == 0) {
            QDUtil.showToast(context, "请先选择会议开始时间");
            return;
        }
        if(endTime == 0) {
            QDUtil.showToast(context, "请先选择会议结束时间");
            return;
        }
        // Equal times are rejected as well, so a meeting must last at least one selectable step.
        if(endTime <= startTime) {
            QDUtil.showToast(context, "会议结束时间必须大于开始时间");
            return;
        }
        if (selectedUsers.size() == 0) {
            QDUtil.showToast(context, "请先选择参会者");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("content", content);
        // The server gets seconds, so milliseconds are truncated: 1234567890123 becomes
        // "1234567890".
        params.put("start_time", String.valueOf(startTime / 1000L));
        params.put("end_time", String.valueOf(endTime / 1000L));
        // Sent as one JSON array string of the id/name/avatar maps.
        params.put("users", QDGson.getGson().toJson(selectedUsers));
        // The waiting dialog is hidden again in both callbacks.
        getWaitingDialog().showWaiting();
        QDClient.getInstance().getSelfManager().createMeeting(params, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String bean) {
                getWaitingDialog().hideWaiting();
                // The reply is parsed into a meeting model and returned under "meetingModel" with
                // RESULT_OK, which the meeting list reads.
                QDMeetingModel meetingModel = QDGson.getGson().fromJson(bean, QDMeetingModel.class);
                Intent intent = new Intent();
                intent.putExtra("meetingModel", meetingModel);
                setResult(RESULT_OK, intent);
                finish();
            }
            @Override
            public void onError(String error) {
                getWaitingDialog().hideWaiting();
                // On failure the screen stays open with all inputs kept, so the user can submit
                // again.
                QDUtil.showToast(context, "创建会议失败: " + error);
            }
        });
    }

    /**
     * 设置时间选择器
     */
    public final void initTimePicker() {
        TimePickerBuilder builder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Fills the display text and the millisecond value together, so the shown time and
                // the submitted time stay in step.
                if(isPickingStart) {
                    startTimeView.setText(DateUtil.format(date, "yyyy-MM-dd HH:mm"));
                    startTime = date.getTime();
                } else {
                    endTimeView.setText(DateUtil.format(date, "yyyy-MM-dd HH:mm"));
                    endTime = date.getTime();
                }
            }
        });
        // Shows year, month, day, hour and minute wheels and hides seconds, matching the
        // "yyyy-MM-dd HH:mm" display.
        builder.setType(new boolean[]{true, true, true, true, true, false});
        builder.setCancelText(getResources().getString(R.string.str_cancel));//取消按钮文字
        builder.setSubmitText(getResources().getString(R.string.str_sure));//确认按钮文字
        builder.setSubmitColor(getResources().getColor(R.color.colorTextNormal));
        builder.setContentTextSize(15);
        builder.setCancelColor(getResources().getColor(R.color.colorTextNormal));
        builder.setTitleColor(getResources().getColor(R.color.colorTextTitle));
        builder.setLineSpacing(2.5f);
        // Six labels match the six columns; the last is empty for the hidden seconds column.
        builder.setLabels(getResources().getString(R.string.str_year), getResources().getString(R.string.str_month),
                getResources().getString(R.string.str_day), getResources().getString(R.string.str_hour),
                getResources().getString(R.string.str_minute), "");
        // Wheels wrap around at their ends.
        builder.setCyclic(true);
        timePicker = builder.build();
    }

    /**
     * Binds the views and routes the four clickable areas to onClick; it must run after
     * setContentView, or findViewById would not find these ids.
     */
    public final void initViews() {
        titleEdit = findViewById(R.id.et_mc_title);
        contentEdit = findViewById(R.id.et_mc_content);
        startTimeView = findViewById(R.id.tv_mc_start_time);
        endTimeView = findViewById(R.id.tv_mc_end_time);
        memberView = findViewById(R.id.tv_mc_member);
        findViewById(R.id.btn_mc_start).setOnClickListener(this);
        findViewById(R.id.ll_mc_member).setOnClickListener(this);
        findViewById(R.id.ll_mc_start_time).setOnClickListener(this);
        findViewById(R.id.ll_mc_end_time).setOnClickListener(this);
    }
}
