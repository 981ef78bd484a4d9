/*
 * Searches pending inbox items within the category passed as "index" and shows the matches in an
 * InboxAdapter, with an empty-state view when the list has no rows. The search action trims the
 * keyword and replaces the adapter data with the JSON array that comes back. Tapping a row pulls a
 * target URL out of JSON nested inside the item and opens it. The adapter's complete callback
 * marks an item done on the server by its "gid" and then updates that row. Cancel posts a "finish"
 * event on EventBus before going back.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDAppItem;

import unnamed.AppUtil;
import com.google.gson.JsonArray;
import org.greenrobot.eventbus.EventBus;
import unnamed.InboxAdapter;
import unnamed.ItemClickListener;
import com.google.gson.JsonObject;

/**
 * 搜索待办
 */
public class QDSearchInboxActivity extends QDBaseActivity {

    public EditText searchInput;
    public TextView cancelView;
    public ImageView clearView;
    public ListView listView;

    public InboxAdapter adapter;

    public int inboxIndex; // 待办分类，保存下，用于搜索时使用


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_inbox);

        bindViews();
        showEmptyView(R.mipmap.ic_empty_search, R.string.empty_search_result);
        adapter = new InboxAdapter(context, completeListener);
        listView.setAdapter(adapter);
        // The empty-state view is prepared by showEmptyView just above and appears whenever the
        // adapter has no rows.
        listView.setEmptyView(emptyStateView);

        // Defaults to 0 when the caller passes no "index".
        inboxIndex = getIntent().getIntExtra("index", 0);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword is trimmed; an empty keyword is still sent.
                    String key = searchInput.getText().toString().trim();
                    searchInbox(key);
                }
                return false;
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the plain string "finish" to the default EventBus, so subscribers to
                // String events receive it before this screen closes.
                EventBus.getDefault().post("finish");
                hideKeyboard();
                onBackPressed();
            }
        });

        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                JsonObject item = adapter.getItem(position);
                // The row's "msg" field holds a JSON string; its body.extdata is decoded with
                // QDUtil.decodeString and parsed as a QDAppItem. Rows without a target do nothing.
                String content = item.get("msg").getAsString();
                JsonObject json = QDGson.getGson().fromJson(content, JsonObject.class);
                String extendData = json.getAsJsonObject("body").get("extdata").getAsString();
                extendData = QDUtil.decodeString(extendData);
                QDAppItem appItem = QDGson.getGson().fromJson(extendData, QDAppItem.class);
                if (appItem.getTarget() == null) {
                    return;
                }
                AppUtil.openLink(context, appItem.getTarget().getUrl());
            }
        });
    }

    public final void bindViews() {
        searchInput = findViewById(R.id.et_search);
        cancelView = findViewById(R.id.tv_cancel);
        clearView = findViewById(R.id.iv_clear);
        TextView infoView = findViewById(R.id.tv_info);
        listView = findViewById(R.id.lv_list);
    }

    /**
     * 设置待办状态
     */
    public final void setInboxCompleted(String inboxId, final int position) {
        getWaitingDialog().show();
        // Status 1 is sent for the item; on success only the row at position is marked complete
        // locally, and the list is not reloaded.
        QDClient.getInstance().getWorkManager().setInboxStatus(inboxId, 1, new QDResultCallBack() {
            @Override
            public void onError(String error) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(Object object) {
                getWaitingDialog().dismiss();
                adapter.markCompleted(position);
                QDUtil.showToast(context, R.string.deal_had_completed);
            }
        });
    }

    public final void searchInbox(String key) {
        // No waiting dialog is used here. The reply string is parsed as a JSON array that fully
        // replaces the adapter data.
        QDClient.getInstance().getWorkManager().getInboxList(key, inboxIndex, 1, 1, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                JsonArray result = QDGson.getGson().fromJson(json, JsonArray.class);
                adapter.updateData(result);
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }
        });
    }

    /**
     * inbox Item 操作回调
     **/
    public InboxAdapter.OnCompleteListener completeListener = new InboxAdapter.OnCompleteListener() {
        @Override
        public void onComplete(int position) {
            // The adapter position is mapped to the item's "gid", which the server call needs.
            JsonObject node = adapter.getItem(position);
            setInboxCompleted(node.get("gid").getAsString(), position);
        }
    };
}
