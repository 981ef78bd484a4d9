/*
 * Robolectric tests for the start screens and the main tabs: code login, fingerprint login, the
 * conversation and contact tabs, unread badges, launch state, behaviour once offline, and server
 * notices. The @Before logs each test in as u1. Tests then seed the fake server with deliver,
 * apply or broadcast, start screens through the Jobs helpers and read back adapters, badges,
 * started intents and the local session and conversation stores. main() opens the main screen as
 * it is opened after login. msgTab and contactTab fetch the tab fragments by their tags tab0 and
 * tab1, and contactTab first clicks the contact tab so its fragment exists.
 */
package com.elbenor.wc.activity;

import static com.elbenor.wc.TestLogin.idle;
import static com.elbenor.wc.activity.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elbenor.wc.TestLogin;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.fragment.QDContactFragment;
import com.elbenor.wc.fragment.QDMsgFragment;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDSession;
import com.longchat.base.database.QDConversationDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.model.QDLoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Areas A and B: logging in from the first-commit screens, and the conversation and contact tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    @Test
    public void codeLoginConfirmsTheOtherDevice() {
        QDCodeLoginActivity activity = start(QDCodeLoginActivity.class, intent(QDCodeLoginActivity.class).putExtra("guid", "pc-1"));
        click(activity.findViewById(com.elbenor.wc.R.id.btn_login));
        // The scan record keyed by the guid extra must now name u1 as the user who confirmed it.
        assertEquals("u1", server().find("scans", "pc-1").get("userId").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintLoginOpensMain() {
        // The token is captured first, so a new login can be shown by the token having changed.
        String token = QDLoginInfo.getInstance().getLoginToken();
        QDFingerprintLoginActivity activity = start(QDFingerprintLoginActivity.class, intent(QDFingerprintLoginActivity.class));
        activity.callback.onResult(true);
        idle();
        // A changed token shows that the fingerprint success led to a fresh login.
        assertFalse(token.equals(QDLoginInfo.getInstance().getLoginToken()));
        Intent main = next(activity);
        assertEquals(QDMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isFromLogin", false));
    }

    @Test
    public void fingerprintLoginRefusedGoesBackToAccountLogin() {
        // Logging out and storing an unknown account makes the fingerprint login's attempt fail.
        QDClient.getInstance().loginOut();
        QDLoginInfo.getInstance().setAccount("nobody");
        QDFingerprintLoginActivity activity = start(QDFingerprintLoginActivity.class, intent(QDFingerprintLoginActivity.class));
        activity.callback.onResult(true);
        idle();
        assertFalse(QDClient.getInstance().isOnline());
        assertFalse(QDLoginInfo.getInstance().isLogin());
        // A refused fingerprint login sends the user back to the account login screen.
        assertEquals(QDLoginActivity.class.getName(), started(activity));
    }

    private static QDMainActivity main() {
        return start(QDMainActivity.class, intent(QDMainActivity.class).putExtra("isFromLogin", true));
    }

    private static QDMsgFragment msgTab(QDMainActivity main) {
        return (QDMsgFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
    }

    @Test
    public void conversationOpensTheChat() {
        server().deliver("u2", "u1", "lunch?");
        QDMainActivity main = main();
        QDMsgFragment tab = msgTab(main);
        // After one delivered message the first session must be the sender's, u2.
        QDSession session = tab.sessionAdapter.getItem(0);
        assertEquals("u2", session.getId());
        clickRow(tab.listView, 0);
        Intent chat = next(main);
        assertEquals(QDPersonChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("chatId"));
    }

    @Test
    public void relaunchListsTheStoredConversations() {
        // Four different senders, one message each, all read back after the relaunch below.
        for (String from : new String[]{"u2", "u3", "u4", "u5"}) {
            server().deliver(from, "u1", "hello");
        }
        idle();
        // relaunch is followed by the splash, and the splash's next intent starts main, so main
        // opens the way a real launch would.
        TestLogin.relaunch();
        QDSplashActivity splash = start(QDSplashActivity.class, intent(QDSplashActivity.class));
        QDMainActivity main = start(QDMainActivity.class, next(splash));
        assertEquals(4, msgTab(main).sessionAdapter.getCount());
        // The badge shows four, one unread message from each sender.
        assertEquals("4", main.msgBadge.getText().toString());
    }

    /**
     * Creates the rows, takes the chosen row's first child as its swipe menu and clicks the button
     * at the given index; the tests use index 0 to pin and index 1 to delete.
     */
    private static void swipeButton(ListView list, int row, int index) {
        shadowOf(list).populateItems();
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(0);
        click(menu.getChildAt(index));
    }

    @Test
    public void conversationPinnedAndDeleted() {
        server().deliver("u2", "u1", "lunch?");
        server().deliver("u3", "g1", "morning all");
        QDMainActivity main = main();
        QDMsgFragment tab = msgTab(main);
        // The order of the two sessions is not fixed, so the test finds which row holds u2.
        int bob = tab.sessionAdapter.getItem(0).getId().equals("u2") ? 0 : 1;
        swipeButton(tab.listView, bob, 0);
        // Pinning sets isTop to 1 on u2's conversation of type 0 and moves u2 to the top of the
        // list.
        assertEquals(1, QDConversationDao.getInstance().getConversationByIdAndType("u2", 0).getIsTop());
        assertEquals("u2", tab.sessionAdapter.getItem(0).getId());
        // After pinning, u2 is row 0; its second button deletes the session, leaving only the
        // group's.
        swipeButton(tab.listView, 0, 1);
        assertNull(QDSessionDao.getInstance().getSessionById("u2"));
        assertEquals(1, tab.sessionAdapter.getCount());
    }

    private static QDContactFragment contactTab(QDMainActivity main) {
        // Clicking the tab text creates the contact fragment, so the tag lookup below does not
        // return null.
        click(main.tabTexts[QDMainActivity.TAB_CONTACT]);
        return (QDContactFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
    }

    /**
     * The same pattern as a linear search, over QDContact items; it throws when no row has the id,
     * failing the test.
     */
    private static int row(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (id.equals(((QDContact) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        throw new AssertionError("no row " + id);
    }

    @Test
    public void contactTabOpensGroupsAndTheCompany() {
        QDMainActivity main = main();
        ListView list = contactTab(main).getView().findViewById(com.elbenor.wc.R.id.lv_list);
        // The special row with id groups opens the group list, while the row c1 opens the contact
        // screen with the company name in the contactName extra.
        clickRow(list, row(list, "groups"));
        assertEquals(QDGroupActivity.class.getName(), started(main));
        clickRow(list, row(list, "c1"));
        Intent company = next(main);
        assertEquals(QDContactActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("Elbenor Works", company.getStringExtra("contactName"));
    }

    @Test
    public void badgesCountUnreadButNotMutedChats() {
        // The mute is set before main opens, with the map keys the self manager expects and no
        // callback.
        java.util.Map<String, Object> mute = new java.util.HashMap<>();
        mute.put("conversion_type", 0);
        mute.put("conversion_id", "u3");
        mute.put("no_disturbing_style", 1);
        QDClient.getInstance().getSelfManager().setConversation(mute, null);
        QDMainActivity main = main();
        server().deliver("u2", "u1", "one");
        server().deliver("u2", "u1", "two");
        server().deliver("u3", "u1", "muted");
        server().apply("u5", "u1", "Erin from sales");
        idle();
        // Two messages from u2 count; the muted chat's message does not, and the single friend
        // request shows as one on the contact badge.
        assertEquals("2", main.msgBadge.getText().toString());
        assertEquals("1", main.contactBadge.getText().toString());
    }

    @Test
    public void contactTabLeavesTheMessageBadge() {
        QDMainActivity main = main();
        server().deliver("u2", "u1", "one");
        server().deliver("u2", "u1", "two");
        server().apply("u5", "u1", "Erin from sales");
        idle();
        // Switching to the contact tab must leave both counts as they were.
        contactTab(main);
        assertEquals("2", main.msgBadge.getText().toString());
        assertEquals("1", main.contactBadge.getText().toString());
    }

    @Test
    public void coldStartGoesThroughTheSplash() {
        // With launch state 0, any screen started directly must hand over to the splash and finish
        // itself.
        unnamed.LaunchStateManager.getInstance().setState(0);
        QDGroupActivity activity = start(QDGroupActivity.class, intent(QDGroupActivity.class));
        assertEquals(QDSplashActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineScreensCloseOnReturnButMainStays() {
        org.robolectric.android.controller.ActivityController<QDGroupActivity> screen =
                org.robolectric.Robolectric.buildActivity(QDGroupActivity.class, intent(QDGroupActivity.class)).setup();
        org.robolectric.android.controller.ActivityController<QDMainActivity> main =
                org.robolectric.Robolectric.buildActivity(QDMainActivity.class, intent(QDMainActivity.class).putExtra("isFromLogin", true)).setup();
        idle();
        // Logging out while both screens are up, then pausing and resuming each, lets their resume
        // step see the offline state; only the non-main screen closes.
        QDClient.getInstance().loginOut();
        screen.pause().resume();
        main.pause().resume();
        assertTrue(screen.get().isFinishing());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void serverNoticeShownOnTheOpenScreen() {
        QDGroupActivity activity = start(QDGroupActivity.class, intent(QDGroupActivity.class));
        server().broadcast("Maintenance", "Tonight at ten");
        idle();
        // A broadcast notice must open a dialog on the screen currently in front.
        assertTrue(activity.noticeDialog.isShowing());
    }
}
