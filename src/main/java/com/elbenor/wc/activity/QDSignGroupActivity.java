/*
 * Shows clock-in group names in a single-choice list, using the member list layout with search
 * hidden. Each element of the parsed "info" array must be an object with a "name" string. The
 * chosen row's position is returned as the result.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.elbenor.wc.R;

import unnamed.ItemClickListener;

/**
 * Picks the clock-in group: "info" is the JSON array of groups, "index" the one in use. The
 * picked position goes back as "index".
 */
public class QDSignGroupActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);
        initTitleBar();
        findViewById(R.id.view_search).setVisibility(View.GONE);
        titleNameText.setText(R.string.sign_group);

        JsonArray groups = JsonParser.parseString(getIntent().getStringExtra("info")).getAsJsonArray();
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.get(i).getAsJsonObject().get("name").getAsString();
        }
        ListView listView = findViewById(R.id.lv_list);
        // Single-choice mode is needed for setItemChecked below to mark the current group's row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        // "index" defaults to 0, so the first group is checked when the caller sends none.
        listView.setItemChecked(getIntent().getIntExtra("index", 0), true);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Returns the array position, not a group id, so the caller must look it up in the
                // same array it sent.
                intent.putExtra("index", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
