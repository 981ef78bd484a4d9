package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDLoginCallBack;
import com.longchat.base.callback.QDLoginCallBackManager;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDPortal;
import com.longchat.base.util.QDUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDCallMember;
import com.elbenor.wc.fragment.QDContactFragment;
import com.elbenor.wc.fragment.QDMineFragment;
import com.elbenor.wc.fragment.QDMsgFragment;
import com.elbenor.wc.fragment.QDWorkTestFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtil;

/**
 * The main screen: the tabs messages, contacts, work and me, with unread badges. The "info" extra
 * ("addressList" or "conversationList") picks a tab.
 */
public class QDMainActivity extends QDBaseActivity implements QDLoginCallBack {
    public static final int TAB_MSG = 0;
    public static final int TAB_CONTACT = 1;
    public static final int TAB_WORK = 2;
    public static final int TAB_ME = 3;

    public TextView[] tabTexts;
    public TextView msgBadge;
    public TextView contactBadge;
    public int currentTab = -1;
    public boolean isFromLogin;
    public List<QDPortal> portals;
    public int workPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
        tabTexts = new TextView[]{
                findViewById(R.id.tv_tab_msg),
                findViewById(R.id.tv_tab_contact),
                findViewById(R.id.tv_tab_work),
                findViewById(R.id.tv_tab_me)
        };
        msgBadge = findViewById(R.id.tv_badge_msg);
        contactBadge = findViewById(R.id.tv_badge_contact);
        for (int i = 0; i < tabTexts.length; i++) {
            final int index = i;
            tabTexts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        selectTab(getTabFromInfo(getIntent()));
        // Told by the SDK when the session ends (log out, password change).
        QDLoginCallBackManager.getInstance().addCallBack(this);
        // A call pushed while the app was closed ("avdata") is answered once the tabs are up; a
        // Xiaomi notification carries it in its MiPushMessage ("key_message"). A group's room rings
        // on the group call screen, its creator calling.
        String avdata = getIntent().getStringExtra("avdata");
        MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");
        if (message != null) {
            avdata = message.getExtra().get("avdata");
        }
        if (!TextUtils.isEmpty(avdata)) {
            Intent intent = new Intent(context, QDAVActivity.class);
            JsonObject room = JsonParser.parseString(avdata).getAsJsonObject();
            if ("group".equals(room.get("target_type").getAsString())) {
                intent = new Intent(context, QDCallMultiActivity.class);
                intent.putExtra("groupId", room.get("target_id").getAsString());
                intent.putExtra("roomId", room.get("id").getAsString());
                intent.putExtra("sipRoomId", room.get("md_room_id").getAsString());
                List<QDCallMember> members = QDGson.getGson().fromJson(room.get("users"), new TypeToken<List<QDCallMember>>() {
                }.getType());
                intent.putParcelableArrayListExtra("selectedUserList", new ArrayList<>(members));
                QDCallMember caller = new QDCallMember();
                caller.setId(room.get("create_uid").getAsString());
                caller.setName(room.get("create_uname").getAsString());
                caller.setAvatar(room.get("create_uavatar").getAsString());
                intent.putExtra("user", caller);
            }
            intent.putExtra("avdata", avdata);
            intent.putExtra("isOut", false);
            startActivity(intent);
        }
        // Reopened with a saved login: connect again with the login token.
        if (!isFromLogin && !QDClient.getInstance().isOnline()) {
            applyLoginOption();
            QDClient.getInstance().login(QDLoginInfo.getInstance().getAccount(),
                    QDLoginInfo.getInstance().getLoginToken(), this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTab(getTabFromInfo(intent));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDLoginCallBackManager.getInstance().removeCallBack(this);
    }

    public int getTabFromInfo(Intent intent) {
        String info = intent.getStringExtra("info");
        if ("addressList".equals(info)) {
            return TAB_CONTACT;
        }
        if ("conversationList".equals(info)) {
            return TAB_MSG;
        }
        return currentTab == -1 ? TAB_MSG : currentTab;
    }

    /**
     * Each tab's fragment is made on first use and kept; switching hides the others.
     */
    public void selectTab(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < tabTexts.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag("tab" + i);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.fl_content, createTab(i), "tab" + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabTexts[i].setSelected(i == index);
        }
        transaction.commitNow();
        currentTab = index;
    }

    public Fragment createTab(int index) {
        switch (index) {
            case TAB_MSG:
                return QDMsgFragment.newInstance(isFromLogin);
            case TAB_CONTACT:
                return QDContactFragment.newInstance();
            case TAB_WORK:
                QDWorkTestFragment workFragment = QDWorkTestFragment.newInstance(isFromLogin, false);
                if (portals != null) {
                    workFragment.setPortals(portals);
                    workFragment.setCurrentPosition(workPosition);
                }
                return workFragment;
            default:
                return new QDMineFragment();
        }
    }

    public void updateMsgBadge(int count) {
        showBadge(msgBadge, count);
    }

    public void updateContactBadge(int count) {
        showBadge(contactBadge, count);
    }

    public void showBadge(TextView badge, int count) {
        if (count <= 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
        }
    }

    public void setPortals(List<QDPortal> portals) {
        this.portals = portals;
    }

    public void setWorkPosition(int position) {
        workPosition = position;
    }

    @Override
    public void onLostConnect() {
        // Logged out: the login screen replaces the whole task.
        Intent intent = new Intent(context, QDLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailed(int err, String e) {
        QDUtil.showToast(context, AppUtil.getErrorMessage(context, err));
    }

    @Override
    public void onProcess(String process) {

    }

    @Override
    public void onComplete() {

    }
}
