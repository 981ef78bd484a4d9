/*
 * Shows one user's sign records: a header card with avatar, name and record count, above a list of
 * the individual records. The detail JSON comes from the "info" extra; when that is empty it is
 * fetched by the "date" and "userId" extras instead. Tapping a row opens the single-record screen
 * with that row's id and the isNew flag.
 */
package com.elbenor.wc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.manager.QDSignManager;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDSelfRecordAdapter;

import com.google.gson.JsonArray;
import unnamed.ItemClickListener;
import com.google.gson.JsonObject;
import unnamed.AvatarLoader;
import unnamed.UserCardHolder;

/**
 * 考勤详情
 */
public class QDSignDetailActivity extends QDBaseActivity {

    public ListView listView;
    public UserCardHolder userCard;
    public QDSelfRecordAdapter adapter;

    /**
     * One JSON object kept as a string, holding a "user" object (id, name, avatar) and a
     * "sign_list" array; showDetail parses it and loadRecords replaces it.
     */
    public String info;
    /**
     * Defaults to false when the extra is absent; it selects the record fetch and is forwarded to
     * the single-record screen.
     */
    public boolean isNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_detail);
        initTitleBar();
        titleNameText.setText(R.string.sign_detail);


        listView = findViewById(R.id.lv_list);
        userCard = new UserCardHolder(findViewById(R.id.view_user));

        isNew = getIntent().getBooleanExtra("isNew", false);
        info = getIntent().getStringExtra("info");
        // The adapter is attached before any data arrives, so showDetail only has to hand it the
        // array.
        adapter = new QDSelfRecordAdapter(context);
        listView.setAdapter(adapter);

        // Without passed-in detail JSON, fetch the records for the given date and user
        if (TextUtils.isEmpty(info)) {
            loadRecords();
        } else {
            showDetail();
        }

        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, QDSignSingleDetailActivity.class);
                // Each row is an element of sign_list, and its "id" is read as a string to
                // identify the record.
                intent.putExtra("signId", adapter.getItem(position).get("id").getAsString());
                intent.putExtra("isNew", isNew);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取考勤记录
     */
    public final void loadRecords() {
        String date = getIntent().getStringExtra("date");
        String userId = getIntent().getStringExtra("userId");
        QDSignManager.getInstance().getSignRecordList(date, userId, isNew, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JsonArray contactArray = QDGson.getGson().fromJson(result, JsonArray.class);
                // An empty result leaves nothing to display, so the screen closes.
                if (contactArray.size() <= 0) {
                    finish();
                } else {
                    // Only the first element is used, turned back into a string so that showDetail
                    // parses it the same way as the intent-supplied case.
                    info = contactArray.get(0).getAsJsonObject().toString();
                    showDetail();
                }
            }

            @Override
            public void onError(String error) {
                // On failure the error text is shown briefly and the screen closes.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * 显示详情
     */
    @SuppressLint("StringFormatMatches")
    public final void showDetail() {
        JsonObject node = QDGson.getGson().fromJson(info, JsonObject.class);

        JsonObject userNode = node.get("user").getAsJsonObject();
        String userId = userNode.get("id").getAsString();
        String name = userNode.get("name").getAsString();
        String avatar = userNode.get("avatar").getAsString();
        AvatarLoader.getInstance().loadAvatar(context, userId, name, avatar, userCard.avatarView);
        userCard.nameText.setText(name);
        userCard.hiddenView.setVisibility(View.GONE);
        // The count is the length of sign_list; for example, three records put 3 into the
        // clock_count format.
        userCard.countText.setText(String.format(
                context.getResources().getString(R.string.clock_count),
                node.get("sign_list").getAsJsonArray().size()));

        // The same array feeds the list, so the header count matches the rows shown.
        adapter.setData(node.get("sign_list").getAsJsonArray());
    }

}
