/*
 * Lets the user draw freehand on a photo and save the result as a new JPEG. onCreate presets a
 * cancelled result and decodes the file into an editable bitmap with a canvas and a red,
 * round-capped paint. Touch events then draw segments between successive points mapped into bitmap
 * coordinates. lastX and lastY carry the previous point from one touch event to the next. The done
 * button writes the bitmap to the image folder and returns the new path.
 */
package com.elbenor.wc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.AppPaths;
import unnamed.SingleClickListener;

/**
 * Draws red strokes on the photo at "filePath". Done saves a copy and returns its "filePath"
 * with RESULT_OK; going back returns the untouched "filePath" with RESULT_CANCELED.
 */
public class QDGraffitiActivity extends QDBaseActivity {

    public ImageView photoView;
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint;
    public float lastX;
    public float lastY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graffiti);
        initTitleBar();
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_sure);

        String filePath = getIntent().getStringExtra("filePath");
        Intent data = new Intent();
        data.putExtra("filePath", filePath);
        // This is set before anything else, so leaving by back, or by the early finish below,
        // still hands the original path back with RESULT_CANCELED.
        setResult(RESULT_CANCELED, data);

        Bitmap source = BitmapFactory.decodeFile(filePath);
        if (source == null) {
            QDUtil.showToast(context, R.string.file_not_exist);
            finish();
            return;
        }
        // A mutable copy is needed because a Canvas can only draw into a mutable bitmap; ARGB_8888
        // keeps full colour.
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // The stroke scales with the picture: a 2000 px wide image gives 20 px, while anything
        // under 400 px wide falls back to 4 px.
        paint.setStrokeWidth(Math.max(4f, bitmap.getWidth() / 100f));
        paint.setStrokeCap(Paint.Cap.ROUND);

        photoView = findViewById(R.id.iv_photo);
        photoView.setImageBitmap(bitmap);
        photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // touch points are mapped back through the view's image matrix onto the bitmap
                float[] point = {event.getX(), event.getY()};
                Matrix inverse = new Matrix();
                // Inverting the matrix turns view coordinates into bitmap pixels. For example, if
                // the image is shown at half size, a touch at (100, 50) lands on (200, 100).
                photoView.getImageMatrix().invert(inverse);
                inverse.mapPoints(point);
                // Only moves draw. A down event just records the start, so each stroke begins
                // under the finger rather than at the end of the previous stroke.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    canvas.drawLine(lastX, lastY, point[0], point[1], paint);
                    photoView.invalidate();
                }
                lastX = point[0];
                lastY = point[1];
                // Returning true consumes the down event; without it, move events would not
                // arrive.
                return true;
            }
        });

        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The timestamp gives each save a new name instead of overwriting the source.
                File file = new File(AppPaths.imageDir, "graffiti_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    QDUtil.showToast(context, e.getMessage());
                    // On a write error the screen stays open with the drawing intact.
                    return;
                }
                Intent result = new Intent();
                result.putExtra("filePath", file.getAbsolutePath());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
