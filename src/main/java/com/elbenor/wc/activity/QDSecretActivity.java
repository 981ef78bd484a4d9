/*
 * Lists secret-chat sessions from the local session store and opens a secret chat for a tapped
 * session or a newly picked contact. Sessions are reloaded on every onResume and whenever an
 * incoming batch's first message has ctype 4. The activity registers itself as a message callback
 * in onCreate and unregisters in onDestroy. The add icon in the title bar launches contact
 * selection with the current user excluded, and the returned contact starts a chat. Swiping a row
 * reveals a delete item that removes the session from storage and from the list.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.bean.QDSession;
import com.longchat.base.callback.QDMessageCallBack;
import com.longchat.base.callback.QDMessageCallBackManager;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.model.QDLoginInfo;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDSessionAdapter;
import com.elbenor.wc.entity.QDContact;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtil;
import unnamed.ItemClickListener;
import com.baoyz.swipemenulistview.SwipeMenuCreator;

public class QDSecretActivity extends QDBaseActivity implements QDMessageCallBack {

    public SwipeMenuListView sessionListView;
    public ViewStub emptyStub;
    public QDSessionAdapter sessionAdapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chat opens only for a successful result carrying request code 100 and non-null data; a
        // cancelled picker does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (data != null) {
                    QDContact contact = data.getParcelableExtra("contact");
                    Intent intent = new Intent(context, QDSecretChatActivity.class);
                    // Uses the same three extra keys as the row-click path, so the chat screen
                    // receives the same values whichever way it is opened.
                    intent.putExtra("chatId", contact.getId());
                    intent.putExtra("chatName", contact.getName());
                    intent.putExtra("chatAvatar", contact.getIcon());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret);
        initTitleBar();
        initViews();
        initSwipeMenu();

        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.mipmap.ic_add);

        titleBackText.setText(R.string.secret_chat);

        sessionAdapter = new QDSessionAdapter(context);
        sessionListView.setAdapter(sessionAdapter);
        sessionAdapter.setSecret(true);

        titleRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged-in user's ID is the only entry passed as banIdList to the picker.
                ArrayList<String> banIdList = new ArrayList<>(1);
                banIdList.add(QDLoginInfo.getInstance().getUserId());
                Intent intent = new Intent(QDSecretActivity.this.context, QDSelectContactActivity.class);
                intent.putStringArrayListExtra("banIdList", banIdList);
                intent.putExtra("selectMode", 1003);
                // Request code 100 must match the check in onActivityResult, or the picked contact
                // is ignored.
                startActivityForResult(intent, 100);
            }
        });

        // Paired with removeCallBack in onDestroy, so the manager stops delivering messages to
        // this activity after it is destroyed.
        QDMessageCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDMessageCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets the list pick up changes made while a chat screen was in
        // front.
        loadSecretSessions();
    }

    public final void loadSecretSessions() {
        List<QDSession> sessions = QDSessionDao.getInstance().getSecretSession();
        sessionAdapter.setSessions(sessions);
    }

    public final void initViews() {
        sessionListView = findViewById(R.id.lv_list);
        emptyStub = findViewById(R.id.view_stub);
        // The stub is made visible and set as the list's empty view, so the list shows it whenever
        // the adapter has no rows.
        emptyStub.setVisibility(View.VISIBLE);
        sessionListView.setEmptyView(emptyStub);
        sessionListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                QDMessageDao.getInstance().deleteMessageTimeOut();
                QDSession session = sessionAdapter.getItem(position);
                // Stored session IDs carry a "secret_" prefix, which is stripped to get the chat
                // ID. For example, "secret_u42" becomes "u42". replace removes every occurrence of
                // the prefix, not only the leading one.
                String chatId = session.getId().replace("secret_", "");
                Intent intent = new Intent(context, QDSecretChatActivity.class);
                intent.putExtra("chatId", chatId);
                intent.putExtra("chatName", session.getName());
                intent.putExtra("chatAvatar", session.getIcon());
                startActivity(intent);
            }
        });

        sessionListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                QDSession session = sessionAdapter.getItem(position);
                // Deletes from storage using the full prefixed ID, then removes the row from the
                // adapter by position.
                QDSessionDao.getInstance().deleteSessionById(session.getId());
                sessionAdapter.removeSession(position);
                // When the last row is removed, the empty stub is reattached and shown again.
                if (sessionAdapter.getCount() == 0) {
                    sessionListView.setEmptyView(emptyStub);
                    emptyStub.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    public final void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // 90 dp is converted to pixels for the current screen density.
                deleteItem.setWidth(AppUtil.dpToPx(context, 90));
                deleteItem.setTitle(R.string.str_del);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
            }
        };
        sessionListView.setMenuCreator(creator);
    }

    @Override
    public void onReceiveMsg(List<QDMessage> msg, final String from) {
        // Only the first message of the batch decides whether the session list reloads.
        QDMessage message = msg.get(0);
        if (message.getCtype() == 4) {
            loadSecretSessions();
        }
    }

    @Override
    public void onCmdMessageRead(String to, String cmdId) {

    }

    @Override
    public void onMessageConfirmed(String id) {

    }

    @Override
    public void onSecretMessageRead(String chatId, int ctype) {

    }

    @Override
    public void onMessageRead(String chatId, int ctype) {

    }

    @Override
    public void onMessageClear() {
        // Clears the adapter directly, without reading the session store again.
        sessionAdapter.clearSessions();
    }

    @Override
    public void onMessageCanceled(String chatId, String messageId) {

    }

    @Override
    public void onMessageSetTopOrUnTop(String message) {

    }

    @Override
    public void onDeleteMessage(String chatId, String messageId) {

    }
}
