package com.elbenor.wc.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elbenor.wc.R;

import java.io.IOException;

import unnamed.AppUtil;

/**
 * Full-screen audio player for the "filePath" extra. The seek bar and both time labels are driven
 * by a 10 ms handler loop that reads the player's own position.
 */
public class QDPlayMusicActivity extends QDBaseActivity implements View.OnClickListener {
    private MediaPlayer mediaPlayer;
    private String filePath;
    private ImageView playButton;
    private TextView timeText;
    private SeekBar seekBar;
    private Handler handler;
    private TextView remainTimeText;
    private int duration;
    private float position;
    /**
     * Reschedules itself only while the player is playing, so a pause or completion ends the loop
     * at the next tick.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (mediaPlayer.isPlaying()) {
                seekBar.setProgress((int) position);
                handler.postDelayed(progressUpdater, 10);
                // position is kept in seconds and read from the player on every tick
                position = mediaPlayer.getCurrentPosition() / 1000f;
                timeText.setText(AppUtil.formatSeconds(position));
                // Remaining time is duration minus the position: with a duration of 185 and a
                // position of 60.5, this formats 124.5 seconds.
                remainTimeText.setText("- " + AppUtil.formatSeconds(duration - position));
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            onBackPressed();
        } else if (id == R.id.iv_play) {
            if (mediaPlayer.isPlaying()) {
                // The pending tick is removed before pausing so the labels stop updating while
                // the audio is paused.
                handler.removeCallbacks(progressUpdater);
                playButton.setImageResource(android.R.drawable.ic_media_play);
                mediaPlayer.pause();
            } else {
                playButton.setImageResource(android.R.drawable.ic_media_pause);
                mediaPlayer.start();
                handler.postDelayed(progressUpdater, 10);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_play_music);
        initViews();

        filePath = getIntent().getStringExtra("filePath");
        duration = AppUtil.getAudioDuration(filePath);
        timeText.setText("0:00");
        remainTimeText.setText("- " + AppUtil.formatSeconds(duration));
        // The bar works in whole seconds: its max is the value from AppUtil.getAudioDuration, and
        // onStopTrackingTouch multiplies the progress by 1000 for seekTo.
        seekBar.setMax(duration);
        seekBar.setProgress(0);
        // Must exist before preparePlayer, because onPrepared posts progressUpdater to this
        // handler.
        handler = new Handler();
        preparePlayer();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //将当前进度保存到出时进度
                handler.removeCallbacks(progressUpdater);
                // Resyncs the position with the dropped thumb: releasing at 42 sets position to
                // 42.0 and seeks the player to 42000 ms.
                int progress = seekBar.getProgress();
                position = progress;
                handler.postDelayed(progressUpdater, 10);
                mediaPlayer.seekTo(progress * 1000);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    private void initViews() {
        playButton = findViewById(R.id.iv_play);
        timeText = findViewById(R.id.tv_time);
        seekBar = findViewById(R.id.seek_bar);
        remainTimeText = findViewById(R.id.tv_time_remain);
        playButton.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    private void preparePlayer() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    handler.postDelayed(progressUpdater, 10);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resets the position and bar and stops ticking, then re-prepares the player;
                    // the onPrepared listener above fires again and starts playback.
                    playButton.setImageResource(R.drawable.ic_play);
                    position = 0;
                    seekBar.setProgress(0);
                    handler.removeCallbacks(progressUpdater);
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        // Ticks are cancelled first so the runnable does not run against a player that is being
        // released.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nulling the field makes a second call skip the player block.
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback does not outlive the screen; the player is stopped and released on every pause.
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A player released by onPause is prepared again, and plays from the start.
        if (mediaPlayer == null) {
            position = 0;
            seekBar.setProgress(0);
            preparePlayer();
        }
    }
}
