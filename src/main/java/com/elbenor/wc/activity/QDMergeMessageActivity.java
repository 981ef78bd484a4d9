package com.elbenor.wc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.http.QDGson;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages folded into a merged forward: the "message" content holds them as a JSON array.
 * Each row shows the sender and the text, or the subject for other kinds.
 */
public class QDMergeMessageActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_message);
        initTitleBar();
        titleNameText.setText(getIntent().getStringExtra("searchTitle"));

        QDMessage message = getIntent().getParcelableExtra("message");
        List<QDMessage> messages = QDGson.getGson().fromJson(message.getContent(), new TypeToken<List<QDMessage>>() {
        }.getType());
        List<String> rows = new ArrayList<>();
        for (QDMessage m : messages) {
            String text = TextUtils.equals(m.getType(), "text") ? m.getText() : m.getSubject();
            rows.add(m.getSenderName() + ": " + text);
        }
        ListView listView = findViewById(R.id.lv_list);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
    }
}
