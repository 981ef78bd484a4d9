/*
 * Checks that a logged-in user can reach each area's screens from the main screen and that they
 * show the server's data. Before main starts, a test seeds the server object held by QDClient
 * (clock-ins, messages, friend requests, labels), since screens read it when they open. main(tab)
 * builds main as if just logged in and selects a tab; follow() then takes each hop: it consumes
 * the intent an activity started last, checks its class, builds that screen and asserts it is not
 * finishing. assertShows and count read what a screen displays; walkMenu covers the "+" menu
 * shared by the messages and contacts tabs.
 */
package com.elbenor.wc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elbenor.wc.activity.QDAddFriendOrGroupActivity;
import com.elbenor.wc.activity.QDAppChatActivity;
import com.elbenor.wc.activity.QDApplicationActivity;
import com.elbenor.wc.activity.QDCallMultiMemberActivity;
import com.elbenor.wc.activity.QDCloudSelectActivity;
import com.elbenor.wc.activity.QDContactActivity;
import com.elbenor.wc.activity.QDGroupActivity;
import com.elbenor.wc.activity.QDGroupChatActivity;
import com.elbenor.wc.activity.QDGroupSettingActivity;
import com.elbenor.wc.activity.QDLabelAddFriendActivity;
import com.elbenor.wc.activity.QDLabelListActivity;
import com.elbenor.wc.activity.QDMainActivity;
import com.elbenor.wc.activity.QDPersonChatActivity;
import com.elbenor.wc.activity.QDPersonSettingActivity;
import com.elbenor.wc.activity.QDScanActivity;
import com.elbenor.wc.activity.QDScheduleCreateActivity;
import com.elbenor.wc.activity.QDSearchAllActivity;
import com.elbenor.wc.activity.QDSecretActivity;
import com.elbenor.wc.activity.QDSecretChatActivity;
import com.elbenor.wc.activity.QDSelectContactActivity;
import com.elbenor.wc.activity.QDSetNicknameActivity;
import com.elbenor.wc.activity.QDUserDetailActivity;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.fragment.QDBaseFragment;
import com.elbenor.wc.fragment.QDCalendarSelectFragment;
import com.elbenor.wc.fragment.QDContactFragment;
import com.elbenor.wc.fragment.QDMsgFragment;
import com.elbenor.wc.fragment.QDWorkTestFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.QDClient;
import com.longchat.base.manager.QDSignManager;
import com.longchat.base.server.QDServer;
import com.elbenor.wc.fragment.QDMineFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the main screen a logged-in user reaches each area's screen: every row of the "me" tab opens
 * its screen, which starts without a crash and stays open; the meeting-room row asks for the day
 * and offers the server's rooms first. The messages, contacts and work tabs open their entries, and those screens
 * the next ones, each showing the server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkTest {

    @Test
    public void everyMeRowOpensItsScreen() throws Exception {
        // Logs in before main is built, since main's screens need a user.
        TestLogin.login("alice", "alice123");
        // a clock-in of today, for the attendance record screen to show
        Map<String, Object> clockIn = new HashMap<>();
        // A clock-in for group s1 with coordinates and an area name; recordAdd is given a null
        // callback.
        clockIn.put("group_id", "s1");
        clockIn.put("latitude", 31.2304);
        clockIn.put("longitude", 121.4737);
        clockIn.put("area", "Head office");
        QDSignManager.getInstance().recordAdd(clockIn, null);
        // isFromLogin marks main as opened right after login.
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class,
                new Intent().putExtra("isFromLogin", true)).setup().get();
        main.tabTexts[QDMainActivity.TAB_ME].performClick();
        // Tabs are attached under the tag "tab" plus their index.
        QDMineFragment mine = (QDMineFragment) main.getSupportFragmentManager().findFragmentByTag("tab" + QDMainActivity.TAB_ME);
        ViewGroup rows = mine.rowLayout;
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent, so each row's intent is read once and
            // cannot leak into the next row.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next == null) {
                // the meeting-room row asks for the day, then lists its rooms; picking one opens
                // the booking screen
                QDCalendarSelectFragment calendar = (QDCalendarSelectFragment) mine.getChildFragmentManager().findFragmentByTag("calendar");
                // Confirms the calendar with its preselected day.
                calendar.getView().findViewById(R.id.tv_sure).performClick();
                // The one-second idle lets the rooms reply arrive and the room list dialog open.
                TestLogin.idle();
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                // Item 0 is the first room the server offers.
                shadowOf(dialog).clickOnItem(0);
                next = shadowOf(main).getNextStartedActivity();
            }
            assertNotNull("row " + i, next);
            // Each row opens a different screen, so the class is taken from the intent.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(cls.getSimpleName(), screen.isFinishing());
            // Only the cloud detail screen opened with type 1 gets a content check: the company's
            // one cloud root.
            if (next.getIntExtra("type", 0) == 1 && cls.getSimpleName().equals("QDCloudDetailActivity")) {
                // the company's cloud roots
                assertEquals(1, count(screen, R.id.lv_list));
            }
        }
        // Checked after the loop so that every one of the 18 rows is clicked even if the count
        // differs.
        assertEquals(18, rows.getChildCount());
    }

    private static QDServer server() {
        return QDClient.getInstance().getServer();
    }

    private static QDMainActivity main(int tab) {
        // Same isFromLogin start as in everyMeRowOpensItsScreen.
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class,
                new Intent().putExtra("isFromLogin", true)).setup().get();
        main.tabTexts[tab].performClick();
        // Idles for a second so the tab's server replies have arrived before the caller looks.
        TestLogin.idle();
        return main;
    }

    /** Opens the screen the activity started last, as the platform would, and checks it stays open. */
    private static Activity follow(Activity from, Class<?> expected) {
        // Fails with the expected screen's name when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected.asSubclass(Activity.class), next).setup().get();
        TestLogin.idle();
        // A screen that finishes during setup counts as failing to open.
        assertFalse(expected.getSimpleName(), screen.isFinishing());
        return screen;
    }

    private static void assertShows(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given string, ignoring case.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(screen.getClass().getSimpleName() + " shows " + text, found.isEmpty());
    }

    private static int count(Activity screen, int listId) {
        // Throws ClassCastException if the id is not an AdapterView.
        return ((AdapterView<?>) screen.findViewById(listId)).getAdapter().getCount();
    }

    private static void clickRow(AdapterView<?> list, int position) {
        // performItemClick goes through the list's item click listener, as a tap would.
        shadowOf(list).performItemClick(position);
        TestLogin.idle();
    }

    /** The title "+" menu of a tab: create group, add friend or group, scan. */
    private static void walkMenu(QDMainActivity main, QDBaseFragment tab) {
        int[] items = {R.id.tv_create_group, R.id.tv_add_friend, R.id.tv_scan};
        // screens[i] is the screen opened by items[i]; the two arrays must stay in step.
        Class<?>[] screens = {QDSelectContactActivity.class, QDAddFriendOrGroupActivity.class, QDScanActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The menu is opened again for each item.
            tab.addButton.performClick();
            PopupWindow menu = tab.menuWindow;
            assertTrue(menu.isShowing());
            menu.getContentView().findViewById(items[i]).performClick();
            TestLogin.idle();
            Activity screen = follow(main, screens[i]);
            if (i == 0) {
                // Only the create-group picker is checked for content: it shows the company's
                // name.
                assertShows(screen, "Elbenor Works");
            }
        }
    }

    @Test
    public void messagesTabOpensChatsAndTheirSettings() {
        TestLogin.login("alice", "alice123");
        // Two deliveries, one person-to-person and one into group g1, give two of the three
        // sessions.
        server().deliver("u2", "u1", "lunch?");
        server().deliver("u3", "g1", "morning all");
        // The card is taken from inbox record i1's item, reparsed from its string form into a
        // JsonObject.
        JsonObject card = JsonParser.parseString(server().findBy("inbox", "gid", "i1").get("item").toString()).getAsJsonObject();
        // The app message from approval makes the third session.
        server().appMessage("approval", "u1", card);
        QDMainActivity main = main(QDMainActivity.TAB_MSG);
        QDMsgFragment tab = (QDMsgFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        // Three sessions: the person chat, the group chat and the approval app chat.
        assertEquals(3, tab.sessionAdapter.getCount());
        for (int i = 0; i < 3; i++) {
            clickRow(tab.listView, i);
            // The session order is not assumed; each branch is chosen by the clicked row's id.
            String id = tab.sessionAdapter.getItem(i).getId();
            if (id.equals("g1")) {
                Activity chat = follow(main, QDGroupChatActivity.class);
                assertEquals(1, count(chat, R.id.lv_list));
                chat.findViewById(R.id.iv_title_right).performClick();
                Activity settings = follow(chat, QDGroupSettingActivity.class);
                assertShows(settings, "All hands");
                // The group's settings grid holds 8 entries.
                assertEquals(8, count(settings, R.id.grid_view));
                // the company's features in the group's function panel
                int[] funcs = {R.mipmap.im_chat_func_voice, R.mipmap.im_chat_func_schedule, R.mipmap.im_chat_func_cloud};
                Class<?>[] screens = {QDCallMultiMemberActivity.class, QDScheduleCreateActivity.class, QDCloudSelectActivity.class};
                for (int f = 0; f < funcs.length; f++) {
                    // The function panel is checked and clicked through the activity's methods
                    // rather than its views.
                    assertTrue(((QDGroupChatActivity) chat).buildFuncIcons().contains(funcs[f]));
                    ((QDGroupChatActivity) chat).handleFuncClick(funcs[f]);
                    follow(chat, screens[f]);
                }
            } else if (id.equals("u2")) {
                Activity chat = follow(main, QDPersonChatActivity.class);
                assertEquals(1, count(chat, R.id.lv_list));
                chat.findViewById(R.id.iv_title_right).performClick();
                TestLogin.idle();
                assertShows(follow(chat, QDPersonSettingActivity.class), "Bob Marsh");
            } else {
                // Any row other than g1 and u2 must be the approval app session.
                assertEquals("approval", id);
                Activity chat = follow(main, QDAppChatActivity.class);
                assertEquals(1, count(chat, R.id.lv_list));
            }
        }
        tab.secretButton.performClick();
        follow(main, QDSecretActivity.class);
        tab.searchView.performClick();
        follow(main, QDSearchAllActivity.class);
        walkMenu(main, tab);
    }

    /**
     * Finds a row's position by contact id, so the test does not rely on row order; throws
     * AssertionError when the id is absent.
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
    public void contactsTabOpensEveryKindOfRow() {
        TestLogin.login("alice", "alice123");
        // A friend request from u5 to u1 fills the application row.
        server().apply("u5", "u1", "hello");
        // Adds a label Team holding u2 with a null callback; the idle lets it land before main
        // starts.
        QDClient.getInstance().getFriendManager().addLabel("Team", Collections.singletonList("u2"), null);
        TestLogin.idle();
        QDMainActivity main = main(QDMainActivity.TAB_CONTACT);
        QDContactFragment tab = (QDContactFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
        ListView list = tab.getView().findViewById(R.id.lv_list);

        // Special rows carry fixed ids: apply, groups, friendLabel; c1 and d1 are further contact
        // rows.
        clickRow(list, row(list, "apply"));
        assertShows(follow(main, QDApplicationActivity.class), "Erin Walsh");
        clickRow(list, row(list, "groups"));
        assertShows(follow(main, QDGroupActivity.class), "All hands");
        clickRow(list, row(list, "friendLabel"));
        // The one label added above.
        assertEquals(1, ((QDLabelListActivity) follow(main, QDLabelListActivity.class)).adapter.getCount());
        clickRow(list, row(list, "c1"));
        assertShows(follow(main, QDContactActivity.class), "Management");
        clickRow(list, row(list, "d1"));
        assertShows(follow(main, QDContactActivity.class), "Alice Grant");
        // a friend: the profile, its note and the friend's labels
        clickRow(list, row(list, "u2"));
        Activity profile = follow(main, QDUserDetailActivity.class);
        assertShows(profile, "Bob Marsh");
        profile.findViewById(R.id.tv_secret_chat).performClick();
        follow(profile, QDSecretChatActivity.class);
        profile.findViewById(R.id.view_note).performClick();
        Activity note = follow(profile, QDSetNicknameActivity.class);
        note.findViewById(R.id.tv_label).performClick();
        TestLogin.idle();
        QDLabelAddFriendActivity labels = (QDLabelAddFriendActivity) follow(note, QDLabelAddFriendActivity.class);
        // The note screen opens the label picker with u2's one label already selected.
        assertEquals(Collections.singletonList("Team"), labels.selectedLabels);

        walkMenu(main, tab);
    }

    @Test
    public void workTabShowsThePortal() throws Exception {
        TestLogin.login("alice", "alice123");
        QDMainActivity main = main(QDMainActivity.TAB_WORK);
        QDWorkTestFragment tab = (QDWorkTestFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
        assertEquals("Workbench", tab.titleText.getText().toString());
        assertEquals(1, main.portals.size());
        // the portal names its workbench page, which the tab opens
        WebView web = tab.getView().findViewById(R.id.web_view);
        // Polls up to 100 times, sleeping 50 ms and idling each time, about five seconds at most,
        // until the web view has loaded a URL.
        for (int i = 0; i < 100 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The URL comes from the one portal main holds.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/portal/work.html"));
    }

    @Test
    public void sharedFileOpensTheContactPicker() throws Exception {
        TestLogin.login("alice", "alice123");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        // A real file in the app's files directory, so the shared Uri points at existing content.
        Files.write(file.toPath(), "minutes".getBytes());
        // as the platform sends it when another app shares a file with this one
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The class is set so Robolectric can build the picker from the share intent.
        share.setClass(RuntimeEnvironment.getApplication(), QDSelectContactActivity.class);
        Activity picker = Robolectric.buildActivity(QDSelectContactActivity.class, share).setup().get();
        TestLogin.idle();
        assertFalse(picker.isFinishing());
        assertShows(picker, "Elbenor Works");
    }
}
