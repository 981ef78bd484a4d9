/*
 * Displays the stored message history of one app session, chosen by the "chatId" extra, and keeps
 * it current while open; the screen has no input area. onCreate loads the saved messages into the
 * adapter, tells the server about the last unread one, clears the local unread state, and
 * registers this activity as a message listener until onDestroy. Pulling down pages in older
 * messages from the database, anchored on the first shown message's time. onReceiveMsg appends
 * live batches for this chat and sets hasNewMessage, so that onPause clears the unread state
 * again.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDMessageCallBack;
import com.longchat.base.callback.QDMessageCallBackManager;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDSessionDao;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDAppChatAdapter;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class QDAppChatActivity extends QDBaseActivity implements QDMessageCallBack {

    public ListView chatListView;
    public QDAppChatAdapter chatAdapter;

    public String chatId;
    public SmartRefreshLayout refreshLayout;

    /**
     * Set when a live batch for this chat arrives and never reset, so every pause after that
     * repeats the local read marking.
     */
    public boolean hasNewMessage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        initTitleBar();

        String chatName = getIntent().getStringExtra("chatName");
        titleBackText.setText(chatName);

        // Hides the bottom bar of the shared chat layout.
        findViewById(R.id.ll_bottom_layout).setVisibility(View.GONE);

        chatListView = findViewById(R.id.lv_list);
        refreshLayout = findViewById(R.id.refresh_layout);

        chatAdapter = new QDAppChatAdapter(context);
        chatListView.setAdapter(chatAdapter);
        chatId = getIntent().getStringExtra("chatId");

        List<QDMessage> messageList = QDMessageDao.getInstance().getMessageByAppCode(chatId);
        chatAdapter.replaceMessages(messageList);
        // Fewer than 20 stored messages is treated as the whole history, so paging is switched
        // off; 12 messages disables it, while 20 keeps it on.
        if (messageList.size() < 20) {
            refreshLayout.setEnableRefresh(false);
        }
        refreshLayout.setEnableAutoLoadMore(false);


            // Only the last unread message is reported to the server; the local read flags and the
            // session's unread count are then reset for the whole app code.
            QDMessage unreadMessage = QDMessageDao.getInstance().getLastUnreadMessageByAppCode(chatId);
            if (unreadMessage != null) {
                QDClient.getInstance().setMsgRead(unreadMessage);
            }
            QDMessageDao.getInstance().setMessageReadByAppCode(chatId);
            QDSessionDao.getInstance().updateSessionPoint(chatId, 0);

        // Scrolls to the newest message at the bottom.
        chatListView.setSelection(chatAdapter.getCount() - 1);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshController) {
                // With no messages there is no time to page back from, so the refresh ends at once
                // and stays disabled.
                if (chatAdapter.getCount() == 0) {
                    refreshController.finishRefresh(0);
                    refreshController.setEnableRefresh(false);
                    return;
                }
                QDMessage firstMessage = chatAdapter.getItem(0);
                long firstTime = firstMessage.getCreateTime();

                // Fetches messages older than the earliest one shown; a page shorter than 20 means
                // the start of the history has been reached.
                List<QDMessage> list = QDMessageDao.getInstance().loadMoreMessageWithAppCodeBeforeTime(chatId, firstTime);
                if (list.size() < 20) {
                    refreshController.setEnableRefresh(false);
                }
                chatAdapter.prependMessages(list);
                // Keeps the view on the row that was first before paging: after 20 rows are
                // prepended, that row sits at index 20.
                chatListView.setSelection(list.size());
                refreshController.finishRefresh(0);
            }
        });

        // Must stay paired with the removal in onDestroy so a closed screen stops receiving
        // callbacks.
        QDMessageCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDMessageCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onReceiveMsg(List<QDMessage> msgList, String appCode) {
        // Every registered listener gets messages for all app codes, so only batches for this chat
        // (case ignored) are handled.
        if (!appCode.equalsIgnoreCase(chatId)) {
            return;
        }
        // ignore empty batches and batches starting with a type 4 message
        if (msgList.size() == 0 || msgList.get(0).getCtype() == 4) {
            return;
        }
        hasNewMessage = true;

        chatAdapter.appendMessages(msgList);
        // As in onCreate, only the newest message of the batch is reported as read to the server.
        QDClient.getInstance().setMsgRead(msgList.get(msgList.size() - 1));

    }

    @Override
    public void onPause() {
        super.onPause();
        // The local reset is repeated only when messages arrived after onCreate had already
        // cleared the unread state.
        if (hasNewMessage) {
            QDMessageDao.getInstance().setMessageReadByAppCode(chatId);
            QDSessionDao.getInstance().updateSessionPoint(chatId, 0);
        }
    }

    /**
     * Sends this chat's id and the "chatName" extra to the server as an app visit.
     */
    public void reportAppVisit() {
            String chatName = getIntent().getStringExtra("chatName");
            QDClient.getInstance().getSelfManager().reportAppVisit(chatId, chatName);
    }
    @Override
    public void onMessageSetTopOrUnTop(String msg) {

    }

    @Override
    public void onMessageCanceled(String msg, String type) {

    }

    @Override
    public void onMessageRead(String id, int type) {
    }

    @Override
    public void onSecretMessageRead(String id, int isRead) {

    }

    @Override
    public void onMessageClear() {
        // A clear event empties the list by swapping in a new empty list.
        chatAdapter.replaceMessages(new ArrayList<QDMessage>());
    }

    @Override
    public void onMessageConfirmed(String msgId) {
    }

    @Override
    public void onCmdMessageRead(String readId, String sendId) {
    }

    @Override
    public void onDeleteMessage(String msg, String sendId) {
    }
}
