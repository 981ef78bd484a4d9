/*
 * Sets up the list and its click handler once in onCreate and fetches the data in onStart, which
 * runs on first display and again on each return from another screen. A tap reads the account at
 * that position from the adapter and passes its id and name to the detail screen.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDAccModel;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.util.List;

import unnamed.AccListAdapter;
import unnamed.ItemClickListener;

/**
 * Every official account, the followed ones marked; a tap opens the account's detail page. The
 * list is read again on each start, so a follow made there shows on return.
 */
public class QDAccListActivity extends QDBaseActivity {

    public AccListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_list);
        initTitleBar();
        titleNameText.setText(R.string.acc_all);
        showEmptyView(R.mipmap.ic_empty_search, R.string.acc_empty);

        ListView listView = findViewById(R.id.lv_list);
        adapter = new AccListAdapter(context, true);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyStateView);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, QDAccDetailActivity.class);
                // The adapter's items are the models given to setData, so the position picks the
                // account that was tapped.
                intent.putExtra("accId", adapter.getItem(position).getId());
                intent.putExtra("title", adapter.getItem(position).getName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        QDClient.getInstance().getAccManager().getAccList(new QDResultCallBack<List<QDAccModel>>() {
            @Override
            public void onSuccess(List<QDAccModel> accounts) {
                // Each load replaces the adapter's data rather than adding to it, so repeated
                // starts do not duplicate rows.
                adapter.setData(accounts);
            }

            @Override
            public void onError(String error) {
                // On error the rows from the previous load stay on screen.
                QDUtil.showToast(context, getString(R.string.acc_get_list_error) + error);
            }
        });
    }
}
