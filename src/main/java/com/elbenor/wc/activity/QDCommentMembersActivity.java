package com.elbenor.wc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.longchat.base.http.QDGson;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDCommentMembersAdapter;

import com.google.gson.JsonArray;
import unnamed.ItemClickListener;

/**
 * Lists the members given as a JSON array in the "info" extra and returns the one tapped.
 */
public class QDCommentMembersActivity extends QDBaseActivity {

    public ListView listView;
    public QDCommentMembersAdapter memberAdapter;//联系人列表适配器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_member_list);

        initTitleBar();
        titleBackText.setText(R.string.comment_member_title);
        // The search bar of the shared layout is hidden here.
        findViewById(R.id.view_search).setVisibility(View.GONE);

        listView = findViewById(R.id.lv_list);
        memberAdapter = new QDCommentMembersAdapter(context);
        listView.setAdapter(memberAdapter);

        String info = getIntent().getStringExtra("info");
        JsonArray contactArray = QDGson.getGson().fromJson(info, JsonArray.class);
        memberAdapter.setData(contactArray);

        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the tapped row position as "index"; the caller maps it back into the
                // same JsonArray order it passed in.
                Intent intent = new Intent();
                intent.putExtra("index", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }


}
