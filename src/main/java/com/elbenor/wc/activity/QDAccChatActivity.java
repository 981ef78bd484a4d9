/*
 * Shows a list of titles only and keeps the full models in a parallel list. The adapter holds the
 * strings and articles holds the models in the same order, so a row's position indexes straight
 * into articles. The history is loaded once, asynchronously, in onCreate, and the empty view shows
 * until rows arrive.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDAccHistoryModel;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemClickListener;

/**
 * What official account "accId" (named "title") has published, newest first; a tap opens the
 * article in QDWebActivity.
 */
public class QDAccChatActivity extends QDBaseActivity {

    /**
     * Runs parallel to the adapter's rows; the loaded result replaces the whole list rather than
     * being merged into it.
     */
    public List<QDAccHistoryModel> articles = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_chat);
        initTitleBar();
        titleNameText.setText(getIntent().getStringExtra("title"));
        showEmptyView(R.mipmap.ic_empty_search, R.string.acc_empty_article);

        ListView listView = findViewById(R.id.lv_list);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyStateView);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Position maps directly into articles because the titles were added in the order
                // of this list.
                QDAccHistoryModel article = articles.get(position);
                Intent intent = new Intent(context, QDWebActivity.class);
                // Passes both the mobile URL and the whole model to the web screen.
                intent.putExtra("webUrl", article.getMobileUrl());
                intent.putExtra("accArticle", article);
                startActivity(intent);
            }
        });

        QDClient.getInstance().getAccManager().getAccHistory(getIntent().getStringExtra("accId"), new QDResultCallBack<List<QDAccHistoryModel>>() {
            @Override
            public void onSuccess(List<QDAccHistoryModel> result) {
                articles = result;
                for (QDAccHistoryModel article : articles) {
                    // Each add appends one row, so row i shows the title of articles.get(i).
                    adapter.add(article.getTitle());
                }
            }

            @Override
            public void onError(String error) {
                // On error the list stays empty and the empty view remains visible.
                QDUtil.showToast(context, error);
            }
        });
    }
}
