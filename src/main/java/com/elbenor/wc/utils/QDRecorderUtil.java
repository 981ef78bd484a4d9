package com.elbenor.wc.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays voice messages, one at a time. Starting another one, or stopping, ends the current one
 * and tells its listener, so its bubble goes back to rest.
 */
public class QDRecorderUtil {

    public interface OnPlayCompleteListener {
        void onComplete();
    }

    private static MediaPlayer player;
    private static OnPlayCompleteListener currentListener;

    public static void playVoice(Context context, String path, OnPlayCompleteListener listener) {
        play(context, path, listener);
    }

    public static void play(Context context, String path, final OnPlayCompleteListener listener) {
        stopPlaying();
        currentListener = listener;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            // unreadable or missing file: end at once
            stopPlaying();
        }
    }

    public static void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (currentListener != null) {
            OnPlayCompleteListener listener = currentListener;
            currentListener = null;
            listener.onComplete();
        }
    }
}
