/*
 * Dialog that lets the user pick a day on a CalendarView, starting at the time given to
 * newInstance. When the user confirms, it reports that day's millis to a DateSelectListener.
 * Arguments are read in onAttach and the window is styled in onCreateView. Views are then found
 * and scrolled in onActivityCreated, after which bindListeners hooks up the month arrows, the
 * confirm button and the calendar callbacks. Past days other than today are intercepted, so they
 * cannot be chosen.
 */
package com.elbenor.wc.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.haibin.calendarview.CalendarView;
import com.elbenor.wc.R;

import java.util.Calendar;

import unnamed.AppUtil;
import unnamed.DateUtil;
import unnamed.SingleClickListener;

public class QDCalendarSelectFragment extends DialogFragment implements CalendarView.OnCalendarInterceptListener, CalendarView.OnMonthChangeListener {

    public Context attachedContext;
    /**
     * Read from the arguments in onAttach. onActivityCreated scrolls the calendar to this time and
     * formats the header from it.
     */
    public long selectedMillis;

    public CalendarView calendarView;
    public TextView tvTime;

    public DateSelectListener dateSelectListener;

    /**
     * Stores the start time in the fragment's arguments under "timeInMillis", where onAttach reads
     * it back. Fragment arguments survive recreation.
     */
    public static QDCalendarSelectFragment newInstance(long timeInMillis) {
        QDCalendarSelectFragment fragment = new QDCalendarSelectFragment();
        Bundle args = new Bundle();
        args.putLong("timeInMillis", timeInMillis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        calendarView = getView().findViewById(R.id.calendar_view);
        tvTime = getView().findViewById(R.id.tv_time);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedMillis);
        // Calendar.MONTH is zero-based while scrollToCalendar takes 1 to 12, so March (MONTH 2)
        // becomes 3.
        calendarView.scrollToCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));

        // The header starts with the start month; onMonthChange rewrites it as the view scrolls.
        String date = DateUtil.format(selectedMillis, "yyyy年MM月");
        tvTime.setText(date);
        bindListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;
        // Requires arguments, which means the dialog must be created through newInstance.
        selectedMillis = getArguments().getLong("timeInMillis");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tapping outside dismisses the dialog. The transparent background, the 45 dp horizontal
        // decor padding and the MATCH_PARENT width together give a centred dialog inset 45 dp on
        // each side.
        getDialog().setCanceledOnTouchOutside(true);

        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        window.getDecorView().setPadding(AppUtil.dpToPx(attachedContext, 45), 0, AppUtil.dpToPx(attachedContext, 45), 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = window.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        window.setWindowAnimations(R.style.Animations_BottomPush);
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        return inflater.inflate(R.layout.fragment_calendar_select, container, false);
    }

    public void setDateSelectListener(DateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    /**
     * Uses getView, so it must run after the view exists, as it does from onActivityCreated.
     */
    public final void bindListeners() {

        calendarView.setOnCalendarInterceptListener(this);
        calendarView.setOnMonthChangeListener(this);

        getView().findViewById(R.id.iv_previous).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                calendarView.scrollToPre();
            }
        });

        getView().findViewById(R.id.iv_next).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                calendarView.scrollToNext();
            }
        });

        getView().findViewById(R.id.tv_sure).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (dateSelectListener != null) {
                    // Passes the selected day's millis when a listener is set. The dialog closes
                    // in both cases.
                    dateSelectListener.onDateSelected(calendarView.getSelectedCalendar().getTimeInMillis());
                }
                dismiss();
            }
        });
    }

    @Override
    public void onMonthChange(int year, int month) {

        String date = attachedContext.getString(R.string.schedule_repeat_month, String.valueOf(year), String.valueOf(month));

        tvTime.setText(date);
    }

    @Override
    public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendar) {
        return !calendar.isCurrentDay() && calendar.getTimeInMillis() < System.currentTimeMillis();
    }

    @Override
    public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isClick) {

    }

    /**
     * Receives the confirmed day's millis from the confirm button.
     */
    public interface DateSelectListener {
        void onDateSelected(long timeInMillis);
    }
}
