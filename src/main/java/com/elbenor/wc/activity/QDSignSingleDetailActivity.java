/*
 * Loads one clock-in record from QDSignManager, passing "signId" and the "isNew" flag, which
 * defaults to false. The four text views are filled from the JSON string it returns.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.manager.QDSignManager;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.DateUtil;

/**
 * One clock-in record ("signId"): who, when, where and the note.
 */
public class QDSignSingleDetailActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_single_detail);
        initTitleBar();
        titleNameText.setText(R.string.sign_detail);

        final TextView nameText = findViewById(R.id.tv_name);
        final TextView timeText = findViewById(R.id.tv_time);
        final TextView placeText = findViewById(R.id.tv_location);
        final TextView noteText = findViewById(R.id.tv_note);
        // The dialog covers the fetch, and both callbacks dismiss it.
        getWaitingDialog().showDialog();
        QDSignManager.getInstance().getSignDetail(getIntent().getStringExtra("signId"),
                getIntent().getBooleanExtra("isNew", false), new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                getWaitingDialog().dismissDialog();
                JsonObject record = JsonParser.parseString(result).getAsJsonObject();
                // Each key read here must be present and non-null. A missing key makes get return
                // null, and the next call throws.
                nameText.setText(record.get("user_name").getAsString() + "  " + record.get("group_name").getAsString());
                timeText.setText(getString(R.string.sign_time,
                        DateUtil.format(record.get("create_time").getAsLong() * 1000L, "yyyy-MM-dd HH:mm:ss")));
                placeText.setText(getString(R.string.sign_place, record.get("area").getAsString()));
                noteText.setText(getString(R.string.sign_note, record.get("note").getAsString()));
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, error);
                // On error the screen closes rather than showing empty fields.
                finish();
            }
        });
    }
}
