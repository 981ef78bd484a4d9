/*
 * Shows the user's accounts in a list, fetched from the client's account manager every time the
 * screen starts, and opens a tapped row in either a detail screen or a chat screen. The detailMode
 * flag is read in three places: when the adapter is built, in the list callback, and in the row
 * click handler. onCreate must run before onStart because the callback writes into the adapter
 * created there. A waiting dialog is shown before each request and dismissed on both success and
 * error.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDAccModel;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccListAdapter;
import unnamed.AccListUtil;
import unnamed.ItemClickListener;
import unnamed.SingleClickListener;

/**
 * 我的 账号 页面
 */
public class QDAccSelfActivity extends QDBaseActivity{
    // 数据列表
    public ListView listView;
    public AccListAdapter adapter;

    public ViewStub emptyStub;

    // 是为账号详情模式，否为账号聊天模式
    public boolean detailMode;

    // 获取数据列表回调
    public QDResultCallBack<List<QDAccModel>> accListCallback = new QDResultCallBack<List<QDAccModel>>() {
        @Override
        public void onSuccess(List<QDAccModel> qdAccModels) {
            // Dismissed first so the dialog closes whichever branch runs below.
            getWaitingDialog().dismiss();
            if (detailMode) {
                // In detail mode the full list is prepared and shown; chat mode below keeps only
                // followed accounts.
                AccListUtil.prepare(qdAccModels);
                adapter.setData(qdAccModels);
            } else {
                // Only accounts whose getIsFollow() equals 1 are kept; for example, three accounts
                // flagged 1, 0, 1 give a list of two, and an empty result gives an empty list.
                final List<QDAccModel> models = new ArrayList<>();
                for (QDAccModel model : qdAccModels) {
                    if (model.getIsFollow() == 1) {
                        models.add(model);
                    }
                }

                adapter.setData(models);
            }
        }

        @Override
        public void onError(String s) {
            getWaitingDialog().dismiss();
            // The localized prefix is joined directly to the SDK's error text.
            QDUtil.showToast(context, getResources().getString(R.string.acc_get_list_error) + s);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_self);
        listView = findViewById(R.id.lv_as_list);
        emptyStub = findViewById(R.id.view_stub);
        // 初始化标题栏
        initTitleBar();
        titleBackText.setText(R.string.acc_self);
        titleRightIcon.setImageResource(R.mipmap.ic_add);
        titleRightIcon.setVisibility(View.VISIBLE);

        adapter = new AccListAdapter(context, detailMode);
        listView.setAdapter(adapter);
        // While the adapter has no rows the stub is shown; making it visible now also covers the
        // time before the first fetch returns.
        listView.setEmptyView(emptyStub);
        emptyStub.setVisibility(View.VISIBLE);

        titleRightIcon.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, QDAccListActivity.class);
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onSingleItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent;
                if (detailMode) {
                    intent = new Intent(context, QDAccDetailActivity.class);
                } else {
                    intent = new Intent(context, QDAccChatActivity.class);
                    // Position i indexes the adapter's current data, so in chat mode it counts
                    // only followed accounts; the chat screen also receives the name as its title.
                    intent.putExtra("title", adapter.getItem(i).getName());
                }
                intent.putExtra("accId", adapter.getItem(i).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back from the add screen fetches the list again.
        getWaitingDialog().show();

        QDClient.getInstance().getAccManager().getAccList(accListCallback);
    }
}
