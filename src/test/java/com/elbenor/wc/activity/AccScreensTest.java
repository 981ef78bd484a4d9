/*
 * Checks the account screens: the list opens an account's detail, following an account updates the
 * server and shows the enter button, and an article in an account chat opens as a web page. Each
 * test logs in first through the @Before method and opens its screen with the Jobs helpers.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elbenor.wc.TestLogin.idle;
import static com.elbenor.wc.activity.Jobs.intent;
import static com.elbenor.wc.activity.Jobs.start;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elbenor.wc.TestLogin;
import com.elbenor.wc.R;
import com.longchat.base.QDClient;
import com.longchat.base.server.QDServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccScreensTest {

    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    @Test
    public void accountListOpensDetail() {
        QDAccListActivity activity = start(QDAccListActivity.class, intent(QDAccListActivity.class));
        ListView list = activity.findViewById(R.id.lv_list);
        // The account list holds two accounts.
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is acc2, whose id the started intent carries.
        shadowOf(list).performItemClick(1);
        assertEquals("acc2", shadowOf(activity).getNextStartedActivity().getStringExtra("accId"));
    }

    @Test
    public void accountFollowed() {
        QDAccDetailActivity activity = start(QDAccDetailActivity.class, intent(QDAccDetailActivity.class).putExtra("accId", "acc2"));
        activity.followButton.performClick();
        // Idles so the follow reply has been handled before the server and button are checked.
        idle();
        // The follow is checked on the server: u1 must be in acc2's followers list.
        assertTrue(QDServer.strings(QDClient.getInstance().getServer().find("accounts", "acc2"), "followers").contains("u1"));
        assertEquals(View.VISIBLE, activity.enterButton.getVisibility());
    }

    @Test
    public void articleOpensInWebPage() {
        Intent intent = intent(QDAccChatActivity.class).putExtra("accId", "acc1").putExtra("title", "Company news");
        QDAccChatActivity activity = start(QDAccChatActivity.class, intent);
        ListView list = activity.findViewById(R.id.lv_list);
        // The first item is the article's title string.
        assertEquals("Welcome to the new office", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The article's link is handed to the next screen as webUrl.
        assertEquals("https://news.elbenor.test/office", web.getStringExtra("webUrl"));
    }
}
