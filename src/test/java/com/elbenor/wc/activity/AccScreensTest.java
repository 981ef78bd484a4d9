package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elbenor.wc.TestLogin;
import com.elbenor.wc.R;
import com.longchat.base.QDClient;
import com.longchat.base.server.QDServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccScreensTest {

    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    /** Runs the replies waiting on the main thread, past the double-tap guard. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void accountListOpensDetail() {
        QDAccListActivity activity = start(QDAccListActivity.class, intent(QDAccListActivity.class));
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("acc2", shadowOf(activity).getNextStartedActivity().getStringExtra("accId"));
    }

    @Test
    public void accountFollowed() {
        QDAccDetailActivity activity = start(QDAccDetailActivity.class, intent(QDAccDetailActivity.class).putExtra("accId", "acc2"));
        activity.followButton.performClick();
        idle();
        assertTrue(QDServer.strings(QDClient.getInstance().getServer().find("accounts", "acc2"), "followers").contains("u1"));
        assertEquals(View.VISIBLE, activity.enterButton.getVisibility());
    }

    @Test
    public void articleOpensInWebPage() {
        Intent intent = intent(QDAccChatActivity.class).putExtra("accId", "acc1").putExtra("title", "Company news");
        QDAccChatActivity activity = start(QDAccChatActivity.class, intent);
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals("Welcome to the new office", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://news.elbenor.test/office", web.getStringExtra("webUrl"));
    }
}
