/*
 * Drives the camera through two separate gates: resume and pause from the host, and the surface's
 * create and destroy callbacks. The camera opens only when both resumed and surfaceReady hold,
 * whichever becomes true last. Decoding is a chain of single frames: each one-shot preview frame
 * is posted to a worker HandlerThread and decoded, and the result is posted back to the main
 * thread. There it either requests the next frame or delivers the code and clears the callback, so
 * at most one frame is in flight and none is requested while no callback is set.
 */
package com.elbenor.wc.qrcode.barcodescanner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elbenor.wc.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * The camera scanner: a preview with the scanning frame over it. Frames are decoded with zxing on
 * a worker thread until one holds a code, which goes to the callback on the main thread. The
 * volume keys switch the torch on (up) and off (down). Without a camera, or without permission
 * for it, a plain notice shows instead and nothing is decoded.
 */
public class DecoratedBarcodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface BarcodeCallback {
        void barcodeResult(Result result);
    }

    private final SurfaceView surfaceView;
    private final ViewfinderView viewFinder;
    private final TextView noticeView;
    /**
     * Results come back through this handler, so the callback and the next frame request run on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One reader is shared by every decode; decode is synchronized and resets it after each frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Created in resume and quit in pause; while it is null, arriving frames are dropped.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Camera camera;
    /**
     * openCamera needs both flags true, and each gate tries to open again when its flag becomes
     * true.
     */
    private boolean surfaceReady;
    private boolean resumed;
    /**
     * Cleared just before it is called, so each result is reported once; the next scan needs a new
     * decodeSingle call.
     */
    private BarcodeCallback callback;

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black shows behind the notice and before the preview starts.
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        // The order in which children are added sets drawing order: preview at the bottom, frame
        // over it, notice on top.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewFinder = new ViewfinderView(context);
        addView(viewFinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        noticeView = new TextView(context);
        noticeView.setTextColor(Color.WHITE);
        noticeView.setGravity(Gravity.CENTER);
        noticeView.setText(R.string.qd_camera_unavailable);
        noticeView.setVisibility(GONE);
        addView(noticeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The surface's lifecycle callbacks come to this view, which sets surfaceReady and opens
        // or releases the camera.
        surfaceView.getHolder().addCallback(this);
    }

    public ViewfinderView getViewFinder() {
        return viewFinder;
    }

    /** Decodes frames until the first code is found, then reports it once. */
    public void decodeSingle(BarcodeCallback callback) {
        this.callback = callback;
        // If the camera is already open, this starts the frame chain; otherwise openCamera starts
        // it once the camera is ready.
        requestFrame();
    }

    public void resume() {
        resumed = true;
        // Checked on every resume, so a permission granted later takes effect on the next resume.
        // A missing camera or permission shows the notice and leaves the camera closed.
        if (Camera.getNumberOfCameras() == 0
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            showNotice(true);
            return;
        }
        showNotice(false);
        // Reused across resumes while it exists; pause sets it to null, so the next resume makes a
        // fresh one.
        if (decodeThread == null) {
            decodeThread = new HandlerThread("barcode-decode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
        // Opens only if the surface already exists; otherwise surfaceCreated opens the camera.
        openCamera();
    }

    public void pause() {
        resumed = false;
        releaseCamera();
        if (decodeThread != null) {
            // quit drops decode work not yet started, and clearing the handler makes
            // onPreviewFrame ignore late frames.
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    public void setTorchOn() {
        setTorch(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void setTorchOff() {
        setTorch(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setTorch(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // Only modes the camera lists are applied, so on a camera without flash the call does
        // nothing.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                setTorchOn();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                setTorchOff();
                return true;
            // Focus and camera keys are consumed with no action.
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // If the surface arrives before resume, opening waits for resume.
        if (resumed) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The camera cannot keep drawing to a destroyed surface, so it is released; it reopens on
        // the next surfaceCreated if still resumed.
        releaseCamera();
    }

    private void openCamera() {
        // Prevents a second open and opening before the surface exists.
        if (camera != null || !surfaceReady) {
            return;
        }
        try {
            camera = Camera.open(0);
            // Rotates only the displayed preview by 90 degrees; the frames passed to decode are
            // not rotated.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when supported; otherwise the camera's default focus
            // mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            // Starts the decode chain if a callback is already waiting.
            requestFrame();
        } catch (IOException | RuntimeException e) {
            // A failure while opening or starting leaves no camera and shows the notice.
            releaseCamera();
            showNotice(true);
        }
    }

    private void showNotice(boolean show) {
        noticeView.setVisibility(show ? VISIBLE : GONE);
        viewFinder.setVisibility(show ? GONE : VISIBLE);
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clears any pending preview callback before stopping, so no frame arrives for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestFrame() {
        if (camera != null && callback != null) {
            // One-shot: the camera delivers a single frame and then no more until this is called
            // again.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Without a worker the view is paused; the frame is dropped and no further frame is
        // requested.
        if (decodeHandler == null || data == null) {
            return;
        }
        // Read here, on the calling thread, because the camera object is not passed to the worker.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, size.width, size.height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // No code found, so the next frame is requested and the chain continues.
                        if (result == null) {
                            requestFrame();
                        } else if (callback != null) {
                            BarcodeCallback target = callback;
                            callback = null;
                            target.barcodeResult(result);
                        }
                    }
                });
            }
        });
    }

    private synchronized Result decode(byte[] data, int width, int height) {
        try {
            // Uses the whole frame with no crop and reads the first width*height bytes as
            // luminance, which is the Y plane of the camera's default NV21 preview format.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // A frame without a code and bad frame data both give null, which keeps the chain
            // going.
            return null;
        } finally {
            // Resetting in finally clears the reader's state between frames whatever the outcome.
            reader.reset();
        }
    }
}
