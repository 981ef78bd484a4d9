/*
 * Loads the user's friend labels into the list and adds new ones. The add button collects the
 * titles already shown and opens the add screen for a result. On RESULT_OK the returned label is
 * appended to the adapter, so the list grows without reloading.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDLabel;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDLabelListAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.SingleClickListener;

/**
 * The user's friend labels. The add button opens QDLabelAddActivity with the titles in use; the
 * label it creates is appended to the list.
 */
public class QDLabelListActivity extends QDBaseActivity {

    /**
     * Request code that ties onActivityResult back to the add screen.
     */
    private static final int REQUEST_ADD_LABEL = 100;

    public QDLabelListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_list);
        initTitleBar();
        titleNameText.setText(R.string.friend_label);
        titleRightIcon.setImageResource(R.mipmap.ic_add);
        titleRightIcon.setVisibility(View.VISIBLE);
        showEmptyView(R.mipmap.ic_friend_label, R.string.empty_label);

        ListView listView = findViewById(R.id.lv_list);
        adapter = new QDLabelListAdapter(context);
        listView.setAdapter(adapter);
        // emptyStateView shows while the adapter has no rows.
        listView.setEmptyView(emptyStateView);

        titleRightIcon.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ArrayList<String> titles = new ArrayList<>();
                // When labels is null, an empty title list is sent.
                if (adapter.labels != null) {
                    for (QDLabel label : adapter.labels) {
                        titles.add(label.getTitle());
                    }
                }
                Intent intent = new Intent(context, QDLabelAddActivity.class);
                intent.putStringArrayListExtra("labelTitleList", titles);
                startActivityForResult(intent, REQUEST_ADD_LABEL);
            }
        });

        // The call is asynchronous: the list stays empty until onSuccess, and on error only a
        // toast appears.
        QDClient.getInstance().getFriendManager().getLabelList(new QDResultCallBack<List<QDLabel>>() {
            @Override
            public void onSuccess(List<QDLabel> result) {
                adapter.setLabels(result);
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled results and missing data are ignored.
        if (requestCode == REQUEST_ADD_LABEL && resultCode == RESULT_OK && data != null) {
            adapter.addLabel((QDLabel) data.getSerializableExtra("label"));
        }
    }
}
