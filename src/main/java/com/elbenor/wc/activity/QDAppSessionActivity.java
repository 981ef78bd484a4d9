/*
 * Lists the app sessions returned by QDSessionDao.getAppSessionList, opens the matching chat
 * screen on tap and deletes a session on swipe. The list is reloaded in onResume and whenever a
 * received batch starts with a content type 3 message, and a clear event empties it. The activity
 * registers itself as a message listener in onCreate and removes itself in onDestroy.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.bean.QDSession;
import com.longchat.base.callback.QDMessageCallBack;
import com.longchat.base.callback.QDMessageCallBackManager;
import com.longchat.base.database.QDSessionDao;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDSessionAdapter;

import java.util.List;

import unnamed.AppUtil;
import unnamed.ItemClickListener;
import com.baoyz.swipemenulistview.SwipeMenuCreator;

public class QDAppSessionActivity extends QDBaseActivity implements QDMessageCallBack {

    public SwipeMenuListView sessionListView;
    public QDSessionAdapter sessionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_msg);

        initTitleBar();

        titleBackText.setText(R.string.app_msg);
        // Hides the search view of the shared message layout.
        findViewById(R.id.view_search).setVisibility(View.GONE);

        sessionListView = findViewById(R.id.lv_list);

        sessionAdapter = new QDSessionAdapter(context);
        sessionListView.setAdapter(sessionAdapter);
        setupSwipeMenu();

        sessionListView.setOnItemClickListener(new ItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QDSession select = sessionAdapter.getItem(position);
                Intent intent;
                // Type 3 sessions open QDAppChatActivity with the "chatId" and "chatName" keys it
                // reads; all other types open QDAccChatActivity with "accId" and "title".
                if(select.getType() == 3){
                    intent = new Intent(context, QDAppChatActivity.class);
                    intent.putExtra("chatId", select.getId());
                    intent.putExtra("chatName", select.getName());
                }else {
                    intent = new Intent(context, QDAccChatActivity.class);
                    intent.putExtra("accId", select.getId());
                    intent.putExtra("title", select.getName());
                }
                startActivity(intent);
            }
        });
        sessionListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                QDSession select = sessionAdapter.getItem(position);
                // The database row is deleted first, then the adapter row is removed by position,
                // so no reload is needed.
                QDSessionDao.getInstance().deleteSessionById(select.getId());
                sessionAdapter.removeItem(position);
                // Returning false lets the swipe menu close after the delete.
                return false;
            }
        });


        QDMessageCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDMessageCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onReceiveMsg(List<QDMessage> msgList, String fid) {
        // Only the first message's content type decides; for type 3 the whole app session list is
        // reloaded from the database rather than updated in place.
        if (msgList.get(0).getCtype() == 3) {
            sessionAdapter.setSessions(QDSessionDao.getInstance().getAppSessionList());
        }
    }

    @Override
    public void onMessageSetTopOrUnTop(String msgId) {
    }

    @Override
    public void onMessageCanceled(String msgId, String uid) {

    }

    @Override
    public void onMessageRead(String id, int type) {

    }

    @Override
    public void onSecretMessageRead(String id, int isRead) {

    }

    @Override
    public void onMessageClear() {
        sessionAdapter.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume picks up unread counts that QDAppChatActivity resets through
        // updateSessionPoint while it is open.
        sessionAdapter.setSessions(QDSessionDao.getInstance().getAppSessionList());
    }

    /**
     * Builds a swipe menu with one red-orange delete item, 90 dp wide, so the click handler never
     * needs the item index.
     */
    public final void setupSwipeMenu() {
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(AppUtil.dpToPx(context, 90));
                deleteItem.setTitle(R.string.str_del);

                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
            }

        };
        sessionListView.setMenuCreator(menuCreator);
    }

    @Override
    public void onMessageConfirmed(String msgId) {
    }

    @Override
    public void onCmdMessageRead(String readId, String sendId) {

    }

    @Override
    public void onDeleteMessage(String id,String fid) {

    }

}
