/*
 * Plays a video named by the "filePath" extra, either straight from a local path or, for a path
 * starting with "http" in any case, from a cached copy under AppPaths.VIDEO_DIR that is downloaded
 * first when absent. While downloading, the horizontal bar follows the download progress, and both
 * progress bars are hidden once the VideoView reports it is prepared. A failed download shows the
 * error message and closes the screen.
 */
package com.elbenor.wc.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.io.File;

import unnamed.AppPaths;
import unnamed.SingleClickListener;

public class QDPlayVideoActivity extends QDBaseActivity {
    private VideoView videoView;
    private String filePath;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private ProgressBar horizontalProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        videoView = findViewById(R.id.video_view);
        closeButton = findViewById(R.id.iv_close);
        progressBar = findViewById(R.id.progress_bar);
        horizontalProgressBar = findViewById(R.id.progress_horizontal);

        filePath = getIntent().getStringExtra("filePath");
        // The extra defaults to true, so unless a caller passes false the video view is stretched
        // to fill its ConstraintLayout parent in both directions.
        if (getIntent().getBooleanExtra("isFromChat", true)) {
            videoView.setLayoutParams(new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
        // The scheme test lowercases first, so "HTTP" and "https" both take the download path.
        if (filePath.toLowerCase().startsWith("http")) {
            downloadAndPlay(filePath);
        } else {
            videoView.setVideoPath(filePath);
            playLocalVideo();
        }
        closeButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback and suspends the view, which frees the player it holds, when the screen
        // is destroyed.
        videoView.stopPlayback();
        videoView.suspend();
    }

    /**
     * Shared by the local and downloaded cases, so the caller must set the video path first. The
     * controller is attached before start, and the prepared listener hides both the spinner and
     * the download bar, which also covers the case where no download happened.
     */
    private void playLocalVideo() {
        MediaController mediaController = new MediaController(this);
        mediaController.show();
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                horizontalProgressBar.setVisibility(View.GONE);
            }
        });
        videoView.start();
    }

    private void downloadAndPlay(String streamingUrl) {
        // The cache name is everything after the last slash: a URL ending in /v/clip.mp4 is stored
        // as VIDEO_DIR + "clip.mp4", so two URLs with the same final segment share one cached
        // file.
        String fileName = streamingUrl.substring(streamingUrl.lastIndexOf("/") + 1);
        String videoPath = AppPaths.VIDEO_DIR + fileName;
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            videoView.setVideoPath(videoPath);
            playLocalVideo();
        } else {
            QDClient.getInstance().getFileManager().downloadFile(
                    videoPath, streamingUrl, new QDFileDownLoadCallBack() {
                        @Override
                        public void onDownLoadSuccess(String filePath) {
                            videoView.setVideoPath(filePath);
                            playLocalVideo();
                        }

                        @Override
                        public void onDownLoading(int progress) {
                            horizontalProgressBar.setProgress(progress);
                        }

                        @Override
                        public void onDownLoadFailed(String message) {
                            QDUtil.showToast(context, message);
                            finish();
                        }
                    }
            );
        }
    }
}
