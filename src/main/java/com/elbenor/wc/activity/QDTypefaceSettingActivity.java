/*
 * Maps a five-step seek bar onto the SIZES table. The stored message text size picks the starting
 * step, and each move sets the sample text and writes that size back to QDSDKConfig straight away.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.longchat.base.config.QDSDKConfig;
import com.elbenor.wc.R;

/**
 * The text size of chat messages, one of five steps; the sample shows it and it is kept at once.
 */
public class QDTypefaceSettingActivity extends QDBaseActivity {

    public static final float[] SIZES = {14f, 16f, 18f, 20f, 22f};

    public TextView sampleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_typeface_setting);
        initTitleBar();
        titleNameText.setText(R.string.typeface_setting);
        sampleText = findViewById(R.id.tv_sample);
        SeekBar sizeBar = findViewById(R.id.sb_size);
        sizeBar.setMax(SIZES.length - 1);

        float size = QDSDKConfig.getInstance().getMsgTextSize();
        // Ends at the largest step not above the stored size: 17 gives step 1 (16), 30 gives step
        // 4, and 12 matches none and keeps step 0 (14).
        int step = 0;
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i] <= size) {
                step = i;
            }
        }
        sizeBar.setProgress(step);
        sampleText.setTextSize(SIZES[step]);
        // The listener is attached after setProgress, so the starting position is not written back
        // as a new size.
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sampleText.setTextSize(SIZES[progress]);
                QDSDKConfig.getInstance().setMsgTextSize(SIZES[progress]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
