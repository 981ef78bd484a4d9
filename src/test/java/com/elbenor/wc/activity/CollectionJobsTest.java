/*
 * Robolectric tests for collections. A message the server delivers from u2 to u1 is collected from
 * the chat screen, and the collection screens then list, open, delete, return or forward it. A
 * collected document is also shown opening through a web page. collect is the shared setup: it
 * finds the stored message whose msgId matches the delivered record, runs the chat's collect
 * action, and asserts the success toast, so each test starts with one collection. open builds the
 * collection screen from the given extras. With a chatId it acts as a picker that returns the
 * message to the chat.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import unnamed.ChatItemFactory;

@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {

    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    /** Bob writes; alice collects the message from its menu in the chat. */
    static void collectFromBob(String text) {
        // Delivers the text from u2 to u1, the owner the delete test later filters on, then
        // collects it.
        collect(QDClient.getInstance().getServer().deliver("u2", "u1", text));
    }

    /** Alice collects a message bob sent, from its menu in the chat. */
    static void collect(JsonObject sent) {
        // Idling first lets the delivery be handled before the chat screen is built and the stored
        // messages for u2 are read.
        TestLogin.idle();
        QDPersonChatActivity chat = Robolectric.buildActivity(QDPersonChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDPersonChatActivity.class)
                        .putExtra("chatId", "u2").putExtra("chatName", "Bob Marsh")).setup().get();
        QDMessage message = null;
        // Scans u2's stored messages for the delivered msgId. If none matches, message stays null.
        // If several match, the last one is used.
        for (QDMessage m : QDMessageDao.getInstance().getMessagesByAccount("u2")) {
            if (sent.get("msgId").getAsString().equals(m.getMsgId())) {
                message = m;
            }
        }
        // Runs the chat's collect action for that message as its menu would. The toast check stops
        // the test here if collecting did not succeed.
        ChatItemFactory.collect(chat, message);
        TestLogin.idle();
        assertEquals(chat.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
    }

    static QDCollectionActivity open(Intent intent) {
        // Sets the component on the caller's Intent so tests pass only extras, then idles so the
        // list has loaded.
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
        // performItemClick with a null view runs the item-click listener for position 0. The
        // Intent it starts builds the detail screen, which must show the collected text.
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
        // The listener is given the populated child view for row 0. The first child of the popup's
        // first container is the delete entry.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ViewGroup menu = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(0);
        menu.getChildAt(0).performClick(); // delete
        TestLogin.idle();
        assertEquals(0, list.getAdapter().getCount());
        // Filtering on owner u1 must return nothing, so the collection is gone from the server and
        // not only from the list.
        assertTrue(QDClient.getInstance().getServer().filter("collections", "owner", "u1").isEmpty());
    }

    // Opened from a chat's function panel: a tap hands the message back to the chat to send.
    @Test
    public void pickedCollectionGoesBackToTheChat() {
        collectFromBob("Meet at noon");
        // With chatId and chatName set, a tap returns the message with RESULT_OK and finishes the
        // screen instead of opening a detail view.
        QDCollectionActivity activity = open(new Intent().putExtra("chatId", "u3").putExtra("chatName", "Carol Diaz"));
        ((ListView) activity.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        QDMessage message = shadowOf(activity).getResultIntent().getParcelableExtra("message");
        assertEquals("Meet at noon", message.getText());
        assertEquals("Meet at noon", message.getSubject());
        assertTrue(activity.isFinishing());
    }

    // Pictures: a long-pressed picture is forwarded to the contact picker.
    @Test
    public void pickedPictureIsForwarded() {
        JsonObject image = new JsonObject();
        image.addProperty("type", "image");
        // fileInfo is a JSON string nested in the message, naming the image and its path on the
        // server.
        image.addProperty("fileInfo", "{\"name\":\"view.png\",\"url\":\"/files/view.png\"}");
        collect(QDClient.getInstance().getServer().deliver("u2", "u1", image));
        QDCollectionActivity activity = open(new Intent());
        activity.findViewById(R.id.tv_pic).performClick();
        QDCollectionPicActivity pictures = Robolectric.buildActivity(QDCollectionPicActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView grid = pictures.recyclerView;
        // The grid is measured and laid out by hand so that it creates child views. Child 1 is
        // then long-pressed to select the picture.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(1).performLongClick();
        pictures.findViewById(R.id.iv_forward).performClick();
        Intent picker = shadowOf(pictures).getNextStartedActivity();
        // The picker receives the selected messages under messageList, and the one image message
        // must be there.
        ArrayList<QDMessage> forwarded = picker.getParcelableArrayListExtra("messageList");
        assertEquals(1, forwarded.size());
        assertEquals("image", forwarded.get(0).getType());
    }

    // A collected document with no copy here opens online, on the page the web server names for it.
    @Test
    public void collectedDocumentOpensOnline() throws Exception {
        // Registers a data directory with 1000 blocks in total, 1000 free and 1000 available, so
        // any free-space check on it sees room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        File draft = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.docx");
        Files.write(draft.toPath(), "first draft".getBytes());
        QDFileBody body = new QDFileBody();
        // putFile stores the draft on the server, and its returned id goes into the file body. The
        // collected message therefore points at a server copy, while no local path is set.
        body.setId(QDClient.getInstance().getServer().putFile(draft));
        body.setName("plan.docx");
        body.setSize(draft.length());
        JsonObject file = new JsonObject();
        file.addProperty("type", "file");
        file.addProperty("fileInfo", body.toString());
        collect(QDClient.getInstance().getServer().deliver("u2", "u1", file));
        QDCollectionActivity activity = open(new Intent());
        ((ListView) activity.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        Intent web = null;
        // The web screen is not started by the time the click returns. The loop polls up to 100
        // times, sleeping 50 ms and idling each time, for about 5 seconds, until a started Intent
        // appears.
        for (int i = 0; i < 100 && web == null; i++) {
            Thread.sleep(50);
            TestLogin.idle();
            web = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(QDWebActivity.class.getName(), web.getComponent().getClassName());
        // webUrl must be a reachable URL whose body is the stored file's bytes, so reading it
        // gives back the draft's text.
        try (InputStream page = new URL(web.getStringExtra("webUrl")).openStream()) {
            assertEquals("first draft", new String(page.readAllBytes()));
        }
    }
}
