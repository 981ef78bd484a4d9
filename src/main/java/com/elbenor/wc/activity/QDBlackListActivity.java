/*
 * Loads the blacklist once into the adapter when the screen opens. removeFromBlackList takes an
 * account and its row position, asks the server to unblock the account and removes the row only
 * after the server succeeds. The waiting dialog covers the request and is dismissed on both
 * outcomes.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDBlackListAdapter;

import java.util.List;

/**
 * The users this user has blacklisted; each row's remove button takes one off the list.
 */
public class QDBlackListActivity extends QDBaseActivity {

    public QDBlackListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        initTitleBar();
        titleNameText.setText(R.string.contact_black);
        showEmptyView(R.mipmap.ic_empty_search, R.string.empty_black_list);

        ListView listView = findViewById(R.id.lv_list);
        adapter = new QDBlackListAdapter(context);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyStateView);

        QDClient.getInstance().getFriendManager().getBlackList(new QDResultCallBack<List<QDFriend>>() {
            @Override
            public void onSuccess(List<QDFriend> friends) {
                // On error the adapter stays empty and the empty view shows.
                adapter.setFriends(friends);
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }
        });
    }

    /**
     * The row is removed by index, not by account, so position must still point at the same row
     * when the server answers.
     */
    public void removeFromBlackList(String account, final int position) {
        getWaitingDialog().showDialog();
        QDClient.getInstance().getFriendManager().removeBlack(account, new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                getWaitingDialog().dismissDialog();
                adapter.removeFriend(position);
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, error);
            }
        });
    }
}
