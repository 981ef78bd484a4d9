/*
 * Shows a feedback hotline taken from the login config and opens the phone dialer with it when
 * tapped. The config is JSON whose "client_ext" value is itself a JSON string, so it is parsed
 * twice to reach "feedback_phone".
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.elbenor.wc.R;

import com.google.gson.JsonObject;

public class QDFeedbackActivity extends QDBaseActivity {
    public String hotline;
    public TextView tv_hotline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTitleBar();
        titleBackText.setText(R.string.about_feedback);
        tv_hotline = findViewById(R.id.tv_hotline);
        JsonObject node = QDGson.getGson().fromJson(QDLoginInfo.getInstance().getConfig(), JsonObject.class);

        // If either key is absent, hotline stays null and the view keeps its layout text.
        if (node.has("client_ext")) {
            String config = node.get("client_ext").getAsString();
            JsonObject ext = QDGson.getGson().fromJson(config, JsonObject.class);
            if (ext.has("feedback_phone")) {
                hotline = ext.get("feedback_phone").getAsString();
                tv_hotline.setText(hotline);
            }
        }

        findViewById(R.id.tv_hotline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no number was found, a tap does nothing.
                if (hotline == null) {
                    return;
                }
                Intent call = new Intent();
                // ACTION_DIAL only pre-fills the dialer with the number. The user still places the
                // call.
                call.setAction(Intent.ACTION_DIAL);
                call.setData(Uri.parse("tel:"+hotline));
                startActivity(call);
            }
        });
    }
}
