/*
 * Recomputes the frame square on every draw from the view's size, dims the four areas around it,
 * draws the corner marks and moves the scan line a step. The animation is driven by onDraw itself:
 * each draw advances lineOffset and schedules a redraw 30 ms later, so it runs for as long as the
 * view keeps drawing.
 */
package com.elbenor.wc.qrcode.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.elbenor.wc.R;

/**
 * The scanning frame drawn over the camera preview: the outside dimmed, blue corners and a moving
 * scan line. In offline mode a line under the frame says so.
 */
public class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    /**
     * Changed through setOfflineMode, whose invalidate redraws so the notice appears or
     * disappears.
     */
    private boolean offlineMode;
    /**
     * Distance of the scan line below the frame top, in pixels, wrapping back within side.
     */
    private int lineOffset;

    public ViewfinderView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        // 14 scaled pixels, so the notice follows the user's font size setting.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For a 1080x1920 view this gives side 648, left 216 and top 424: the square is centred
        // horizontally and sits one third of the leftover height below the top.
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 3;
        frame.set(left, top, left + side, top + side);

        paint.setColor(Color.parseColor("#60000000"));
        // Four rectangles cover the areas above, left of, right of and below the frame, which
        // itself stays undimmed.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        float density = getResources().getDisplayMetrics().density;
        // Each corner is two bars, 16dp long and 3dp thick, sharing the corner point.
        int corner = (int) (16 * density);
        int thick = (int) (3 * density);
        paint.setColor(Color.parseColor("#3087F8"));
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        // Advances 4dp per draw and wraps at side; Math.max keeps the modulus from being zero
        // while the view has no size yet.
        lineOffset = (lineOffset + (int) (4 * density)) % Math.max(1, side);
        // Inset by the corner thickness on each side and 2dp tall, in the same blue.
        canvas.drawRect(frame.left + thick, frame.top + lineOffset, frame.right - thick, frame.top + lineOffset + density * 2, paint);

        if (offlineMode) {
            paint.setColor(Color.WHITE);
            canvas.drawText(getContext().getString(R.string.qd_scan_offline), width / 2f, frame.bottom + 32 * density, paint);
        }
        // Only the frame rectangle is invalidated, since nothing outside it moves.
        postInvalidateDelayed(30, frame.left, frame.top, frame.right, frame.bottom);
    }
}
