package unnamed;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * The chat screen's hold-to-talk recorder: records the microphone to an AMR file in the voice
 * folder. Where the device has no microphone, nothing is recorded and no file is left.
 */
public class VoiceRecorder {
    private static final VoiceRecorder INSTANCE = new VoiceRecorder();
    private MediaRecorder recorder;
    private String recordedPath;
    private boolean recording;
    private boolean cancelPending;

    public static VoiceRecorder getInstance() {
        return INSTANCE;
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecording() {
        recordedPath = AppPaths.voiceDir + System.currentTimeMillis() + ".amr";
        cancelPending = false;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordedPath);
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (IOException | RuntimeException e) {
            release();
            new File(recordedPath).delete();
        }
    }

    /** Stops the recording; the file stays unless a cancel is pending. */
    public void finishRecording() {
        if (!recording) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio was captured: the file is unusable
            new File(recordedPath).delete();
        }
        release();
        if (cancelPending) {
            cancelRecording();
        }
    }

    /** Drops the recording, stopping it first if it is still running. */
    public void cancelRecording() {
        if (recording) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
            release();
        }
        if (recordedPath != null) {
            new File(recordedPath).delete();
        }
    }

    /** Marks the running recording to be dropped when it finishes (the finger slid away). */
    public void setCancelPending(boolean cancelPending) {
        this.cancelPending = cancelPending;
    }

    public String getRecordedPath() {
        return recordedPath;
    }

    private void release() {
        recording = false;
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
