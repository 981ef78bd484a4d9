/*
 * Lets the user pick one of four repeat options and an end date, and returns both as the "index"
 * and "repeatEndTime" result extras when the title's confirm text is tapped. The end-date row
 * opens a calendar overlay. A tapped date closes the overlay and updates repeatEndTime and the
 * shown date, while changing the month only rewrites the month caption. initViews must run before
 * onCreate uses any view, and its initEndTimeRow call supplies endDateText.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.elbenor.wc.R;

import java.util.Calendar;

import unnamed.ContactItemHolder;
import unnamed.DateUtil;
import unnamed.FormRowHolder;

/**
 * 「日程」——「重复」
 * 功能：选择日程重复方式
 */

public class QDScheduleRepeatActivity extends QDBaseActivity implements View.OnClickListener, CalendarView.OnMonthChangeListener,
        CalendarView.OnCalendarSelectListener {

    public View tabView1;
    public View tabView2;
    public View tabView3;
    public View tabView4;
    public View endTimeView;
    public ImageView tabIcon1;
    public ImageView tabIcon2;
    public ImageView tabIcon3;
    public ImageView tabIcon4;

    public LinearLayout calendarContainer;
    public TextView monthText;
    public TextView endDateText;
    public CalendarView calendarView;

    /**
     * Labels for the four rows, read at indexes 0 to 3 without a length check, so the array needs
     * at least four entries.
     */
    public String[] repeatInfo;
    /**
     * Position of the ticked row, taken from the "index" extra with default 0.
     */
    public int selectedRepeat;
    /**
     * End date in milliseconds; it starts ten days from now, keeping the current time of day, and
     * changes only when a date is tapped.
     */
    public long repeatEndTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_repeat);
        initTitleBar();
        initViews();
        titleBackText.setText(R.string.str_repeat);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_sure);
        // Read after initViews so the ticks exist; updateTabs then hides the tick that initTab1
        // showed, unless this value is 0.
        selectedRepeat = getIntent().getIntExtra("index", 0);
        updateTabs();

        tabView1.setOnClickListener(this);
        tabView2.setOnClickListener(this);
        tabView3.setOnClickListener(this);
        tabView4.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        calendarContainer.setOnClickListener(this);

        //日历时间初始化
        calendarView.setOnMonthChangeListener(this);
        Calendar tempCalendar = Calendar.getInstance();
        // The default end date is today plus ten days, so day 25 of a 31-day month rolls over to
        // day 4 of the next month, and the caption shows that later month.
        tempCalendar.add(Calendar.DATE, 10);
        // Calendar.MONTH is zero-based, so one is added for the caption, and the same 1-based
        // month is passed to scrollToCalendar.
        monthText.setText(String.format(getResources().getString(R.string.schedule_repeat_month),
                String.valueOf(tempCalendar.get(Calendar.YEAR)), String.valueOf(tempCalendar.get(Calendar.MONTH) + 1)));
        repeatEndTime = tempCalendar.getTimeInMillis();
        endDateText.setText(DateUtil.format(tempCalendar.getTimeInMillis(), "yyyy-MM-dd"));
        calendarView.scrollToCalendar(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH) + 1, tempCalendar
                .get(Calendar.DAY_OF_MONTH));

        // The select listener is attached only after the initial scroll to the default date.
        calendarView.setOnCalendarSelectListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_tab1:
                selectedRepeat = 0;
                updateTabs();
                break;
            case R.id.view_tab2:
                selectedRepeat = 1;
                updateTabs();
                break;
            case R.id.view_tab3:
                selectedRepeat = 2;
                updateTabs();
                break;
            case R.id.view_tab4:
                selectedRepeat = 3;
                updateTabs();
                break;
            case R.id.view_end_time:
                // The overlay stays open until a date is tapped or the container itself is
                // clicked.
                calendarContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_title_right:
                Intent repeatIntent = new Intent();
                repeatIntent.putExtra("index", selectedRepeat);
                // repeatEndTime is returned for every option, row 1 included, and keeps the
                // ten-day default when no date was tapped.
                repeatIntent.putExtra("repeatEndTime", repeatEndTime);
                setResult(RESULT_OK, repeatIntent);
                finish();
                break;
            // Clicking the container area closes the overlay without changing the date.
            case R.id.ll_calendar:
                calendarContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 初始化终止时间项
     */
    public final void initEndTimeRow() {
        FormRowHolder row = new FormRowHolder(endTimeView);
        row.labelView.setText(R.string.end_date);
        row.arrowView.setVisibility(View.VISIBLE);
        // endDateText comes from this row's value view, so it is null until initViews calls this
        // method.
        endDateText = row.valueView;
    }

    /**
     * 初始化第1个选项
     */
    public final void initTab1() {
        ContactItemHolder holder = new ContactItemHolder(tabView1);
        holder.nameView.setText(repeatInfo[0]);
        // Row 1 starts ticked, but updateTabs in onCreate resets every tick from selectedRepeat
        // right afterwards.
        holder.tickView.setVisibility(View.VISIBLE);
        tabIcon1 = holder.tickView;
    }

    /**
     * 初始化第2个选项
     */
    public final void initTab2() {
        ContactItemHolder holder = new ContactItemHolder(tabView2);
        holder.nameView.setText(repeatInfo[1]);
        holder.tickView.setVisibility(View.GONE);
        tabIcon2 = holder.tickView;
    }

    /**
     * 初始化第3个选项
     */
    public final void initTab3() {
        ContactItemHolder holder = new ContactItemHolder(tabView3);
        holder.nameView.setText(repeatInfo[2]);
        holder.tickView.setVisibility(View.GONE);
        tabIcon3 = holder.tickView;
    }

    /**
     * 初始化第4个选项
     */
    public final void initTab4() {
        ContactItemHolder holder = new ContactItemHolder(tabView4);
        holder.nameView.setText(repeatInfo[3]);
        holder.tickView.setVisibility(View.GONE);
        // Only the last row hides its divider line.
        holder.lineView.setVisibility(View.GONE);
        tabIcon4 = holder.tickView;
    }

    /**
     * 根据selectedRepeat更新表单选中状态
     */
    public final void updateTabs() {
        // A selectedRepeat outside 0 to 3 leaves no row ticked.
        tabIcon1.setVisibility(View.GONE);
        tabIcon2.setVisibility(View.GONE);
        tabIcon3.setVisibility(View.GONE);
        tabIcon4.setVisibility(View.GONE);
        switch (selectedRepeat) {
            case 0:
                tabIcon1.setVisibility(View.VISIBLE);
                break;
            case 1:
                tabIcon2.setVisibility(View.VISIBLE);
                break;
            case 2:
                tabIcon3.setVisibility(View.VISIBLE);
                break;
            case 3:
                tabIcon4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 初始化界面组件
     */
    public final void initViews() {
        tabView1 = findViewById(R.id.view_tab1);
        tabView2 = findViewById(R.id.view_tab2);
        tabView3 = findViewById(R.id.view_tab3);
        tabView4 = findViewById(R.id.view_tab4);
        endTimeView = findViewById(R.id.view_end_time);
        calendarContainer = findViewById(R.id.ll_calendar);
        monthText = findViewById(R.id.tv_month);
        calendarView = findViewById(R.id.calender_view);
        repeatInfo = getResources().getStringArray(R.array.repeat_info);
        initTab1();
        initTab2();
        initTab3();
        initTab4();
        initEndTimeRow();
    }

    @Override
    public void onMonthChange(int year, int month) {
        // The year and month from the calendar are shown as received, so the caption follows the
        // visible page while repeatEndTime stays unchanged.
        monthText.setText(String.format(getResources().getString(R.string.schedule_repeat_month), String.valueOf(year), String
                .valueOf(month)));
    }

    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        if (!isClick) {
            return;
        }
        calendarContainer.setVisibility(View.GONE);
        // Only a tapped date hides the calendar and updates both the stored end time and the
        // shown date.
        repeatEndTime = calendar.getTimeInMillis();
        endDateText.setText(DateUtil.format(calendar.getTimeInMillis(), "yyyy-MM-dd"));
    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }
}
