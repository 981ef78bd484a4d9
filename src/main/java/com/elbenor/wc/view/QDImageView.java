package com.elbenor.wc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture in an image or video chat bubble: it takes the loaded image's proportions, scaled to
 * fit within a 140dp square (or the width the layout allows); a fixed layout size is kept, so wide and tall pictures keep their shape.
 */
public class QDImageView extends AppCompatImageView {

    private final int maxSide;

    public QDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSide = (int) (140 * getResources().getDisplayMetrics().density);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int limit = maxSide;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            limit = Math.min(limit, MeasureSpec.getSize(widthMeasureSpec));
        }
        float scale = (float) limit / Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        setMeasuredDimension(Math.round(drawable.getIntrinsicWidth() * scale),
                Math.round(drawable.getIntrinsicHeight() * scale));
    }
}
