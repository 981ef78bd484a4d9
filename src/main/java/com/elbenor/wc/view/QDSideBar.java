/*
 * Draws 28 index labels in equal slices of the view's height and maps each touch's y position to a
 * slice. During a press, selected holds the slice under the finger, and the listener hears of each
 * change with eventType 0. On lift or cancel the listener receives the last selected slice with
 * eventType 1, and selected is reset to -1. The background is tinted while the finger is down and
 * made transparent again on release.
 */
package com.elbenor.wc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A–Z index bar beside the contact list. Touching or sliding over it reports the letter under
 * the finger (eventType 0) and lifting reports the last one again (eventType 1). Index 0 is the
 * top of the list.
 */
public class QDSideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndex(int position, String indexStr, int eventType);
    }

    /**
     * Entry 0 is the top-of-list marker, then A to Z, then # for everything else.
     */
    private static final String[] INDEXES = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectIndexItemListener listener;
    /**
     * -1 means no finger is down and nothing is highlighted.
     */
    private int selected = -1;

    public QDSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = (float) getHeight() / INDEXES.length;
        for (int i = 0; i < INDEXES.length; i++) {
            paint.setColor(i == selected ? Color.parseColor("#3087F8") : Color.parseColor("#666666"));
            // Centres the text baseline vertically in its slice; ascent is negative, so
            // subtracting ascent plus descent lifts the baseline to the middle.
            float y = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(INDEXES[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slice from position: in a 560 px view, y = 100 gives 100 / 560 × 28 = 5, which is "E".
        // The clamp keeps drags above or below the bar on the first or last entry.
        int index = (int) (event.getY() / getHeight() * INDEXES.length);
        index = Math.max(0, Math.min(INDEXES.length - 1, index));
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            if (listener != null && selected >= 0) {
                listener.onSelectIndex(selected, INDEXES[selected], 1);
            }
            selected = -1;
        } else {
            setBackgroundColor(Color.parseColor("#1A000000"));
            // Only a change of slice is reported, so sliding within one letter doesn't repeat
            // callbacks.
            if (index != selected) {
                selected = index;
                if (listener != null) {
                    listener.onSelectIndex(index, INDEXES[index], 0);
                }
            }
        }
        invalidate();
        return true;
    }
}
