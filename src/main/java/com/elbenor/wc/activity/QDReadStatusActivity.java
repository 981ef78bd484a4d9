/*
 * Shows which members of a group have and have not opened one message. onCreate takes the message
 * from the intent, prepares empty account and member lists and the list adapter, then
 * loadReadStatus asks QDClient for the read status. The JSON reply goes to bindReadStatus, which
 * splits accounts by their "isopen" flag, keeps only accounts found among the locally stored group
 * members, fills both count tabs and opens on the unread list. Tapping a tab switches the list
 * through showUsers, and the notice button hands the unread members to QDMsgReceiverActivity.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDReadStatusAdapter;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 消息已读状态展示界面
 */
public class QDReadStatusActivity extends QDBaseActivity implements View.OnClickListener {
    public TextView unreadCountView;

    public TextView readCountView;
    public TextView emptyView;
    public ListView userListView;

    public QDReadStatusAdapter adapter;

    /**
     * Format strings from resources; each one is filled by String.format with a single int count.
     */
    public String unreadCountFormat;

    public String readCountFormat;

    public String allReadText;

    public String allUnreadText;


    /**
     * Lowercased account ids from the server reply, split by isopen; member accounts are
     * lowercased too before matching, so the comparison ignores case.
     */
    public List<String> readAccounts;

    public List<String> unreadAccounts;

    /**
     * Group members whose account appears in readAccounts or unreadAccounts; these member lists,
     * not the raw account lists, drive the counts and the visible list.
     */
    public List<QDGroupMember> readMembers;

    public List<QDGroupMember> unreadMembers;

    public Button noticeButton;

    public QDMessage message;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_unread_count:
                // Both tabs are grayed first and then the tapped one gets the normal color, so
                // exactly one tab looks active.
                updateTabColors();

                unreadCountView.setTextColor(context.getResources().getColor(R.color.colorTextNormal));

                showUsers(false);

                break;
            case R.id.tv_read_count:
                updateTabColors();

                readCountView.setTextColor(context.getResources().getColor(R.color.colorTextNormal));

                showUsers(true);

                break;
            case R.id.btn_notice:
                // The unread members travel through a static field on the receiver screen rather
                // than the intent, so it has to be set before startActivity; the message itself
                // goes as a parcelable extra.
                QDMsgReceiverActivity.receivers = unreadMembers;
                Intent intent = new Intent(context, QDMsgReceiverActivity.class);
                intent.putExtra("message",message);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_read_status);

        initTitleBar();
        initViews();

        titleNameText.setText("阅读列表");

        message = getIntent().getParcelableExtra("message");

        // The lists are created before loadReadStatus because bindReadStatus appends to them from
        // the callback.
        readAccounts = new ArrayList<>();
        unreadAccounts = new ArrayList<>();

        readMembers = new ArrayList<>();
        unreadMembers = new ArrayList<>();

        adapter = new QDReadStatusAdapter(context);

        userListView.setAdapter(adapter);

        loadReadStatus();
    }


    public final void loadReadStatus() {
        // Without a message there is nothing to query, so the screen closes at once.
        if (message == null) {
            QDUtil.showToast(context, "消息为空");
            finish();
            return;
        }

        getWaitingDialog().showLoading();

        QDClient.getInstance().getMsgReadStatus(message, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(final String response) {
                // View changes are posted with runOnUiThread so they run on the main thread,
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWaitingDialog().hideLoading();

                        // An empty reply is treated as no data: both counts show zero and the
                        // notice button is hidden.
                        if (response.isEmpty()) {
                            readCountView.setText(String.format(readCountFormat, 0));

                            unreadCountView.setText(String.format(unreadCountFormat, 0));

                            noticeButton.setVisibility(View.GONE);

                            return;
                        }

                        JsonObject jsonNode = QDGson.getGson().fromJson(response, JsonObject.class);

                        String groupId = jsonNode.get("groupid").getAsString();

                        if (jsonNode.has("users")) {
                            JsonArray usersNode = jsonNode.getAsJsonArray("users");

                            bindReadStatus(groupId, usersNode);
                        } else {
                            // A reply without "users" shows the sizes of the account lists, which
                            // on a first load are still empty, so both counts read zero.
                            readCountView.setText(String.format(readCountFormat, readAccounts.size()));

                            unreadCountView.setText(String.format(unreadCountFormat, unreadAccounts.size()));
                        }
                    }
                });
            }

            @Override
            public void onError(String errorInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On error the dialog closes and the screen falls back to zero counts with
                        // no notice button.
                        getWaitingDialog().hideLoading();

                        readCountView.setText(String.format(readCountFormat, 0));

                        unreadCountView.setText(String.format(unreadCountFormat, 0));

                        noticeButton.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    public final void bindReadStatus(String groupId, JsonArray jsonArray) {
        final List<QDGroupMember> members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);

        // Example: users [{"id":"A1","isopen":1},{"id":"b2","isopen":0}] gives readAccounts ["a1"]
        // and unreadAccounts ["b2"]; any isopen value other than 1 counts as unread.
        for (int i = 0, j = jsonArray.size(); i < j; i++) {
            JsonObject userNode = jsonArray.get(i).getAsJsonObject();

            String account = userNode.get("id").getAsString().toLowerCase();

            int isRead = userNode.get("isopen").getAsInt();

            if (isRead == 1) {
                readAccounts.add(account);
            } else {
                unreadAccounts.add(account);
            }
        }

        // Only accounts that match a stored member of groupId are counted and listed; reported ids
        // with no local member are left out.
        for (QDGroupMember member : members) {
            if (readAccounts.contains(member.getAccount().toLowerCase())) {
                readMembers.add(member);
            }

            if (unreadAccounts.contains(member.getAccount().toLowerCase())) {
                unreadMembers.add(member);
            }
        }

        readCountView.setText(String.format(readCountFormat, readMembers.size()));

        unreadCountView.setText(String.format(unreadCountFormat, unreadMembers.size()));

        showUsers(false);
    }

    /**
     * Swaps between the member list and the empty-state text for the chosen side. When empty, the
     * read side shows allUnreadText and the unread side shows allReadText. The notice button is
     * visible only on the unread side when at least one unread member exists.
     */
    public final void showUsers(boolean isRead) {
        if (isRead) {
            if (readMembers.size() == 0) {
                userListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(allUnreadText);
            } else {
                userListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.setMembers(readMembers);
            }

            noticeButton.setVisibility(View.GONE);
        } else {
            if (unreadMembers.size() == 0) {
                userListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(allReadText);

                noticeButton.setVisibility(View.GONE);
            } else {
                userListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.setMembers(unreadMembers);

                noticeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void updateTabColors() {
        readCountView.setTextColor(context.getResources().getColor(R.color.colorTextGray));
        unreadCountView.setTextColor(context.getResources().getColor(R.color.colorTextGray));
    }

    /**
     * Has to run after setContentView, since it looks up views in that layout, and before loading,
     * since the callbacks use these views and format strings.
     */
    public final void initViews() {
        unreadCountView = findViewById(R.id.tv_unread_count);
        readCountView = findViewById(R.id.tv_read_count);
        emptyView = findViewById(R.id.tv_empty);
        userListView = findViewById(R.id.lv_list);
        noticeButton = findViewById(R.id.btn_notice);

        unreadCountFormat = getResources().getString(R.string.unread_count);
        readCountFormat = getResources().getString(R.string.read_count);
        allReadText = getResources().getString(R.string.all_readed);
        allUnreadText = getResources().getString(R.string.all_unreaded);

        readCountView.setOnClickListener(this);
        unreadCountView.setOnClickListener(this);
        noticeButton.setOnClickListener(this);
    }
}
