package com.elbenor.wc.activity;

import android.os.Bundle;

import com.longchat.base.callback.QDResultCallBack;
import com.elbenor.wc.R;
import com.elbenor.wc.view.X5WebView;

import unnamed.PermissionHelper;

/**
 * A meeting's audio room: the media server's page at "avUrl", opened once the microphone may be
 * used (without it the room can still be heard).
 */
public class QDAudioActivity extends QDBaseActivity {

    public X5WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        initTitleBar();
        titleNameText.setText(R.string.meeting_audio);

        webView = findViewById(R.id.web_view);
        final String avUrl = getIntent().getStringExtra("avUrl");
        PermissionHelper.requestAudio(context, new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                webView.loadUrl(avUrl);
            }

            @Override
            public void onError(String error) {
                webView.loadUrl(avUrl);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Leaving the screen leaves the room.
        webView.destroy();
        super.onDestroy();
    }
}
