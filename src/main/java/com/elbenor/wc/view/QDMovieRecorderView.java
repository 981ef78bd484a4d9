/*
 * Hosts a SurfaceView preview and a text notice stacked in one frame, and drives a Camera and a
 * MediaRecorder from the surface's lifecycle. The preview opens once the surface exists, and it
 * closes when the surface is destroyed or the view is detached. startRecord needs an open camera.
 * It unlocks the camera for the recorder and starts a ticker that updates timeCount every 10 ms.
 * stopRecord and releaseRecorder hand the camera back by locking it again. The recording flag
 * keeps start and stop from running twice, and it blocks switching cameras during a recording.
 */
package com.elbenor.wc.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elbenor.wc.R;

import java.io.File;
import java.io.IOException;

/**
 * Camera preview that records a short MP4 video (at most 8 seconds). The time count is in
 * hundredths of a second. Where there is no camera, or no permission for it, the view says so
 * and recording does nothing, so the time count stays 0.
 */
public class QDMovieRecorderView extends FrameLayout implements SurfaceHolder.Callback {

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    /** Told when the "camera unavailable" notice is tapped. */
    public interface NoPermissionClickListener {
        default void onClick() {
        }
    }

    /**
     * Counted in hundredths of a second, so 800 is 8 seconds.
     */
    private static final int MAX_TIME_COUNT = 800;

    private final SurfaceView surfaceView;
    private final TextView noticeView;
    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private MediaRecorder mediaRecorder;
    private File mRecordFile;
    private OnRecordFinishListener finishListener;
    private NoPermissionClickListener noPermissionClickListener;
    private long startTime;
    private int timeCount;
    private boolean recording;

    /**
     * Derives the count from the elapsed clock, not from tick counts, so late ticks don't slow it:
     * 2350 ms elapsed gives 235. At 800 it stops rescheduling and calls the finish listener once;
     * it does not stop the recorder itself.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            timeCount = (int) ((SystemClock.elapsedRealtime() - startTime) / 10);
            if (timeCount >= MAX_TIME_COUNT) {
                timeCount = MAX_TIME_COUNT;
                if (finishListener != null) {
                    finishListener.onRecordFinish();
                }
            } else {
                postDelayed(this, 10);
            }
        }
    };

    public QDMovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        noticeView = new TextView(context);
        noticeView.setTextColor(Color.WHITE);
        noticeView.setGravity(Gravity.CENTER);
        noticeView.setText(R.string.qd_camera_unavailable);
        noticeView.setVisibility(GONE);
        noticeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noPermissionClickListener != null) {
                    noPermissionClickListener.onClick();
                }
            }
        });
        addView(noticeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // surfaceCreated opens the camera, so nothing is opened before the preview surface exists.
        surfaceView.getHolder().addCallback(this);
        if (!cameraAvailable()) {
            noticeView.setVisibility(VISIBLE);
        }
    }

    private boolean cameraAvailable() {
        return Camera.getNumberOfCameras() > 0
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void setNoPermissionClickListener(NoPermissionClickListener listener) {
        noPermissionClickListener = listener;
    }

    public int getTimeCount() {
        return timeCount;
    }

    public File getmRecordFile() {
        return mRecordFile;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecord();
        releaseCamera();
    }

    private void openCamera() {
        // Guards against opening twice and against opening without a camera or permission.
        if (camera != null || !cameraAvailable()) {
            return;
        }
        try {
            // Clamps the id to the last camera index, so on a one-camera device an id of 1 becomes
            // 0.
            camera = Camera.open(Math.min(cameraId, Camera.getNumberOfCameras() - 1));
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            noticeView.setVisibility(GONE);
        } catch (IOException | RuntimeException e) {
            releaseCamera();
            noticeView.setVisibility(VISIBLE);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        // Switching is refused while recording because the recorder holds the unlocked camera.
        if (recording || Camera.getNumberOfCameras() < 2) {
            return;
        }
        releaseCamera();
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera();
    }

    public void startRecord(OnRecordFinishListener listener) {
        finishListener = listener;
        // Listener and count are reset before the camera check, so without a camera getTimeCount
        // reads 0 and the listener is never called.
        timeCount = 0;
        if (camera == null || recording) {
            return;
        }
        File dir = getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir() : getContext().getCacheDir();
        mRecordFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        try {
            // The camera must be unlocked before MediaRecorder.setCamera can use it. The setter
            // order that follows is the one MediaRecorder requires: sources, then output format,
            // then encoders and sizes, then prepare and start.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(640, 480);
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            // 90 for the back camera matches the preview rotation; the front camera is mirrored,
            // so it needs 270.
            mediaRecorder.setOrientationHint(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            // Time is measured from after start(), so the count excludes the setup.
            startTime = SystemClock.elapsedRealtime();
            post(ticker);
        } catch (IOException | RuntimeException e) {
            // Releasing the recorder also re-locks the camera. The partial file is deleted and the
            // field cleared, so getmRecordFile returns null after a failed start.
            releaseRecorder();
            mRecordFile.delete();
            mRecordFile = null;
        }
    }

    public void stopRecord() {
        // The ticker is removed even when not recording, so a stale tick can't fire after a failed
        // start.
        removeCallbacks(ticker);
        if (!recording) {
            return;
        }
        recording = false;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was written: the file holds no video
            mRecordFile.delete();
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Re-locking gives the camera back to this view so the preview and a later recording or
        // release can use it.
        if (camera != null) {
            camera.lock();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRecord();
        releaseCamera();
    }
}
