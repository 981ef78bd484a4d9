/*
 * Draws a filled circle with a white inner dot and a progress arc, and turns touches into three
 * callbacks. A press held for 300 ms runs the longPress task, which shrinks the dot and reports
 * onLongClick. Lifting after that reports onLift, and a lift before it cancels the task so nothing
 * is reported. setProgress moves the arc and reports onOver once per reset when progress reaches
 * max.
 */
package com.elbenor.wc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The round record button of the video screen. Holding it starts recording (onLongClick), lifting
 * ends it (onLift); a progress ring shows the recorded time against the maximum, and onOver is
 * reported when the ring is full.
 */
public class QDRecordedButton extends View {

    public interface OnGestureListener {
        void onLongClick();

        void onLift();

        void onOver();
    }

    /**
     * Milliseconds a press must last before it counts as the start of a recording.
     */
    private static final int LONG_PRESS_DELAY = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private OnGestureListener listener;
    private int max = 100;
    private int progress;
    private boolean pressedLong;
    private boolean over;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            pressedLong = true;
            invalidate();
            if (listener != null) {
                listener.onLongClick();
            }
        }
    };

    public QDRecordedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        // The stored value is clamped so the arc never sweeps past a full circle.
        this.progress = Math.min(progress, max);
        invalidate();
        // Checks the unclamped argument; the over flag makes onOver fire once until reset clears
        // it.
        if (progress >= max && !over) {
            over = true;
            if (listener != null) {
                listener.onOver();
            }
        }
    }

    public void reset() {
        progress = 0;
        pressedLong = false;
        over = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                postDelayed(longPress, LONG_PRESS_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing the pending task means a release within 300 ms never reaches
                // onLongClick or onLift.
                removeCallbacks(longPress);
                if (pressedLong) {
                    pressedLong = false;
                    if (listener != null) {
                        listener.onLift();
                    }
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float ring = radius * 0.12f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#CCDDDDDD"));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        // The inner dot shrinks from 0.7 to 0.5 of the radius while the long press is active.
        canvas.drawCircle(cx, cy, radius * (pressedLong ? 0.5f : 0.7f), paint);
        if (progress > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            paint.setColor(Color.parseColor("#3087F8"));
            // The ring bounds are inset by half the stroke width so the stroke stays inside the
            // view.
            ringBounds.set(cx - radius + ring / 2, cy - radius + ring / 2, cx + radius - ring / 2, cy + radius - ring / 2);
            // Starts at the top (-90°) and sweeps clockwise; progress 400 of max 800 gives 180°.
            canvas.drawArc(ringBounds, -90, 360f * progress / max, false, paint);
        }
    }
}
