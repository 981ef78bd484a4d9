/*
 * Loads the group's chat record through the self manager, reads its "msg_top_list" array into
 * entities and lists each one's subject. The entity list and the adapter rows are filled in the
 * same order, so a row's position picks its message when the warn dialog confirms an unpin. A
 * successful unpin through the group manager sets RESULT_OK and reloads the list from the server.
 * Failures in either call only show the error text.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDTopMessageEntity;
import com.elbenor.wc.view.QDWarnDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemClickListener;

/**
 * The pinned messages of group "groupId", read from the server. Tapping one offers to unpin it;
 * after a change the caller gets RESULT_OK and reloads its pinned banner.
 */
public class QDTopMessageListActivity extends QDBaseActivity {

    public String groupId;
    /**
     * Kept in step with the adapter's rows and replaced as a whole on every load.
     */
    public List<QDTopMessageEntity> topMessages = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_message_list);
        initTitleBar();
        titleNameText.setText(R.string.group_top_message);
        // Sets up emptyStateView before it is handed to the list, so an empty result shows the
        // empty-search picture and text.
        showEmptyView(R.mipmap.ic_empty_search, R.string.empty_top_message);
        groupId = getIntent().getStringExtra("groupId");

        ListView listView = findViewById(R.id.lv_list);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyStateView);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, final int position, long id) {
                // The warn dialog is shared by the activity, so each tap sets cancel, content and
                // confirm listener again before showing it.
                getWarnDialog().setShowCancel(true);
                getWarnDialog().setContent(R.string.top_message_cancel_warn);
                getWarnDialog().setOnConfirmListener(new QDWarnDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Reads the list when the user confirms, using the position that was
                        // tapped.
                        cancelTop(topMessages.get(position).getMsgId());
                    }
                });
                getWarnDialog().showDialog();
            }
        });
        loadTopMessages();
    }

    public final void loadTopMessages() {
        QDClient.getInstance().getSelfManager().getChat("group", groupId, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JsonObject data = QDGson.getGson().fromJson(result, JsonObject.class);
                // A missing "msg_top_list" gives a null element, which Gson turns into a null
                // list; the next step treats that as empty.
                List<QDTopMessageEntity> list = QDGson.getGson().fromJson(data.get("msg_top_list"),
                        new TypeToken<List<QDTopMessageEntity>>() {
                        }.getType());
                topMessages = list == null ? new ArrayList<QDTopMessageEntity>() : list;
                adapter.clear();
                for (QDTopMessageEntity entity : topMessages) {
                    adapter.add(entity.getMsgData().getSubject());
                }
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }
        });
    }

    public final void cancelTop(String msgId) {
        QDClient.getInstance().getGroupManager().cancelTopMessage(groupId, msgId, new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                QDUtil.showToast(context, R.string.un_top_success);
                // The result is set before the reload finishes, so the caller learns of the change
                // even if this screen is closed right away.
                setResult(RESULT_OK);
                loadTopMessages();
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }
        });
    }
}
