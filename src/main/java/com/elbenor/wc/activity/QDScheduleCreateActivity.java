/*
 * Builds the form for creating a schedule, or for editing one when a QDSchedule arrives in the
 * "schedule" intent extra, and sends the result to the work manager. initViews seeds beginTime,
 * endTime and the reminder and repeat indexes from that schedule or from computeDefaultStartTime,
 * then builds each form row; the full-day switch listener later recomputes the times and swaps the
 * reminder label array. Start and end times come from one shared wheel picker whose day wheel is
 * backed by the parallel calendars and dayLabels lists from initDayList, with pickingStart telling
 * pickerListener which time to set. Reminder, repeat, recipient and description values come back
 * through onActivityResult under request codes 114 to 117, and submit turns every field into a
 * request body with times in seconds.
 */
package com.elbenor.wc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDSchedule;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AppUtil;
import unnamed.DateUtil;
import unnamed.FormRowHolder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

/**
 * 创建日程
 */
public class QDScheduleCreateActivity extends QDBaseActivity implements View.OnClickListener {
    public EditText contentEdit;

    public View fullDayView;
    public View startTimeView;
    public View endTimeView;
    public View remindView;
    public View repeatView;
    public View publicView;
    public View confirmView;
    public View recipientView;
    public View descView;

    public TextView startTimeText;
    public TextView endTimeText;
    public TextView remindText;
    public TextView repeatText;
    public TextView recipientText;
    public TextView descText;

    public Switch fullDaySwitch;
    public Switch publicSwitch;
    public Switch confirmSwitch;
    /**
     * Last default start from computeDefaultStartTime, in milliseconds.
     */
    public long storedDefaultStart;
    /**
     * Reminder offsets in minutes for timed schedules, indexed by remindIndex in step with the
     * remind_info labels; index 0 means no reminder, so submit sends is_remind 0 and the -1 entry
     * never reaches the body.
     */
    public int[] remindMinutes = { -1, 0, 5, 15, 30, 60, 1440 };
    /**
     * Replaced by 1 in initViews before any row is drawn.
     */
    public int remindIndex = 0;
    public int repeatIndex = 0;

    /**
     * Full-day reminder offsets in minutes, indexed by fullDayRemindIndex in step with the
     * remind_full_day_info labels; index 0 again means no reminder. Example: index 2 sends
     * remind_data [2880].
     */
    public int[] fullDayRemindMinutes = { -1, 1440, 2880, 10080 };
    public int fullDayRemindIndex = 0;

    /**
     * Index 0 is never sent, because submit marks is_repeat 0 when repeatIndex is 0.
     */
    public String[] repeatTypes = { "", "D", "W", "M" }; // D -> 天，W -> 周，M -> 月
    /**
     * Start and end in epoch milliseconds; the schedule fields are seconds, so initViews
     * multiplies by 1000 and submit divides by 1000.
     */
    public long beginTime;
    public long endTime;
    /**
     * Repeat end in milliseconds as returned by the repeat picker; it stays 0 until that picker
     * returns a result.
     */
    public long repeatEndTime;
    /**
     * calendars and dayLabels are filled together in initDayList, so one index names the same day
     * in both, and the picker's first wheel index is used directly as an index into calendars.
     */
    public List<Calendar> calendars;
    public List<String> dayLabels;

    public QDSchedule schedule; // used for update. if not null, update, otherwise, create

    /**
     * Recipient ids and contacts are kept in step: both are seeded from the schedule's recv list
     * when editing and are replaced together by the contact picker result. When they are empty,
     * submit falls back to the logged-in user alone.
     */
    public List<String> selectedIds;
    public List<QDContact> selectedContacts;

    public String[] remindLabels;
    public String[] repeatLabels;

    /**
     * One picker instance serves both start and end; showTimePicker reloads its wheels each time,
     * and pickingStart tells pickerListener which value the selection updates.
     */
    public OptionsPickerView<String> timePicker;
    public boolean pickingStart;
    public String dayFormat; // 日的format

    public String groupId; // 群组id，如果不为空，则说明在群组中创建的日程
    /**
     * Description text, empty until set from the edited schedule or from the description editor;
     * submit sends it only when it is non-empty.
     */
    public String intro = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_create);
        initTitleBar();
        // initViews runs before calendars and dayLabels are created. This works because the only
        // listener it can fire, the full-day one while editing, takes the schedule branch, which
        // does not read them.
        initViews();
        groupId = getIntent().getStringExtra("groupId");
        titleBackText.setText(R.string.create_schedule);
        titleRightText.setText(R.string.str_submit);
        titleRightText.setVisibility(View.VISIBLE);

        // The repeat row is hidden, so openRepeatPicker is not reachable from the screen and
        // repeatIndex keeps whatever initViews set.
        repeatView.setVisibility(View.GONE);

        calendars = new ArrayList<>();
        dayLabels = new ArrayList<>();

        // Read before initDayList, which uses it to build every day label except today's.
        dayFormat = context.getResources().getString(R.string.schedule_day);

        // The day list must exist before the picker is shown, since showTimePicker and
        // pickerListener index into it.
        initDayList();
        initTimePicker();
    }

    public final void initViews() {
        contentEdit = findViewById(R.id.et_content);

        fullDayView = findViewById(R.id.view_full_day);
        startTimeView = findViewById(R.id.view_start_time);
        endTimeView = findViewById(R.id.view_end_time);
        remindView = findViewById(R.id.view_remind);
        repeatView = findViewById(R.id.view_repeat);
        publicView = findViewById(R.id.view_public);
        confirmView = findViewById(R.id.view_confirm);
        recipientView = findViewById(R.id.view_recipient);
        descView = findViewById(R.id.view_desc);
        // The public row is hidden, but initPublicRow still creates publicSwitch and submit sends
        // its state as is_public.
        publicView.setVisibility(View.GONE);

        // A non-null schedule puts the whole screen into edit mode; submit then calls
        // updateSchedule with its id.
        schedule = (QDSchedule) getIntent().getSerializableExtra("schedule");

        // Defaults for a new schedule: reminder at index 1 in both label sets, and no repeat.
        remindIndex = 1;
        repeatIndex = 0;
        fullDayRemindIndex = 1;

        remindLabels = getResources().getStringArray(R.array.remind_info);
        repeatLabels = getResources().getStringArray(R.array.repeat_info);

        if (schedule == null) {
            // 如果是新建日程的话，需要默认设置好startTime和endTime
            storedDefaultStart = computeDefaultStartTime();
            beginTime = storedDefaultStart;
            // A new schedule defaults to a one-hour slot, e.g. 15:00 to 16:00.
            endTime = beginTime + 60 * 60 * 1000L;
        } else {
            // The 1000L factor makes the product a long, so the seconds value scales to
            // milliseconds without int overflow.
            beginTime = schedule.getBeginTime() * 1000L;
            endTime = schedule.getEndTime() * 1000L;
            if (schedule.getIsRemind() == 0) {
                remindIndex = 0;
                fullDayRemindIndex = 0;
            } else {
                // Only the first remind value is read. Offsets 0 to 1440 map to remindIndex
                // through the remindMinutes table, and 2880 and 10080 map to fullDayRemindIndex.
                // 1440 leaves fullDayRemindIndex at its default 1, which is also 1440 in the
                // full-day table, and any unmatched value keeps both defaults.
                List<Integer> remindList = schedule.getRemindData();
                if (remindList != null && remindList.size() != 0) {
                    int dataItem = remindList.get(0);
                    switch (dataItem) {
                        case 0:
                            remindIndex = 1;
                            break;
                        case 5:
                            remindIndex = 2;
                            break;
                        case 15:
                            remindIndex = 3;
                            break;
                        case 30:
                            remindIndex = 4;
                            break;
                        case 60:
                            remindIndex = 5;
                            break;
                        case 1440:
                            remindIndex = 6;
                            break;
                        case 2880:
                            fullDayRemindIndex = 2;
                            break;
                        case 10080:
                            fullDayRemindIndex = 3;
                            break;
                    }
                }
            }

            if (schedule.getIsRepeat() == 0) {
                repeatIndex = 0;
            } else {
                // An unrecognised repeat type leaves repeatIndex at 0.
                String repeatType = schedule.getRepeatType();
                if (repeatType.equalsIgnoreCase("D")) {
                    repeatIndex = 1;
                } else if (repeatType.equalsIgnoreCase("W")) {
                    repeatIndex = 2;
                } else if (repeatType.equalsIgnoreCase("M")) {
                    repeatIndex = 3;
                }
            }
        }

        // Rows are built before any switch is set below, because the full-day listener writes to
        // remindText, startTimeText and endTimeText, which these calls assign.
        initFullDayRow();
        initStartTimeRow();
        initEndTimeRow();
        initRemindRow();
        initRepeatRow();
        initPublicRow();
        initConfirmRow();
        initRecipientRow();
        initDescRow();

        if (schedule != null) {
            contentEdit.setText(schedule.getName());
            contentEdit.setSelection(contentEdit.length());

            // section more
            if (schedule.getIsFullday() == 0) {
                // Switch listeners fire only when the checked state changes. setChecked(true) here
                // therefore runs the full-day listener, which moves beginTime to that day's
                // midnight and endTime to one second before the next midnight and relabels both
                // rows. setChecked(false) on an unchecked switch does nothing.
                fullDaySwitch.setChecked(false);
            } else {
                fullDaySwitch.setChecked(true);
            }

            if (schedule.getIsPublic() == 0) {
                publicSwitch.setChecked(false);
            } else {
                publicSwitch.setChecked(true);
            }

            if (schedule.getIsConfirm() == 0) {
                confirmSwitch.setChecked(false);
            } else {
                confirmSwitch.setChecked(true);
            }

            // When the intro is empty, the row keeps the enter_desc hint set by initDescRow.
            if (!TextUtils.isEmpty(schedule.getIntro())) {
                intro = schedule.getIntro();
                descText.setText(intro);
            }

            // section prepare data
            if (schedule.getRecv() != null && schedule.getRecv().size() != 0) {
                // Contacts are rebuilt from the recv beans with only id and name, which is what
                // submit reads and what is passed to the contact picker for preselection.
                selectedIds = new ArrayList<>();
                selectedContacts = new ArrayList<>();
                for (QDSchedule.Bean bean : schedule.getRecv()) {
                    QDContact contact = new QDContact();
                    contact.setId(bean.getId());
                    contact.setName(bean.getName());
                    selectedIds.add(bean.getId());
                    selectedContacts.add(contact);
                }

                String format = context.getResources().getString(R.string.had_selected_user);
                recipientText.setText(String.format(format, "" + selectedIds.size()));
            }
        }

        // titleRightText belongs to the title bar but shares this onClick with the form rows.
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        remindView.setOnClickListener(this);
        repeatView.setOnClickListener(this);
        recipientView.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        descView.setOnClickListener(this);
    }

    /**
     * Opens the description editor with the current intro; the edited text returns under request
     * code 117.
     */
    public final void openDescEditor() {
        Intent intent = new Intent(context, QDScheduleDescActivity.class);
        intent.putExtra("content", intro);
        startActivityForResult(intent, 117);
    }

    /**
     * Sends the start time and the reminder index for the current mode, full-day or timed; the
     * choice returns under request code 114 and is stored in that mode's index.
     */
    public final void openRemindPicker() {
        Intent intent = new Intent(context, QDScheduleRemindActivity.class);
        intent.putExtra("startTime", beginTime);
        if (fullDaySwitch.isChecked()) {
            intent.putExtra("index", fullDayRemindIndex);
        } else {
            intent.putExtra("index", remindIndex);
        }
        intent.putExtra("isFullDay", fullDaySwitch.isChecked());
        intent.putExtra("mode", 0);
        startActivityForResult(intent, 114);
    }

    /**
     * Passes endTime and the current repeatIndex; the picked index and repeat end time return
     * under request code 115.
     */
    public final void openRepeatPicker() {
        Intent intent = new Intent(context, QDScheduleRepeatActivity.class);
        intent.putExtra("endTime", endTime);
        intent.putExtra("index", repeatIndex);
        startActivityForResult(intent, 115);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 114:
                    if (data == null) {
                        return;
                    }
                    if (fullDaySwitch.isChecked()) {
                        // The index is stored for whichever mode is active now, and the full-day
                        // listener has already swapped remindLabels to that mode's array, so the
                        // label and index stay aligned. A missing index falls back to 1.
                        fullDayRemindIndex = data.getIntExtra("index", 1);
                        remindText.setText(remindLabels[fullDayRemindIndex]);
                    } else {
                        remindIndex = data.getIntExtra("index", 1);
                        remindText.setText(remindLabels[remindIndex]);
                    }
                    break;
                case 115:
                    if (data == null) {
                        return;
                    }
                    repeatIndex = data.getIntExtra("index", 0);
                    repeatText.setText(repeatLabels[repeatIndex]);
                    // Kept in milliseconds; submit divides it by 1000.
                    repeatEndTime = data.getLongExtra("repeatEndTime", 0);
                    break;
                case 116:
                    // Both lists are replaced together. If the picker returns none, the row goes
                    // back to the select_recipient hint and submit falls back to the current user.
                    selectedIds = data.getStringArrayListExtra("selectedIdList");
                    selectedContacts = data.getParcelableArrayListExtra("selectedUserList");
                    if (selectedIds != null && selectedIds.size() != 0) {
                        String format = context.getResources().getString(R.string.had_selected_user);
                        recipientText.setText(String.format(format, "" + selectedIds.size()));
                    } else {
                        recipientText.setText(R.string.select_recipient);
                    }
                    break;
                case 117:
                    if (data == null) {
                        return;
                    }
                    // An empty intro restores the hint and is left out of the request body.
                    intro = data.getStringExtra("content");
                    if (TextUtils.isEmpty(intro)) {
                        descText.setText(R.string.enter_desc);
                    } else {
                        descText.setText(intro);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();

        switch (v.getId()) {
            case R.id.view_start_time:
                // pickingStart must be set before the picker opens, because the shared
                // pickerListener reads it when a selection is confirmed.
                pickingStart = true;
                showTimePicker(beginTime);
                break;

            case R.id.view_end_time:
                pickingStart = false;
                showTimePicker(endTime);
                break;

            case R.id.view_remind:
                openRemindPicker();
                break;

            case R.id.view_repeat:
                openRepeatPicker();
                break;

            case R.id.view_desc:
                openDescEditor();
                break;

            case R.id.tv_title_right:
                submit();
                break;

            case R.id.view_recipient:
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("selectMode", 1001);
                // Both lists are ArrayList or null here, since every assignment comes from new
                // ArrayList or from the intent's ArrayList getters, so the casts hold.
                intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIds);
                intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) selectedContacts);
                intent.putExtra("isEmpty", true);
                // groupId is passed on as received and may be null.
                intent.putExtra("groupId", groupId);
                startActivityForResult(intent, 116);
                break;
        }
    }

    public final void submit() {
        String name = contentEdit.getText().toString();
        // An empty name returns before the loading dialog opens, so no dialog is left showing.
        if (TextUtils.isEmpty(name)) {
            QDUtil.showToast(context, R.string.warn_schedule_name_empty);
            return;
        }

        // Both callback branches hide this dialog.
        getWaitingDialog().showLoading();

        Map<String, Object> body = new HashMap<>();

        List<Map<String, String>> list = new ArrayList<>();
        // With no recipients picked, the current user is the only recipient.
        if (selectedContacts == null || selectedContacts.size() == 0) {
            Map<String, String> map = new HashMap<>();

            map.put("id", QDLoginInfo.getInstance().getUserId());
            map.put("name", QDLoginInfo.getInstance().getUserName());
            list.add(map);
        } else {
            for (QDContact contact : selectedContacts) {
                Map<String, String> map = new HashMap<>();
                map.put("id", contact.getId());
                map.put("name", contact.getName());
                list.add(map);
            }
        }

        // recv is sent as a JSON string inside the body, not as a nested list; a single contact
        // becomes a one-element JSON array holding an object with id and name.
        String json = QDGson.getGson().toJson(list);

        body.put("recv", json);
        body.put("name", name);
        body.put("begin_time", (beginTime / 1000)); // 10位时间戳，以秒为单位
        body.put("end_time", (endTime / 1000));
        body.put("create_uid", QDLoginInfo.getInstance().getUserId());
        body.put("create_uname", QDLoginInfo.getInstance().getUserName());
        if (!TextUtils.isEmpty(groupId)) {
            body.put("group_id", groupId); // 在群组中创建日程
        }

        // section more
        if (fullDaySwitch.isChecked()) {
            body.put("is_fullday", 1); // 全天日程
        } else {
            body.put("is_fullday", 0);
        }

        if (publicSwitch.isChecked()) {
            body.put("is_public", 1); // 公开日程
        } else {
            body.put("is_public", 0);
        }

        if (confirmSwitch.isChecked()) {
            body.put("is_confirm", 1); // 需要确认参加
        } else {
            body.put("is_confirm", 0);
        }

        // section remind
        if (fullDaySwitch.isChecked()) {
            // 说明是全天日程
            if (fullDayRemindIndex == 0) {
                body.put("is_remind", 0);
            } else {
                body.put("is_remind", 1);
                List<Integer> remindList = new ArrayList<>(1);
                remindList.add(fullDayRemindMinutes[fullDayRemindIndex]);
                String remindJson = QDGson.getGson().toJson(remindList);
                body.put("remind_data", remindJson);
            }
        } else {
            if (remindIndex == 0) {
                body.put("is_remind", 0);
            } else {
                body.put("is_remind", 1);
                List<Integer> remindList = new ArrayList<>(1);
                remindList.add(remindMinutes[remindIndex]);
                String remindJson = QDGson.getGson().toJson(remindList);
                body.put("remind_data", remindJson);
            }
        }

        // section repeat
        if (repeatIndex == 0) {
            body.put("is_repeat", 0);
        } else {
            body.put("is_repeat", 1);
            body.put("repeat_type", repeatTypes[repeatIndex]);
            body.put("repeat_end_type", 1);
            body.put("repeat_end_value", (repeatEndTime / 1000));
        }

        if (!TextUtils.isEmpty(intro)) {
            body.put("intro", intro);
        }

        // On success the saved schedule goes back to the caller in the result intent and the
        // screen closes. On error the message is shown and the form stays open for another try.
        QDResultCallBack<QDSchedule> callBack = new QDResultCallBack<QDSchedule>() {
            @Override
            public void onSuccess(QDSchedule result) {
                getWaitingDialog().hideLoading();
                if (schedule != null) {
                    // 修改
                    QDUtil.showToast(context, R.string.update_schedule_success);
                } else {
                    // 创建
                    QDUtil.showToast(context, R.string.create_schedule_success);
                }

                Intent intent = new Intent();
                intent.putExtra("schedule", result);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, error);
            }
        };

        // Create and update share one body; update only adds the schedule id.
        if (schedule == null) {
            QDClient.getInstance().getWorkManager().createSchedule(body, callBack);
        } else {
            body.put("id", schedule.getId());
            QDClient.getInstance().getWorkManager().updateSchedule(body, callBack);
        }
    }

    /**
     * Handles a confirmed wheel selection. opt1 indexes calendars, opt2 is the hour and opt3 a
     * five-minute step; the last two are ignored in full-day mode, where only the day wheel is
     * loaded.
     */
    public OnOptionsSelectListener pickerListener = new OnOptionsSelectListener() {
        @Override
        public void onOptionsSelect(int opt1, int opt2, int opt3, View v) {
            Calendar calendar = calendars.get(opt1);
            // dayText is parsed below with the yyyyMMdd pattern, so the code relies on
            // Calendar.toString producing that form.
            String dayText = calendar.toString();

            String finalText;
            if (fullDaySwitch.isChecked()) {
                finalText = dayText;
            } else {
                // Example: opt2 9 and opt3 6 give hour 9 and minute 30, appended as 0930 so the
                // text parses as yyyyMMddHHmm.
                int hour = opt2;
                int minute = opt3 * 5;
                finalText = dayText + (hour < 10 ? "0" + hour : hour) + (minute < 10 ? "0" + minute : minute);
            }

            if (pickingStart) {
                // 开始时间，这里要考虑到全天和非全天的情况
                if (fullDaySwitch.isChecked()) {
                    // Full-day starts are compared by date only, so any day from today on is
                    // accepted even though today's midnight has already passed.
                    long pickTime = DateUtil.parseTime(finalText, "yyyyMMdd");
                    // Today is found through its own label, because initDayList gives today
                    // str_today instead of the formatted date.
                    int todayIndex = dayLabels.indexOf(getResources().getString(R.string.str_today));
                    Calendar todayData = calendars.get(todayIndex);
                    long today = DateUtil.parseTime(todayData.toString(), "yyyyMMdd");
                    if (pickTime < today) {
                        QDUtil.showToast(context, R.string.start_time_not_less_than_now);
                        return;
                    }

                    // Picking a new start always moves endTime too, discarding any end chosen
                    // earlier.
                    beginTime = pickTime;
                    endTime = (beginTime + 172799000L);
                    startTimeText.setText(DateUtil.formatTime(beginTime, "MM月dd日"));
                    endTimeText.setText(DateUtil.formatTime(endTime, "MM月dd日"));
                } else {
                    long pickTime = DateUtil.parseTime(finalText, "yyyyMMddHHmm");
                    // A timed start must lie in the future, measured by the clock at confirm time.
                    if (pickTime < System.currentTimeMillis()) {
                        QDUtil.showToast(context, R.string.start_time_not_less_than_now);
                        return;
                    }

                    beginTime = pickTime;
                    // The end resets to one hour after the new start, matching the default slot.
                    endTime = (beginTime + 60 * 60 * 1000L);
                    startTimeText.setText(DateUtil.formatTime(beginTime, "MM月dd日 HH:mm"));
                    endTimeText.setText(DateUtil.formatTime(endTime, "MM月dd日 HH:mm"));
                }
            } else {
                // 结束时间
                long pickTime;
                if (fullDaySwitch.isChecked()) {
                    pickTime = DateUtil.parseTime(finalText, "yyyyMMdd");
                } else {
                    pickTime = DateUtil.parseTime(finalText, "yyyyMMddHHmm");
                }

                // A timed end must be strictly after beginTime. For a full-day schedule both values
                // are midnights, so the start date itself may be chosen as the end, but no earlier
                // day.
                if (fullDaySwitch.isChecked() ? pickTime < beginTime : pickTime <= beginTime) {
                    QDUtil.showToast(context, R.string.end_time_not_less_than_start_time);
                    return;
                }

                // A full-day end is stored as the last second of the picked day: midnight plus
                // 86400000 ms minus 1000 ms, so 00:00 of that day becomes 23:59:59.
                if (fullDaySwitch.isChecked()) {
                    endTime = (pickTime + 86400000L - 1000L);
                    endTimeText.setText(DateUtil.formatTime(endTime, "MM月dd日"));
                } else {
                    endTime = pickTime;
                    endTimeText.setText(DateUtil.formatTime(endTime, "MM月dd日 HH:mm"));
                }
            }
        }
    };

    /**
     * Fills calendars and dayLabels with every day of the current year and the next, starting on
     * the first of January, so days already past are included. Today's label is str_today and
     * every other label comes from dayFormat with month, day and weekday name.
     */
    public final void initDayList() {
        int count = 2;
        String[] weekArrays = context.getResources().getStringArray(R.array.day_of_week);

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        int currentYear = calendar.get(java.util.Calendar.YEAR);
        int currentMonth = calendar.get(java.util.Calendar.MONTH) + 1;
        int currentDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);

        for (int i = currentYear; i <= currentYear + count - 1; i++) {
            for (int j = 1; j <= 12; j++) {
                int days = 0;
                // Month lengths are computed here; February gets 29 days in years divisible by 4,
                // except centuries that are not divisible by 400.
                if (j == 1 || j == 3 || j == 5 || j == 7 || j == 8 || j == 10 || j == 12) {
                    days = 31;
                } else if (j == 4 || j == 6 || j == 9 || j == 11) {
                    days = 30;
                } else {
                    // 2月份
                    if ((i % 4 == 0 && i % 100 != 0) || (i % 400 == 0)) {
                        days = 29;
                    } else {
                        days = 28;
                    }
                }

                for (int k = 1; k <= days; k++) {
                    Calendar bean = new Calendar();
                    bean.setYear(i);
                    bean.setMonth(j);
                    bean.setDay(k);
                    // The week value indexes weekArrays for the label below, so it must fall
                    // within that array.
                    bean.setWeek(AppUtil.getWeekDay(bean));
                    calendars.add(bean);

                    if (currentYear == i && currentMonth == j && currentDay == k) {
                        dayLabels.add(getResources().getString(R.string.str_today));
                    } else {
                        dayLabels.add(String.format(dayFormat, "" + bean.getMonth(), "" + bean.getDay(),
                                weekArrays[bean.getWeek()]));
                    }
                }
            }
        }
    }

    public final void initTimePicker() {
        // The wheels are configured once here; showTimePicker supplies their data later through
        // setNPicker.
        OptionsPickerBuilder builder = new OptionsPickerBuilder(context, pickerListener);
        builder.setSelectOptions(0);
        builder.setContentTextSize(15);
        builder.setTextColorOut((getResources().getColor(R.color.colorTextNormal)));
        builder.setTextColorCenter((getResources().getColor(R.color.colorTextTitle)));
        builder.setLineSpacingMultiplier(2.5f);
        builder.setLabels("", getResources().getString(R.string.str_hour), getResources().getString(R.string.str_minute));
        // The day wheel stops at its ends, while the hour and minute wheels wrap around.
        builder.setCyclic(false, true, true);
        builder.isRestoreItem(true);
        timePicker = builder.build();
    }

    /**
     * Positions the shared picker on the given time and shows it, with only a day wheel in
     * full-day mode or day, hour and minute wheels otherwise.
     */
    public final void showTimePicker(long time) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(time);
        // Round up to the next 5-minute step here so that the hour and date roll over too.
        int minuteRest = calendar.get(java.util.Calendar.MINUTE) % 5;
        if (minuteRest != 0) {
            calendar.add(java.util.Calendar.MINUTE, 5 - minuteRest);
        }

        int indexDay;
        // Today must be looked up by the str_today label, because initDayList stored that text for
        // today rather than the formatted date.
        if (AppUtil.isToday(calendar)) {
            indexDay = dayLabels.indexOf(getResources().getString(R.string.str_today));
        } else {
            int month = calendar.get(java.util.Calendar.MONTH) + 1;
            int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives a
            // 0-based index into weekArrays.
            int week = calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1;
            String[] weekArrays = context.getResources().getStringArray(R.array.day_of_week);
            // The label is rebuilt with the same dayFormat and weekday array as in initDayList so
            // that indexOf can match it; a time outside the two listed years gives -1.
            indexDay = dayLabels.indexOf(String.format(dayFormat, month, day, weekArrays[week]));
        }

        if (fullDaySwitch.isChecked()) {
            timePicker.setNPicker(dayLabels, null, null);
            timePicker.setSelectOptions(indexDay);
        } else {
            timePicker.setNPicker(dayLabels, DateUtil.getHourLabels(), DateUtil.getMinuteLabels());
            int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
            int minute = calendar.get(java.util.Calendar.MINUTE);
            // 分钟按5分钟一格向上取整
            if (minute % 5 != 0) {
                minute = minute / 5 + 1;
            } else {
                minute = minute / 5;
            }
            timePicker.setSelectOptions(indexDay, hour, minute);
        }

        timePicker.show();
    }

    /**
     * Shows beginTime with hours and minutes; the full-day listener switches it to a date-only
     * format.
     */
    public final void initStartTimeRow() {
        FormRowHolder startTimeHolder = new FormRowHolder(startTimeView);
        startTimeHolder.titleText.setText(R.string.start_time);
        startTimeHolder.arrowView.setVisibility(View.VISIBLE);
        startTimeText = startTimeHolder.valueText;
        startTimeText.setText(DateUtil.formatTime(beginTime, "MM月dd日 HH:mm"));
    }

    public final void initEndTimeRow() {
        FormRowHolder endTimeHolder = new FormRowHolder(endTimeView);
        endTimeHolder.titleText.setText(R.string.end_time);
        endTimeHolder.arrowView.setVisibility(View.VISIBLE);
        endTimeText = endTimeHolder.valueText;
        endTimeText.setText(DateUtil.formatTime(endTime, "MM月dd日 HH:mm"));
    }

    /**
     * Toggling the switch swaps remindLabels to the matching array and recomputes beginTime and
     * endTime for the new mode.
     */
    public final void initFullDayRow() {
        FormRowHolder fullDayHolder = new FormRowHolder(fullDayView);
        fullDayHolder.titleText.setText(R.string.full_day);
        fullDayHolder.switchView.setVisibility(View.VISIBLE);
        fullDaySwitch = fullDayHolder.switchView;
        fullDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    remindLabels = getResources().getStringArray(R.array.remind_full_day_info);
                    remindText.setText(remindLabels[fullDayRemindIndex]);

                    // A new schedule starts its full day at today's midnight, parsed from today's
                    // entry in calendars.
                    if (schedule == null) {
                        int todayIndex = dayLabels.indexOf(getResources().getString(R.string.str_today));
                        Calendar todayData = calendars.get(todayIndex);
                        String todayDate = todayData.toString();
                        beginTime = DateUtil.parseTime(todayDate, "yyyyMMdd");
                    } else {
                        // 将日程开始时间转化成当天00：00：00
                        long startTime = schedule.getBeginTime() * 1000L;
                        java.util.Calendar rightNow = java.util.Calendar.getInstance();
                        rightNow.setTimeInMillis(startTime);
                        rightNow.set(java.util.Calendar.HOUR_OF_DAY, 0);
                        rightNow.set(java.util.Calendar.MINUTE, 0);
                        rightNow.set(java.util.Calendar.SECOND, 0);
                        rightNow.set(java.util.Calendar.MILLISECOND, 0);
                        beginTime = rightNow.getTimeInMillis();
                    }

                    // For example, a midnight start ends at 23:59:59 the same day.
                    endTime = (beginTime + 86400000L - 1000L);
                    startTimeText.setText(DateUtil.formatTime(beginTime, "MM月dd日"));
                    endTimeText.setText(DateUtil.formatTime(endTime, "MM月dd日"));
                } else {
                    remindLabels = getResources().getStringArray(R.array.remind_info);
                    remindText.setText(remindLabels[remindIndex]); // 这里需要取索引，并不能直接使用fullDayRemindIndex

                    // Turning full-day off restores the timed defaults: a fresh default slot for a
                    // new schedule, or the stored times of the edited one, discarding any times
                    // picked since.
                    if (schedule == null) {
                        storedDefaultStart = computeDefaultStartTime();
                        beginTime = storedDefaultStart;
                        endTime = (beginTime + 60 * 60 * 1000L);
                    } else {
                        beginTime = schedule.getBeginTime() * 1000L;
                        endTime = schedule.getEndTime() * 1000L;
                    }

                    startTimeText.setText(DateUtil.formatTime(beginTime, "MM月dd日 HH:mm"));
                    endTimeText.setText(DateUtil.formatTime(endTime, "MM月dd日 HH:mm"));
                }
            }
        });
    }

    /**
     * Must run after initViews sets remindLabels and remindIndex, since it shows the label at that
     * index.
     */
    public final void initRemindRow() {
        FormRowHolder remindHolder = new FormRowHolder(remindView);
        remindHolder.titleText.setText(R.string.str_remind);
        remindHolder.arrowView.setVisibility(View.VISIBLE);
        remindText = remindHolder.valueText;
        remindText.setText(remindLabels[remindIndex]);
    }

    /**
     * Must run after repeatLabels and repeatIndex are set, since it shows the label at that index.
     */
    public final void initRepeatRow() {
        FormRowHolder repeatHolder = new FormRowHolder(repeatView);
        repeatHolder.titleText.setText(R.string.str_repeat);
        repeatHolder.arrowView.setVisibility(View.VISIBLE);
        repeatText = repeatHolder.valueText;
        repeatText.setText(repeatLabels[repeatIndex]);
    }

    /**
     * Creates publicSwitch even though the row is hidden, because submit and edit mode read it.
     */
    public final void initPublicRow() {
        FormRowHolder publicHolder = new FormRowHolder(publicView);
        publicHolder.titleText.setText(R.string.public_schedule);
        publicHolder.switchView.setVisibility(View.VISIBLE);
        publicSwitch = publicHolder.switchView;
    }

    /**
     * confirmSwitch supplies is_confirm in submit; the hint text explains the option under the
     * row.
     */
    public final void initConfirmRow() {
        FormRowHolder confirmHolder = new FormRowHolder(confirmView);
        confirmHolder.titleText.setText(R.string.schedule_confirm);
        confirmHolder.switchView.setVisibility(View.VISIBLE);
        confirmHolder.hintText.setVisibility(View.VISIBLE);
        confirmHolder.hintText.setText(R.string.schedule_confirm_hint);
        confirmSwitch = confirmHolder.switchView;
    }

    /**
     * Starts with the select_recipient hint; initViews replaces it with a count when editing a
     * schedule that has recipients.
     */
    public final void initRecipientRow() {
        FormRowHolder recipientHolder = new FormRowHolder(recipientView);
        recipientHolder.titleText.setText(R.string.str_recipient);
        recipientHolder.valueText.setText(R.string.select_recipient);
        recipientHolder.arrowView.setVisibility(View.VISIBLE);
        recipientText = recipientHolder.valueText;
    }

    /**
     * Starts with the enter_desc hint; initViews or the description editor result replaces it with
     * the intro.
     */
    public final void initDescRow() {
        FormRowHolder descRow = new FormRowHolder(descView);
        descRow.titleText.setText(R.string.str_desc);
        descRow.valueText.setText(R.string.enter_desc);
        descRow.arrowView.setVisibility(View.VISIBLE);
        descText = descRow.valueText;
    }

    /**
     * Returns the start of the hour after the startTime intent extra, or after now if that extra
     * is absent. One hour is added, then minutes, seconds and milliseconds are cleared, so 14:20
     * gives 15:00 and 23:40 gives 00:00 of the next day.
     */
    public final long computeDefaultStartTime() {
        java.util.Calendar rightNow = java.util.Calendar.getInstance();
        rightNow.setTimeInMillis(getIntent().getLongExtra("startTime", System.currentTimeMillis()));
        rightNow.add(java.util.Calendar.HOUR_OF_DAY, 1); // 获得一小时后

        // 去掉分、秒和毫秒
        rightNow.set(java.util.Calendar.MINUTE, 0);
        rightNow.set(java.util.Calendar.SECOND, 0);
        rightNow.set(java.util.Calendar.MILLISECOND, 0);

        return rightNow.getTimeInMillis();
    }
}
