package com.elbenor.wc.activity;

import static com.elbenor.wc.TestLogin.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.elbenor.wc.TestLogin;
import com.longchat.base.QDClient;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.server.QDServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Areas C and D: one-to-one and secret chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static Intent chat(Class<?> type, String id, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("chatId", id).putExtra("chatName", name).putExtra("chatAvatar", "");
    }

    static QDServer server() {
        return QDClient.getInstance().getServer();
    }

    @Test
    public void personChatSendsText() {
        QDPersonChatActivity activity = start(QDPersonChatActivity.class, chat(QDPersonChatActivity.class, "u2", "Bob Marsh"));
        activity.inputEdit.setText(" hello bob ");
        activity.sendButton.performClick();
        idle();
        assertEquals("hello bob", activity.adapter.getItem(activity.adapter.getCount() - 1).getText());
        assertEquals("", activity.inputEdit.getText().toString());
        assertEquals(1, server().filter("messages", "to", "u2").size());
        assertEquals(1, QDMessageDao.getInstance().getMessagesByAccount("u2").size());
    }
}
