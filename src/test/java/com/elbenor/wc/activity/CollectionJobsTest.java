package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.longchat.base.QDClient;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.bean.QDMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChatItemFactory;

@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {

    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    /** Bob writes; alice collects the message from its menu in the chat. */
    static void collectFromBob(String text) {
        QDClient.getInstance().getServer().deliver("u2", "u1", text);
        TestLogin.idle();
        QDPersonChatActivity chat = Robolectric.buildActivity(QDPersonChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDPersonChatActivity.class)
                        .putExtra("chatId", "u2").putExtra("chatName", "Bob Marsh")).setup().get();
        QDMessage message = null;
        for (QDMessage m : QDMessageDao.getInstance().getMessagesByAccount("u2")) {
            if (text.equals(m.getText())) {
                message = m;
            }
        }
        ChatItemFactory.collect(chat, message);
        TestLogin.idle();
        assertEquals(chat.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
    }

    static QDCollectionActivity open(Intent intent) {
        QDCollectionActivity activity = Robolectric.buildActivity(QDCollectionActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), QDCollectionActivity.class)).setup().get();
        TestLogin.idle();
        return activity;
    }

    // Collect from chat: the message is in "my collections", and a tap opens it with its text.
    @Test
    public void collectedMessageIsListedAndOpens() {
        collectFromBob("The keys are at the desk");
        QDCollectionActivity activity = open(new Intent());
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        QDCollectionDetailActivity detail = Robolectric.buildActivity(QDCollectionDetailActivity.class, open).setup().get();
        assertEquals("The keys are at the desk", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
    }

    // Long-press menu: delete removes it on the server and from the list.
    @Test
    public void longPressDeletesACollection() {
        collectFromBob("Old note");
        QDCollectionActivity activity = open(new Intent());
        ListView list = activity.findViewById(R.id.lv_list);
        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ViewGroup menu = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(0);
        menu.getChildAt(0).performClick(); // delete
        TestLogin.idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(QDClient.getInstance().getServer().filter("collections", "owner", "u1").isEmpty());
    }

    // Opened from a chat's function panel: a tap hands the message back to the chat to send.
    @Test
    public void pickedCollectionGoesBackToTheChat() {
        collectFromBob("Meet at noon");
        QDCollectionActivity activity = open(new Intent().putExtra("chatId", "u3").putExtra("chatName", "Carol Diaz"));
        ((ListView) activity.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        QDMessage message = shadowOf(activity).getResultIntent().getParcelableExtra("message");
        assertEquals("Meet at noon", message.getText());
        assertEquals("Meet at noon", message.getSubject());
        assertTrue(activity.isFinishing());
    }
}
