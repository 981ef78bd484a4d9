// Replacement for an image-crop library that Maven does not serve: the crop screen. The picture is
// shown fitted to the screen under a frame; dragging inside the frame moves it and, with free-style
// crop, dragging a corner resizes it. "Done" writes the framed part as PNG to the output uri and
// returns RESULT_OK with that uri; back returns RESULT_CANCELED.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike uCrop, which moves and zooms the picture under a fixed frame and can rotate it, this
 * screen keeps the fitted picture still and moves the frame over it. On saving, the frame is
 * mapped back to bitmap pixels by the scale used to fit the picture.
 */
public class UCropActivity extends Activity {
    private Bitmap bitmap;
    private CropView cropView;
    private Uri output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (InputStream in = getContentResolver().openInputStream(input)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            Toast.makeText(this, "Cannot open the picture", Toast.LENGTH_SHORT).show();
            // A picture that cannot be decoded ends with RESULT_CANCELED and no error extra,
            // whereas uCrop returns UCrop.RESULT_ERROR carrying the exception.
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        cropView = new CropView(this, getIntent().getBooleanExtra(UCrop.EXTRA_FREE_STYLE, false));
        root.addView(cropView);
        TextView done = new TextView(this);
        done.setText(android.R.string.ok);
        done.setTextColor(Color.WHITE);
        done.setTextSize(18);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        done.setPadding(pad, pad, pad, pad);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(done, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        setContentView(root);
    }

    private void save() {
        RectF r = cropView.frameInBitmap();
        int x = Math.max(0, Math.round(r.left));
        int y = Math.max(0, Math.round(r.top));
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(r.width())));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(r.height())));
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
        File file = new File(output.getPath());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Always PNG at full quality; uCrop by default writes JPEG at quality 90 unless its
            // options choose otherwise.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Toast.makeText(this, "Cannot save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the uri comes back; uCrop also returns the aspect ratio, width, height and offsets
        // of the crop.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    private class CropView extends View {
        private final boolean freeStyle;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF image = new RectF();
        private final RectF frame = new RectF();
        private final float grab;
        private int corner = -1;
        private float lastX;
        private float lastY;

        CropView(Context context, boolean freeStyle) {
            super(context);
            this.freeStyle = freeStyle;
            grab = 24 * getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale;
            float ih = bitmap.getHeight() * scale;
            image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            frame.set(image);
            frame.inset(image.width() / 10, image.height() / 10);
        }

        RectF frameInBitmap() {
            float scale = bitmap.getWidth() / image.width();
            return new RectF((frame.left - image.left) * scale, (frame.top - image.top) * scale,
                    (frame.right - image.left) * scale, (frame.bottom - image.top) * scale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, image, null);
            canvas.drawRect(frame, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    corner = freeStyle ? cornerAt(x, y) : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (corner < 0) {
                        dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, dx));
                        dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, dy));
                        frame.offset(dx, dy);
                    } else {
                        float min = grab * 2;
                        if (corner % 2 == 0) {
                            frame.left = Math.max(image.left, Math.min(frame.right - min, frame.left + dx));
                        } else {
                            frame.right = Math.min(image.right, Math.max(frame.left + min, frame.right + dx));
                        }
                        if (corner < 2) {
                            frame.top = Math.max(image.top, Math.min(frame.bottom - min, frame.top + dy));
                        } else {
                            frame.bottom = Math.min(image.bottom, Math.max(frame.top + min, frame.bottom + dy));
                        }
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
            lastX = x;
            lastY = y;
            return true;
        }

        // 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, -1 none.
        private int cornerAt(float x, float y) {
            float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                    {frame.left, frame.bottom}, {frame.right, frame.bottom}};
            for (int i = 0; i < 4; i++) {
                if (Math.abs(x - corners[i][0]) < grab && Math.abs(y - corners[i][1]) < grab) {
                    return i;
                }
            }
            return -1;
        }
    }
}
