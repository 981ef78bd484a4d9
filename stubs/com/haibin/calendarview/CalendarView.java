// Replacement for a month-calendar library that Maven does not serve, written from the app's calls:
// a month grid; a tap selects a day (unless the intercept listener blocks it), a sideways fling or
// scrollToNext/scrollToPre turns the month, and days given by setSchemeDate carry a dot.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {
    public interface OnCalendarSelectListener {
        /**
         * Never called in this stub, which has no date range; the library calls it when a tapped
         * day falls outside its minimum and maximum dates.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK = {"S", "M", "T", "W", "T", "F", "S"};
    private static final int ROWS = 6;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final float density;
    private final Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthListener;
    private OnCalendarInterceptListener interceptListener;
    private Calendar selected;
    private int year;
    private int month;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        selected = today();
        year = selected.getYear();
        month = selected.getMonth();
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Calendar day = dayAt(e.getX(), e.getY());
                if (day != null) {
                    click(day);
                }
                return day != null;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (e1 == null || Math.abs(vx) < Math.abs(vy)) {
                    return false;
                }
                showMonth(year, month + (vx < 0 ? 1 : -1));
                return true;
            }
        });
    }

    private static Calendar today() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        return Calendar.of(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DATE));
    }

    public int getCurYear() {
        return today().getYear();
    }

    public int getCurMonth() {
        return today().getMonth();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
        invalidate();
    }

    public void setSchemeDate(Map<String, Calendar> dates) {
        schemes.clear();
        for (Calendar c : dates.values()) {
            // Days are keyed by each value's own toString() and the map's keys are ignored, unlike
            // the library, which looks days up by the given keys; only a dot is drawn, with none
            // of the scheme's text or colour.
            schemes.put(c.toString(), c);
        }
        invalidate();
    }

    public void update() {
        invalidate();
    }

    public void scrollToNext() {
        showMonth(year, month + 1);
    }

    public void scrollToPre() {
        showMonth(year, month - 1);
    }

    public void scrollToCurrent() {
        Calendar t = today();
        scrollToCalendar(t.getYear(), t.getMonth(), t.getDay());
    }

    public void scrollToCalendar(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        selected = Calendar.of(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DATE));
        showMonth(selected.getYear(), selected.getMonth());
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, false);
        }
    }

    // month may run past 1..12; it rolls into the next or previous year.
    private void showMonth(int y, int m) {
        // Turning the month leaves the selected day as it was and calls no select listener, unlike
        // the library in its default select mode, which selects a day in the new month and reports
        // it with isClick false.
        int index = y * 12 + m - 1;
        int newYear = Math.floorDiv(index, 12);
        int newMonth = Math.floorMod(index, 12) + 1;
        boolean changed = newYear != year || newMonth != month;
        year = newYear;
        month = newMonth;
        invalidate();
        if (changed && monthListener != null) {
            monthListener.onMonthChange(year, month);
        }
    }

    private void click(Calendar day) {
        if (interceptListener != null && interceptListener.onCalendarIntercept(day)) {
            interceptListener.onCalendarInterceptClick(day, true);
            return;
        }
        selected = day;
        invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, true);
        }
    }

    private int firstColumn() {
        return Calendar.of(year, month, 1).getWeek();
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private float headerHeight() {
        return 28 * density;
    }

    private Calendar dayAt(float x, float y) {
        if (y < headerHeight()) {
            return null;
        }
        int col = (int) (x / (getWidth() / 7f));
        int row = (int) ((y - headerHeight()) / ((getHeight() - headerHeight()) / ROWS));
        int day = row * 7 + col - firstColumn() + 1;
        // Cells before the 1st and after the last day stay empty and a tap there selects nothing,
        // unlike the library, which by default fills them with days of the neighbouring months.
        return col < 7 && day >= 1 && day <= daysInMonth() ? Calendar.of(year, month, day) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (headerHeight() + ROWS * 44 * density);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = (getHeight() - headerHeight()) / ROWS;
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        textPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellW * (i + 0.5f), headerHeight() / 2 - textOffset, textPaint);
        }
        int first = firstColumn();
        for (int d = 1; d <= daysInMonth(); d++) {
            Calendar day = Calendar.of(year, month, d);
            int cell = first + d - 1;
            float cx = cellW * (cell % 7 + 0.5f);
            float cy = headerHeight() + cellH * (cell / 7 + 0.5f);
            boolean isSelected = day.equals(selected);
            if (isSelected) {
                fillPaint.setColor(Color.rgb(0x3F, 0x8C, 0xFF));
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, fillPaint);
            }
            if (isSelected) {
                textPaint.setColor(Color.WHITE);
            } else if (interceptListener != null && interceptListener.onCalendarIntercept(day)) {
                textPaint.setColor(Color.LTGRAY);
            } else if (day.isCurrentDay()) {
                textPaint.setColor(Color.rgb(0x3F, 0x8C, 0xFF));
            } else {
                textPaint.setColor(Color.DKGRAY);
            }
            canvas.drawText(String.valueOf(d), cx, cy - textOffset, textPaint);
            if (schemes.containsKey(day.toString())) {
                fillPaint.setColor(isSelected ? Color.WHITE : Color.rgb(0xF9, 0x3F, 0x25));
                canvas.drawCircle(cx, cy + cellH * 0.28f, 2.5f * density, fillPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
