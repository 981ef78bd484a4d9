/*
 * Full-screen video capture screen. A long press starts recording and a timer loop that ticks
 * every 50 ms, updating the progress ring and the elapsed-time label. Lifting the finger stops the
 * loop. A clip longer than 1.0s is kept and the send and delete buttons appear; a shorter one is
 * stopped, deleted and reported in a dialog. Send returns the file path and duration as the
 * activity result, while back and delete remove the recorded file. The recorder's own finish
 * callback also stops recording, through recordHandler.
 */
package com.elbenor.wc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.elbenor.wc.view.QDMovieRecorderView;
import com.elbenor.wc.view.QDRecordedButton;

public class QDShootActivity extends QDBaseActivity implements View.OnClickListener {
    //计时
    public boolean recording = false;
    // 是否录制完成
    public boolean finished = false;
    public TextView hintText;
    public TextView timeText;
    public ImageView deleteButton;
    public ImageView sendButton;
    public ImageView switchCameraButton;
    public QDMovieRecorderView recorderView;
    public QDRecordedButton recordButton;
    public ImageView backButton;
    /**
     * 录制结束回调
     */
    @SuppressLint("HandlerLeak")
    public Handler recordHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only message 1 acts: it stops the recorder and marks the clip finished. onLift sends
            // it for long enough clips, and so does the recorder's finish listener.
            if (msg.what == 1) {
                recorderView.stopRecord();
                finished = true;
            }
        }
    };

    public final void initViews() {
        recorderView = findViewById(R.id.ll_shoot_content);
        recordButton = findViewById(R.id.btn_shooting);
        deleteButton = findViewById(R.id.tv_shoot_delete);
        sendButton = findViewById(R.id.tv_shoot_send);
        switchCameraButton = findViewById(R.id.img_shoot_switch_camera);
        backButton = findViewById(R.id.shoot_back);
        hintText = findViewById(R.id.shoot_hint);
        timeText = findViewById(R.id.tv_shoot_time);

        // The maximum uses the same units as getTimeCount, which the timer label shows as
        // count/100 seconds, so a full ring corresponds to 8.0s on the label.
        recordButton.setMax(800);
        //添加按下松开监听
        recordButton.setOnGestureListener(new QDRecordedButton.OnGestureListener() {
            @Override
            public void onLift() {
                switchCameraButton.setEnabled(true);
                // 100 units is what the label shows as 1.0s, so only clips longer than that are
                // kept.
                if (recorderView.getTimeCount() > 100) //计时大于1.0s
                {
                    recordHandler.sendEmptyMessage(1);
                    recordButton.setVisibility(View.INVISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    // The too-short clip is stopped and its file deleted. The hint, back and
                    // switch-camera views come back only when the dialog's positive button is
                    // pressed.
                    showTooShortDialog();
                    recordHandler.sendEmptyMessageDelayed(2, 500);
                    recorderView.stopRecord();
                    if (recorderView.getmRecordFile() != null) {
                        recorderView.getmRecordFile().delete();
                    }
                }
                // Setting recording to true ends the timer loop, which reposts itself only while
                // the flag is false; reset then clears the button for the next try.
                recording = true;
                recordButton.reset();
            }

            @Override
            public void onOver() {

            }

            @Override
            public void onLongClick() { //开始录制
                // When the recorder finishes on its own, it sends the same stop message that a
                // long enough lift sends.
                recorderView.startRecord(new QDMovieRecorderView.OnRecordFinishListener() {
                    @Override
                    public void onRecordFinish() {
                        recordHandler.sendEmptyMessage(1);
                    }
                });

                hintText.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                // Setting recording to false arms the timer loop, and its first tick runs 50 ms
                // later.
                recording = false;
                timeHandler.sendEmptyMessageDelayed(0, 50);
            }
        });
        recorderView.setNoPermissionClickListener(new QDMovieRecorderView.NoPermissionClickListener() {
        });

        deleteButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public final void showTooShortDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.im_toast_time_short)
                .setCancelable(false)
                .setPositiveButton(R.string.str_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Puts the screen back into its pre-recording state, with the label reset
                        // to "0.0s" and hidden.
                        timeText.setText("0.0s");
                        timeText.setVisibility(View.INVISIBLE);
                        hintText.setVisibility(View.VISIBLE);
                        switchCameraButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(null, null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_activity_shoot);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick, so the self-reposting timer loop does not run on after the
        // activity is destroyed.
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @SuppressLint("HandlerLeak")
    public Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While recording is false, each tick pushes the count to the ring, schedules the next
            // tick in 50 ms and rewrites the label.
            if (recording != true) {
                recordButton.setProgress(recorderView.getTimeCount());
                timeHandler.sendEmptyMessageDelayed(0, 50);

                // Worked case: a count of 257 gives ss = 2 and ms = (257 % 100) / 10 = 5, so the
                // label reads "2.5s".
                int ss = (int) Math.floor((recorderView.getTimeCount()) / 100);
                int ms = (int) Math.floor(((recorderView.getTimeCount()) % 100) / 10);
                String timeStr = ss + "." + ms + "s";
                timeText.setText(timeStr);
            }
        }
    };

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.shoot_back:
                // Back deletes any recorded file before finishing, so a clip that was never sent
                // does not stay on disk.
                if (recorderView.getmRecordFile() != null) {
                    recorderView.getmRecordFile().delete();
                }
                finish();
                break;
            case R.id.img_shoot_switch_camera:
                recorderView.switchCamera();
                break;
            case R.id.tv_shoot_delete:
                // Delete discards the clip and restores the layout used before recording: the
                // record button, hint and back are shown, while send, delete and the time label
                // are hidden.
                if (recorderView.getmRecordFile() != null) {
                    recorderView.getmRecordFile().delete();
                }
                recordButton.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.INVISIBLE);
                timeText.setText("0.0s");
                backButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.GONE);
                break;
            case R.id.tv_shoot_send:
                intent.putExtra("filePath", recorderView.getmRecordFile().getAbsolutePath());
                // Duration is the count times 10. Since 100 counts show as 1.0s, this gives
                // milliseconds on that scale; for example, 257 becomes 2570.
                intent.putExtra("duration", recorderView.getTimeCount() * 10);
                setResult(Activity.RESULT_OK, intent);
                this.finish();
                break;
        }
    }
}
