package com.elbenor.wc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.bean.QDSession;
import com.longchat.base.bean.QDUser;
import com.longchat.base.callback.QDMessageCallBack;
import com.longchat.base.callback.QDMessageCallBackManager;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.callback.QDSessionCallBack;
import com.longchat.base.callback.QDSessionCallBackManager;
import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.database.QDApplyDao;
import com.longchat.base.database.QDFriendDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.database.QDUserDao;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.QDApplication;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDAccChatActivity;
import com.elbenor.wc.activity.QDAppChatActivity;
import com.elbenor.wc.activity.QDAppSessionActivity;
import com.elbenor.wc.activity.QDGroupChatActivity;
import com.elbenor.wc.activity.QDMainActivity;
import com.elbenor.wc.activity.QDPersonChatActivity;
import com.elbenor.wc.activity.QDSearchAllActivity;
import com.elbenor.wc.activity.QDSecretActivity;
import com.elbenor.wc.adapter.QDSessionAdapter;
import com.elbenor.wc.widget.NotificationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPaths;
import unnamed.AppUtil;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import unnamed.ItemClickListener;

/**
 * Session list tab. It rebuilds its rows from QDSessionDao whenever the SDK reports message or
 * session changes, and pushes unread totals to the host activity's badges.
 */
public class QDMsgFragment extends QDBaseFragment implements View.OnClickListener,
        QDMessageCallBack, QDSessionCallBack {

    public SwipeMenuListView listView;
    public QDSessionAdapter sessionAdapter;
    public String unloginTitle;
    public String msgTabTitle;
    /**
     * Set again from the arguments in onAttach. onResume reads it to skip one refresh, then sets
     * it back to true.
     */
    public boolean fromLogin = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_msg, container, false);
        listView = convertView.findViewById(R.id.lv_list);
        titleView = convertView.findViewById(R.id.view_title);
        searchView = convertView.findViewById(R.id.view_search);
        emptyView = convertView.findViewById(R.id.view_stub);
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleView(titleView);
        showEmptyView(R.mipmap.ic_empty_apply, R.string.empty_session);
        unloginTitle = getResources().getString(R.string.title_unlogin);
        msgTabTitle = getResources().getString(R.string.main_tab_msg);
        titleText.setText(R.string.main_tab_msg);
        // onActivityCreated runs before onResume, so this check still sees the argument value, not
        // the true that onResume may write.
        if (fromLogin && !QDClient.getInstance().isOnline()) {
            titleText.setText(msgTabTitle + unloginTitle);
        }
        titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        addButton.setVisibility(View.VISIBLE);
        addButton.setImageResource(R.mipmap.ic_add);
        if (TextUtils.equals(QDClient.getInstance().getLanguage(), "zh-cn")) {
            secretButton.setImageResource(R.mipmap.ic_secret);
        } else {
            secretButton.setImageResource(R.mipmap.ic_secret_en);
        }
        addButton.setOnClickListener(this);
        secretButton.setOnClickListener(this);
        searchView.setOnClickListener(this);
        initSwipeMenu();
        initListeners();
        sessionAdapter = new QDSessionAdapter(context);
        listView.setAdapter(sessionAdapter);
        listView.setEmptyView(emptyView);
        // The message manager is given this with add, but the session manager is given it with
        // set. onDestroy undoes both, the second by setting null.
        QDMessageCallBackManager.getInstance().addCallBack(this);
        QDSessionCallBackManager.getInstance().setCallBack(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. A null Intent is ignored, so handleResult never sees one.
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
            handleResult(data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments() is dereferenced directly, so create this fragment through newInstance. A
        // missing key reads as false.
        fromLogin = getArguments().getBoolean("isFromLogin");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_right:
                toggleMenu(addButton, false);
                break;
            case R.id.view_search:
                startActivity(new Intent(context, QDSearchAllActivity.class));
                break;
            case R.id.iv_title_func:
                startActivity(new Intent(context, QDSecretActivity.class));
                break;
        }
    }

    /**
     * Maps session type to the server's conversion_type: 0 or 1 gives 0, 2 gives 1, 3 or 5 gives
     * 3. Other types send no conversion_type. isTop is 1 to pin and 0 to unpin.
     */
    public final void setConversationTop(QDSession session, int isTop) {
        Map<String, Object> map = new HashMap<>();
        if (session.getType() == 0 || session.getType() == 1) {
            map.put("conversion_type", 0);
        } else if (session.getType() == 2) {
            map.put("conversion_type", 1);
        } else if (session.getType() == 3 || session.getType() == 5) {
            map.put("conversion_type", 3);
        }
        map.put("conversion_id", session.getId());
        map.put("is_top", isTop);
        // The waiting dialog is dismissed on both callbacks. The list is reloaded only on success,
        // so a failed pin leaves the rows unchanged.
        getWaitingDialog().show();
        QDClient.getInstance().getSelfManager().setConversation(map, new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                getWaitingDialog().dismiss();
                refreshSessionList();
            }

            @Override
            public void onError(String errMsg) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, errMsg);
            }
        });
    }

    /**
     * Reloads every session from the DAO. The message badge counts points only from unmuted
     * sessions, including app sessions that merge mode folds into one row.
     */
    public void refreshSessionList() {
        int badgeCount = 0;
        List<QDSession> sessions = QDSessionDao.getInstance().getAllSession();
        if (sessions.size() == 0) {
            sessionAdapter.clear();
            listView.setEmptyView(emptyView);
        } else {
            if (!QDSDKConfig.getInstance().isAppMerge()) {
                sessionAdapter.setData(sessions);
                for (QDSession session : sessions) {
                    if (session.getIsMute() == 0) {
                        badgeCount += session.getPoint();
                    }
                }
            } else {
                // Collapse all app sessions into one entry placed where the first of them was
                List<QDSession> appSessions = new ArrayList<>();
                List<QDSession> newSessions = new ArrayList<>();
                int appPoint = 0;
                QDSession firstSession = null;
                int index = -1;
                for (int i = 0, size = sessions.size(); i < size; i++) {
                    QDSession session = sessions.get(i);
                    if (session.getType() == 3 || session.getType() == 5) {
                        if (appSessions.size() == 0) {
                            // The merged row takes the slot the first app session would have had
                            // among non-app rows. Example: [P, A1, G, A2] gives newSessions [P, G]
                            // with index 1, then [P, App, G].
                            index = newSessions.size();
                            firstSession = session;
                        }
                        appSessions.add(session);
                        // The merged count includes muted app sessions, while the badge skips
                        // them. Example: A1 muted with 2 and A2 with 3 shows 5 on the row but adds
                        // only 3 to the badge.
                        appPoint += session.getPoint();
                    } else {
                        newSessions.add(session);
                    }
                    if (session.getIsMute() == 0) {
                        badgeCount += session.getPoint();
                    }
                }
                if (index != -1) {
                    newSessions.add(index, buildAppSession(firstSession, appPoint));
                }
                sessionAdapter.setData(newSessions);
            }
        }
        ((QDMainActivity) context).updateMsgBadge(badgeCount);
        int applyCount = QDApplyDao.getInstance().getUnreadApplyCount();
        ((QDMainActivity) context).updateContactBadge(applyCount);
    }

    public final QDSession buildAppSession(QDSession firstSession, int badgeCount) {
        QDSession session = new QDSession();
        // The click handler matches this id (ignoring case) to open QDAppSessionActivity instead
        // of a single app chat.
        session.setId("idForApp");
        session.setCreateTime(firstSession.getCreateTime());
        // Preview reads "[name]subject" from the first app session met in list order.
        session.setSubject("[" + firstSession.getName() + "]" + firstSession.getSubject());
        session.setPoint(badgeCount);
        session.setName(getResources().getString(R.string.app_msg));
        // Type 3 sends the merged row into the app branch of the click handler and the pin
        // mapping.
        session.setType(3);
        session.setIcon(firstSession.getIcon());
        return session;
    }

    public void setTitleText(String content) {
        titleText.setText(content);
    }

    @Override
    public void onReceiveMsg(List<QDMessage> list, String conversationId) {
        // Assumes a non-empty batch. The first message's ctype decides the path: 4 refreshes only
        // the secret badge, and any other value reloads the list.
        if (list.get(0).getCtype() != 4) {
            refreshSessionList();
        } else {
            refreshSecretBadge();
        }
        // Notifications are shown only when the application reports no active count. The last
        // message of the batch is shown, but its kind comes from the first message.
        if ((((QDApplication) getActivity().getApplication()).getActiveCount()) <= 0) {
            if (list.get(0).getCtype() == 0) {
                QDMessage message = list.get(list.size() - 1);
                NotificationHelper.showTextNotification(context, message);
            } else if (list.get(0).getCtype() == 1) {
                QDMessage message = list.get(list.size() - 1);
                NotificationHelper.showMediaNotification(context, message);
            }
        }
    }

    @Override
    public void onDeleteMessage(String conversationId, String conversationType) {
        refreshSessionList();
    }

    @Override
    public void onMessageConfirmed(String messageId) {
    }

    @Override
    public void onCmdMessageRead(String messageId, String content) {
    }

    @Override
    public void onMessageRead(String messageId, int crc) {
    }

    @Override
    public void onSecretMessageRead(String messageId, int delay) {
    }

    @Override
    public void onMessageClear() {
        // Three directories are cleared: TbsReaderTemp and GlideCache under external storage, plus
        // the per-user folder below.
        String path = Environment.getExternalStorageDirectory() + File.separator + "TbsReaderTemp" + File.separator;
        String path3 = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GlideCache" +
                File.separator;
        File file = context.getExternalFilesDir("");
        String dir;
        if (TextUtils.isEmpty(AppPaths.getInstance().getCustomDirName())) {
            dir = file.getPath() + File.separator + "ChatBox" + File.separator;
        } else {
            dir = file.getPath() + File.separator + AppPaths.getInstance().getCustomDirName() + File.separator;
        }
        // Example: <external files>/ChatBox/<userId>_<ssid>/, or the custom dir name in place of
        // ChatBox when one is set.
        String path2 = dir + QDLoginInfo.getInstance().getUserId() + "_" + QDLoginInfo.getInstance().getSsid() + File.separator;
        AppPaths.getInstance().deleteDir(path3);
        AppPaths.getInstance().deleteDir(path2);
        AppPaths.getInstance().deleteDir(path);
        refreshSessionList();
    }

    @Override
    public void onMessageCanceled(String messageId, String conversationType) {
    }

    @Override
    public void onMessageSetTopOrUnTop(String conversationId) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // With this feature on, every resume reloads. Otherwise the first resume of an instance
        // created with isFromLogin false is skipped, and every later one reloads.
        if (AppUtil.hasClientFlag(262144)) {
            refreshSessionList();
            refreshSecretBadge();
        } else {
            if (fromLogin) {
                refreshSessionList();
                refreshSecretBadge();
            } else {
                fromLogin = true;
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshSessionList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDMessageCallBackManager.getInstance().removeCallBack(this);
        // Clears the single session callback slot set in onActivityCreated.
        QDSessionCallBackManager.getInstance().setCallBack(null);
    }

    /**
     * Jumps to the first unread, unmuted row below the first visible row. If the last row is
     * already visible, or no such row exists, it jumps to the first unread row. Example: first
     * visible 3, unread at 1 and 5: selects 5. With the last row showing: selects 1.
     */
    public void scrollToUnread() {
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        int unreadPosition = -1;
        for (int i = 0, size = sessionAdapter.getCount(); i < size; i++) {
            QDSession session = sessionAdapter.getItem(i);
            if (session.getPoint() > 0 && session.getIsMute() == 0) {
                if (unreadPosition == -1) {
                    unreadPosition = i;
                }
                if (i > firstPosition && (lastPosition != sessionAdapter.getCount() - 1)) {
                    listView.setSelection(i);
                    unreadPosition = -1;
                    break;
                }
            }
        }
        if (unreadPosition != -1) {
            listView.setSelection(unreadPosition);
        }
    }

    public final void initListeners() {
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                QDSession session = sessionAdapter.getItem(position);
                // Types without a case (such as 4) do nothing on tap. In merge mode, type 5 rows
                // are folded into the type 3 row and never reach their own case.
                switch (session.getType()) {
                    case 0:
                    case 1:
                        Intent singleIntent = new Intent(context, QDPersonChatActivity.class);
                        singleIntent.putExtra("chatId", session.getId());
                        singleIntent.putExtra("chatName", session.getName());
                        singleIntent.putExtra("chatAvatar", session.getIcon());
                        startActivity(singleIntent);
                        break;
                    case 2:
                        Intent groupIntent = new Intent(context, QDGroupChatActivity.class);
                        groupIntent.putExtra("chatId", session.getId());
                        groupIntent.putExtra("chatName", session.getName());
                        groupIntent.putExtra("chatAvatar", session.getIcon());
                        startActivity(groupIntent);
                        break;
                    case 3:
                        Intent appOrHookIntent;
                        if (session.getId().equalsIgnoreCase("idForApp")) {
                            appOrHookIntent = new Intent(context, QDAppSessionActivity.class);
                        } else {
                            appOrHookIntent = new Intent(context, QDAppChatActivity.class);
                            appOrHookIntent.putExtra("chatId", session.getId());
                            appOrHookIntent.putExtra("chatName", session.getName());
                        }
                        startActivity(appOrHookIntent);
                        break;
                    case 5:
                        Intent accIntent = new Intent(context, QDAccChatActivity.class);
                        accIntent.putExtra("accId", session.getId());
                        accIntent.putExtra("title", session.getName());
                        startActivity(accIntent);
                        break;
                }
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                QDSession session = sessionAdapter.getItem(position);
                // index follows the item order built in initSwipeMenu. When getViewType() is 2, the delete
                // item is the only one. Otherwise index 0 is top or untop, and 1 is delete.
                if (menu.getViewType() == 2) {
                    removeSession(session, position);
                } else {
                    if (index == 0) {
                        if (menu.getViewType() == 1) {
                            // getViewType() of 1 built the untop item, so 0 is sent. getViewType() of 0 built the top
                            // item, so 1 is sent.
                            setConversationTop(session, 0);
                        } else if (menu.getViewType() == 0) {
                            setConversationTop(session, 1);
                        }
                    } else {
                        removeSession(session, position);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Deletes the local row first. Under feature 512 with permission 1, a type 0 session whose
     * peer is not a friend is also deleted on the server, keyed "id;name". That happens only if
     * the user is found locally and passes the access check.
     */
    public final void removeSession(QDSession session, int position) {
        QDSessionDao.getInstance().deleteSessionById(session.getId());
        if (AppUtil.hasClientFlag(512)) {
            if (AppUtil.hasClientFlag(1)) {
                if (session.getType() == 0) {
                    if (QDFriendDao.getInstance().getFriendByAccount(session.getId()) == null) {
                        QDUser user = QDUserDao.getInstance().getUserById(session.getId());
                        if (user != null && AppUtil.canChatWith(user.getId(), user.getSecLevel(),
                                user.getDeptInfo())) {
                            QDClient.getInstance().deleteConversation(user.getId() + ";" + user.getName());
                        }
                    }
                }
            }
        }
        if (session.getPoint() != 0) {
            // Sums every row's point, muted or not, before the row leaves the adapter, then
            // subtracts the removed row's point. Example: rows 2, 0, 5, removing the 5 gives 2.
            int badgeCount = 0;
            List<QDSession> list = sessionAdapter.getData();
            for (QDSession s : list) {
                int p = s.getPoint();
                badgeCount += p;
            }

            ((QDMainActivity) context).updateMsgBadge(badgeCount - session.getPoint());
        }
        sessionAdapter.removeAt(position);
        if (sessionAdapter.getCount() == 0) {
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * The only path that sets the isFromLogin argument onAttach reads.
     */
    public static QDMsgFragment newInstance(boolean isfromLogin) {
        Bundle args = new Bundle();
        args.putBoolean("isFromLogin", isfromLogin);
        QDMsgFragment fragment = new QDMsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // When getViewType() is 3, the row gets no swipe items. When it is 2, it gets delete only.
                // Otherwise top or untop comes first and delete second; the click handler relies
                // on that order.
                if (menu.getViewType() == 3) {
                    return;
                }
                SwipeMenuItem delete = new SwipeMenuItem(context);
                delete.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                delete.setWidth(AppUtil.dpToPx(context, 90));
                delete.setTitle(R.string.str_del);
                delete.setTitleColor(Color.WHITE);
                delete.setTitleSize(18);
                if (menu.getViewType() == 2) {
                    menu.addMenuItem(delete);
                } else {
                    SwipeMenuItem top = new SwipeMenuItem(context);
                    top.setWidth(AppUtil.dpToPx(context, 90));
                    top.setBackground(new ColorDrawable(Color.rgb(199, 199, 205)));
                    top.setTitleColor(Color.WHITE);
                    top.setTitleSize(18);
                    if (menu.getViewType() == 0) {
                        top.setTitle(R.string.str_top);
                    } else if (menu.getViewType() == 1) {
                        top.setTitle(R.string.str_untop);
                    }
                    menu.addMenuItem(top);
                    menu.addMenuItem(delete);
                }
            }
        };
        listView.setMenuCreator(creator);
    }

    public void refreshSecretBadge() {
        if (AppUtil.hasClientFlag(16384)) {
            secretButton.setVisibility(View.VISIBLE);
            int badgeCount = 0;
            List<QDSession> list = QDSessionDao.getInstance().getSecretSession();
            for (QDSession s : list) {
                int p = s.getPoint();
                badgeCount += p;
            }
            if (badgeCount == 0) {
                secretBadge.setVisibility(View.GONE);
            } else {
                secretBadge.setVisibility(View.VISIBLE);
                // 1 to 9 shows at 10sp and 10 to 98 at 8sp. From 99 up it shows "99+" at 6sp, so
                // 99 itself shows "99+". Points are summed whether or not a session is muted.
                if (badgeCount < 10) {
                    secretBadge.setTextSize(10f);
                    secretBadge.setText(String.valueOf(badgeCount));
                } else if (badgeCount < 99) {
                    secretBadge.setTextSize(8f);
                    secretBadge.setText(String.valueOf(badgeCount));
                } else {
                    secretBadge.setTextSize(6f);
                    secretBadge.setText("99+");
                }
            }
        } else {
            secretButton.setVisibility(View.GONE);
        }
    }
}
