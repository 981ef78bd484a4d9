/*
 * Builds the about screen from the login config JSON. It shows the app version prefixed with "v"
 * and the authorized unit named by "scname", or the unauthorized text when that key is absent. It
 * reveals the feedback row only when the nested "client_ext" object has a non-empty
 * "feedback_phone". The three title rows open two fixed web pages and the feedback screen.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.elbenor.wc.R;

import unnamed.AppUtil;
import com.google.gson.JsonObject;

public class QDAboutActivity extends QDBaseActivity implements View.OnClickListener{
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitleBar();
        titleBackText.setText(R.string.str_about);
        ((TextView)findViewById(R.id.tv_version)).setText("v"+ AppUtil.getAppVersionName(context));
        TextView tv = (TextView)findViewById(R.id.tv_authorized);
        String configStr = QDLoginInfo.getInstance().getConfig();
        // The stored config string is parsed as a JSON object, and its optional keys drive the
        // rest of this screen.
        JsonObject configNode = QDGson.getGson().fromJson(configStr,JsonObject.class);
        if (configNode.has("scname")) {
            // Only the "%20" escape is undone, so "Unit%20A" becomes "Unit A" while other percent
            // escapes remain as they are.
            String sname = configNode.get("scname").getAsString().replace("%20"," ");

            tv.setText(String.format(getResources().getString(R.string.authorized_unit), sname));
        } else {
            // The same format string is used here, with the unauthorized text filling the
            // placeholder instead of a unit name.
            tv.setText(String.format(getResources().getString(R.string.authorized_unit),getResources().getString(R.string.str_unauthorized)));
        }
        if (configNode.has("client_ext")) {
            // "client_ext" holds a JSON object encoded as a string, so it is parsed a second time.
            String clientExtStr = configNode.get("client_ext").getAsString();
            JsonObject clientExt = QDGson.getGson().fromJson(clientExtStr,JsonObject.class);
            // The feedback entry is only shown when a feedback phone is configured.
            if (clientExt.has("feedback_phone") && !TextUtils.isEmpty(clientExt.get("feedback_phone").getAsString())) {
                // The divider and the feedback row are made visible together; otherwise both keep
                // their layout visibility.
                findViewById(R.id.iv_line1).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_title3).setVisibility(View.VISIBLE);
            }
        }

        findViewById(R.id.tv_title1).setOnClickListener(this);
        findViewById(R.id.tv_title2).setOnClickListener(this);
        // The listener is attached even when the row is not shown, and a hidden view receives no
        // taps.
        findViewById(R.id.tv_title3).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_title1:
                // Both web rows pass a fixed address in the "webUrl" extra, and the two addresses
                // differ only in their final route segment.
                intent = new Intent(context,QDWebActivity.class);
                intent.putExtra("webUrl","https://portal.example/leadapp/mobileapp/?isMicroService=true&standalone=false#/leadapp/mobileapp/mobile/app_syxy");
                startActivity(intent);
                break;
            case R.id.tv_title2:
                intent = new Intent(context,QDWebActivity.class);
                intent.putExtra("webUrl","https://portal.example/leadapp/mobileapp/?isMicroService=true&standalone=false#/leadapp/mobileapp/mobile/app_ysxy");
                startActivity(intent);
                break;
            case R.id.tv_title3:
                startActivity(new Intent(context,QDFeedbackActivity.class));
                break;
        }
    }
}
