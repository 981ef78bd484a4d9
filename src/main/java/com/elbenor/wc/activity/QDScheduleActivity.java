/*
 * Shows the user's own schedules on a month calendar with a list for the selected day below it.
 * loadSchedules fetches the list, and indexSchedulesByDate fills two maps keyed by a
 * year-month-day string: the schedules on each day and one calendar mark per day. Picking a day
 * puts that day's schedules in the adapter. New schedules (request 118), edited ones (119) and
 * deletions (result -1000) change the in-memory list, after which refreshCalendar rebuilds both
 * maps and reloads the selected day.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDSchedule;
import com.longchat.base.util.QDLog;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDScheduleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ItemClickListener;

public class QDScheduleActivity extends QDBaseActivity implements CalendarView.OnMonthChangeListener, View.OnClickListener, CalendarView.OnCalendarSelectListener {
    public TextView monthView;
    public TextView yearView;
    public CalendarView calendarView;
    public FloatingActionButton addButton;
    public ListView scheduleList;

    /**
     * The in-memory list that both maps are rebuilt from.
     */
    public List<QDSchedule> schedules;

    public Map<String, Calendar> schemeDates;

    /**
     * Day key to every schedule covering that day; a schedule spanning several days sits in
     * several lists.
     */
    public HashMap<String, List<QDSchedule>> schedulesByDate;

    public QDScheduleAdapter adapter;

    public int selectedPosition;

    /**
     * Id of the schedule last opened for detail, used to find it again when the detail screen
     * reports a deletion.
     */
    public String selectedScheduleId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result code -1000: the opened schedule was deleted
        if (resultCode == -1000) {
            removeSchedule();
            return;
        }

        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 118) {
                QDSchedule schedule = (QDSchedule) data.getSerializableExtra("schedule");

                if (schedule != null) {
                    // The list is created here if a schedule is added before loading has filled
                    // it; new schedules go to the front.
                    if (schedules == null) {
                        schedules = new ArrayList<>();
                    }

                    schedules.add(0, schedule);

                    refreshCalendar();
                }
            } else if (requestCode == 119) {
                QDSchedule schedule = (QDSchedule) data.getSerializableExtra("schedule");

                if (schedule != null) {
                    int position = -1;

                    // Matches by id ignoring case and replaces the entry at the same index, so
                    // order is kept; an id not in the list changes nothing.
                    for (int i = 0, j = schedules.size(); i < j; i++) {
                        if (schedules.get(i).getId().equalsIgnoreCase(schedule.getId())) {
                            position = i;

                            break;
                        }
                    }

                    if (position != -1) {
                        schedules.remove(position);

                        schedules.add(position, schedule);

                        refreshCalendar();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.float_button:
                // The create screen starts from the time of the day currently selected on the
                // calendar.
                Calendar calendar = calendarView.getSelectedCalendar();

                Intent createIntent = new Intent(context, QDScheduleCreateActivity.class);
                createIntent.putExtra("startTime", calendar.getTimeInMillis());

                startActivityForResult(createIntent, 118);

                break;
            case R.id.tv_title_right:
                // The title-bar action jumps back to today.
                calendarView.scrollToCurrent();

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule);

        initViews();
        initTitleBar();

        titleBackText.setText(R.string.str_schedule);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_today);
        yearView.setText(calendarView.getCurYear() + "年");
        monthView.setText(calendarView.getCurMonth() + "月");

        // Both maps exist before loadSchedules because its callback writes into them.
        schedulesByDate = new HashMap<>();
        schemeDates = new HashMap<>();

        adapter = new QDScheduleAdapter(context);

        scheduleList.setAdapter(adapter);

        titleRightText.setOnClickListener(this);
        addButton.setOnClickListener(this);

        loadSchedules();

        scheduleList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Position and id are stored so a later result from the detail screen can be
                // matched to this schedule.
                selectedPosition = position;

                QDSchedule schedule = adapter.getItem(position);

                selectedScheduleId = schedule.getId();

                Intent detailIntent = new Intent(context, QDScheduleDetailActivity.class);
                detailIntent.putExtra("scheduleId", schedule.getId());
                detailIntent.putExtra("timeInMillis", calendarView.getSelectedCalendar().getTimeInMillis());

                startActivityForResult(detailIntent, 119);
            }
        });
    }

    /**
     * Removes the schedule whose id equals selectedScheduleId; if none matches, the calendar is
     * left as it is.
     */
    public final void removeSchedule() {
        int position = -1;

        for (int i = 0, j = schedules.size(); i < j; i++) {
            if (schedules.get(i).getId().equalsIgnoreCase(selectedScheduleId)) {
                position = i;

                break;
            }
        }

        if (position != -1) {
            schedules.remove(position);

            refreshCalendar();
        }
    }

    public final void loadSchedules() {
        this.getWaitingDialog().showLoading();

        QDClient.getInstance().getWorkManager().getSelfScheduleList(new QDResultCallBack<List<QDSchedule>>() {
            @Override
            public void onSuccess(List<QDSchedule> scheduleList) {
                getWaitingDialog().hideLoading();

                // The fetched list itself becomes schedules, so later additions and edits change
                // this list.
                schedules = scheduleList;

                indexSchedulesByDate(scheduleList);

                // The calendar is scrolled to today and then given the marks.
                calendarView.scrollToCurrent();

                calendarView.setSchemeDate(schemeDates);
            }

            @Override
            public void onError(String errorMsg) {
                getWaitingDialog().hideLoading();

                QDUtil.showToast(context, errorMsg);
            }
        });
    }

    /**
     * Rebuilds the index, then reloads the adapter for the day held in adapter.getSelectedTime()
     * so the visible list reflects the change; the lookup yields null when that day has no
     * schedules. update and setSchemeDate redraw the marks.
     */
    public final void refreshCalendar() {
        indexSchedulesByDate(schedules);

        java.util.Calendar calendar1 = java.util.Calendar.getInstance();

        calendar1.setTimeInMillis(adapter.getSelectedTime());

        adapter.setSchedules(schedulesByDate.get(formatDateKey(calendar1)));

        calendarView.update();

        calendarView.setSchemeDate(schemeDates);
    }

    public final void initViews() {
        monthView = findViewById(R.id.tv_month);
        yearView = findViewById(R.id.tv_year);
        calendarView = findViewById(R.id.calender_view);
        addButton = findViewById(R.id.float_button);
        scheduleList = findViewById(R.id.lv_list);

        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnCalendarSelectListener(this);
    }

    /**
     * Keeps the year and month labels in step with the month shown.
     */
    @Override
    public void onMonthChange(int year, int month) {
        yearView.setText(year + "年");
        monthView.setText(month + "月");
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        QDLog.e("111", calendar.toString());

        // Only a different day resets the adapter, so selecting the same day again does nothing.
        if (adapter.getSelectedTime() != calendar.getTimeInMillis()) {
            adapter.setSelectedTime(calendar.getTimeInMillis());

            adapter.setSchedules(schedulesByDate.get(calendar.toString()));
        }
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    /**
     * Begin and end times are in seconds and are scaled to milliseconds. days counts whole 24-hour
     * spans between them, and the loop marks days+1 consecutive dates from the begin date.
     * Example: day 1 09:00 to day 3 10:00 is 49 hours, days is 2, giving keys for day 1, day 2 and
     * day 3.
     */
    public final void indexSchedulesByDate(List<QDSchedule> scheduleList) {
        // Both maps are cleared first, so each call rebuilds them from the given list alone.
        schedulesByDate.clear();
        schemeDates.clear();

        for (QDSchedule schedule : scheduleList) {
            long startTime = schedule.getBeginTime() * 1000L;
            long endTime = schedule.getEndTime() * 1000L;

            java.util.Calendar calendar1 = java.util.Calendar.getInstance();
            calendar1.setTimeInMillis(startTime);

            int days = (int) ((endTime - startTime) / (24 * 3600 * 1000));

            for (int i = 0; i <= days; i++) {
                String key;

                if (i == 0) {
                    key = formatDateKey(calendar1);
                } else {
                    // Each later key comes from advancing the calendar by one date.
                    calendar1.add(java.util.Calendar.DATE, 1);

                    key = formatDateKey(calendar1);
                }

                if (schedulesByDate.get(key) == null) {
                    List<QDSchedule> schedules = new ArrayList<>();
                    schedules.add(schedule);

                    schedulesByDate.put(key, schedules);
                } else {
                    List<QDSchedule> schedules = schedulesByDate.get(key);
                    schedules.add(schedule);

                    schedulesByDate.put(key, schedules);
                }

                Calendar calendar = new Calendar();
                calendar.setYear(calendar1.get(java.util.Calendar.YEAR));
                // java.util.Calendar months start at 0 while the calendar view's start at 1, hence
                // the +1.
                calendar.setMonth(calendar1.get(java.util.Calendar.MONTH) + 1);
                calendar.setDay(calendar1.get(java.util.Calendar.DATE));

                // A second schedule on the same day replaces the mark with an equal one, leaving
                // one mark per day.
                schemeDates.put(key, calendar);
            }
        }
    }

    /**
     * Builds the day key as the year followed by a two-digit month and day: month 3 becomes "03",
     * day 5 becomes "05", and month 12 stays "12".
     */
    public String formatDateKey(java.util.Calendar calendar1) {
        int year = calendar1.get(java.util.Calendar.YEAR);
        int month = calendar1.get(java.util.Calendar.MONTH) + 1;
        int day = calendar1.get(java.util.Calendar.DATE);

        return year + "" + (month < 10 ? "0" + month : month) + "" + (day < 10 ? "0" + day : day);
    }
}
