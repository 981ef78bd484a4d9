/*
 * Lists the cloud files picked so far and lets a tap toggle each one in the shared CloudSelection.
 * The adapter gets the selected ids and a snapshot of the picked files. Each toggle updates
 * CloudSelection, redraws the rows and rewrites the count in the title. Back always returns
 * RESULT_OK.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDCloudAdapter;
import com.elbenor.wc.entity.QDCloud;

import java.util.ArrayList;

import unnamed.CloudSelection;
import unnamed.ItemClickListener;

/**
 * The cloud files picked so far, across folders. A tap unpicks a file or picks it again; going
 * back returns RESULT_OK so the folder refreshes its marks.
 */
public class QDCloudSelectedActivity extends QDBaseActivity {

    public QDCloudAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);
        initTitleBar();
        findViewById(R.id.view_search).setVisibility(View.GONE);

        ListView listView = findViewById(R.id.lv_list);
        adapter = new QDCloudAdapter(context);
        adapter.setOperateEnabled(false);
        adapter.setMultiSelect(true);
        adapter.setSelectedIds(CloudSelection.selected);
        // The rows are a copy taken once here, so later add and remove calls on CloudSelection do
        // not change which rows show, and an unpicked file can be picked again from its row.
        adapter.setCloudList(new ArrayList<>(CloudSelection.clouds));
        listView.setAdapter(adapter);
        updateTitle();

        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                QDCloud cloud = adapter.getItem(position);
                if (CloudSelection.selected.contains(cloud.getId())) {
                    CloudSelection.remove(cloud);
                } else {
                    CloudSelection.add(cloud);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
            }
        });
    }

    public void updateTitle() {
        // The title shows the current count; for example, three selected ids fill the string
        // resource with "3".
        titleNameText.setText(getString(R.string.cloud_selected, String.valueOf(CloudSelection.selected.size())));
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish, so the caller receives RESULT_OK whether or not
        // anything changed.
        setResult(RESULT_OK);
        finish();
    }
}
