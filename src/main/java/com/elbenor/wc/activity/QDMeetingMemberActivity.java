/*
 * Shows a meeting's attendee list using the group member list layout with its search bar hidden.
 * The "info" extra is parsed into a JSON array for QDCommentMembersAdapter. Tapping a row opens
 * that person's detail screen, passing the row's "id" as "userId".
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDCommentMembersAdapter;

import unnamed.ItemClickListener;

/**
 * A meeting's attendees: "info" is their JSON array ({id, name, avatar}); a row opens the person.
 */
public class QDMeetingMemberActivity extends QDBaseActivity {

    public QDCommentMembersAdapter memberAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);
        initTitleBar();
        findViewById(R.id.view_search).setVisibility(View.GONE);
        titleNameText.setText(R.string.meeting_member);

        ListView listView = findViewById(R.id.lv_list);
        memberAdapter = new QDCommentMembersAdapter(context);
        listView.setAdapter(memberAdapter);
        // Parsing happens once, at creation. A value that is not a JSON array makes getAsJsonArray
        // throw here.
        memberAdapter.setData(JsonParser.parseString(getIntent().getStringExtra("info")).getAsJsonArray());
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, QDUserDetailActivity.class);
                // The adapter item is the JSON object at that position. It must carry an "id"
                // field, or get returns null and getAsString throws.
                intent.putExtra("userId", memberAdapter.getItem(position).get("id").getAsString());
                startActivity(intent);
            }
        });
    }
}
