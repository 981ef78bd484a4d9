/*
 * Robolectric tests for one-to-one and secret chat. They cover sending, receiving, read marks,
 * typing notices, revoke, quoting, files, bad-word masking, chat settings, the secret chat list
 * and the photo picker. Each test logs in and opens a chat screen with the Jobs helpers. The
 * helpers send() and last() read the newest message back from the screen's adapter. Incoming
 * traffic comes from server() calls such as deliver, read, revoke and command, followed by idle()
 * so the screen handles them before asserting. Some tests change the server's config JSON and then
 * log in again so the change takes effect.
 */
package com.elbenor.wc.activity;

import static com.elbenor.wc.TestLogin.idle;
import static com.elbenor.wc.activity.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.entity.QDContact;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.database.QDConversationDao;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDSessionDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.CameraHelper;
import unnamed.ChatItemFactory;

/** Areas C and D: one-to-one and secret chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Logs in as u1, the sender in most tests below, which talk to u2.
     */
    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    /**
     * Opens the one-to-one chat with u2 under that account's display name.
     */
    private static QDPersonChatActivity bobChat() {
        return start(QDPersonChatActivity.class, chat(QDPersonChatActivity.class, "u2", "Bob Marsh"));
    }

    /**
     * Returns the adapter's last message after the send click, which assumes the send adds the
     * message at once. If nothing is added, it returns whatever message was last before. On an
     * empty adapter the index used is −1.
     */
    private static QDMessage send(QDChatActivity activity, String text) {
        activity.inputEdit.setText(text);
        click(activity.sendButton);
        return activity.adapter.getItem(activity.adapter.getCount() - 1);
    }

    /**
     * Reads the newest message without sending, for checking what arrived or replaced an entry.
     */
    private static QDMessage last(QDChatActivity activity) {
        return activity.adapter.getItem(activity.adapter.getCount() - 1);
    }

    @Test
    public void personChatSendsText() {
        QDPersonChatActivity activity = bobChat();
        // Input of only spaces adds nothing, so the adapter stays empty.
        activity.inputEdit.setText("   ");
        click(activity.sendButton);
        assertEquals(0, activity.adapter.getCount());
        // Surrounding spaces are trimmed before the message is stored on the server. The input box
        // is cleared after sending.
        QDMessage sent = send(activity, " hello bob ");
        assertEquals("hello bob", sent.getText());
        assertEquals("", activity.inputEdit.getText().toString());
        assertEquals("hello bob", server().find("messages", sent.getMsgId()).get("text").getAsString());
        assertEquals(1, QDMessageDao.getInstance().getMessagesByAccount("u2").size());
    }

    @Test
    public void receivedMessageShownAndMineMarkedRead() {
        QDPersonChatActivity activity = bobChat();
        server().deliver("u2", "u1", "are you in?");
        idle();
        assertEquals("are you in?", last(activity).getText());
        QDMessage sent = send(activity, "yes");
        // The server's read notice for the sent message must change its status to 3 on the open
        // screen. The idle lets the notice be handled first.
        server().read("u2", sent.getMsgId());
        idle();
        assertEquals(3, last(activity).getStatus());
    }

    @Test
    public void typingNoticesGoBothWays() {
        QDPersonChatActivity activity = bobChat();
        // Only setting the text, with no send, already sends a writing command to u2.
        activity.inputEdit.setText("hel");
        assertEquals("writing", server().filter("commands", "to", "u2").get(0).get("cmd").getAsString());
        server().command("u2", "u1", "writing");
        idle();
        // An incoming writing command from u2 changes the title status. It is compared with the
        // escaped literal as written.
        assertEquals("\u6b63\u5728\u8f93\u5165...", activity.titleStatusText.getText().toString());
    }

    /**
     * Opens the long-press menu directly through ChatItemFactory, anchored on the send button. The
     * popup is then read back as the application's latest one.
     */
    private static PopupWindow menuOf(QDChatActivity activity, QDMessage message) {
        ChatItemFactory.showMessageMenu(activity, activity.sendButton, message, false);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * findViewsWithText matches case-insensitively on contained text. An empty list means the menu
     * does not offer that option.
     */
    private static ArrayList<View> item(PopupWindow menu, String text) {
        ArrayList<View> found = new ArrayList<>();
        menu.getContentView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void revokeOfferedOnlyWithinTheWindow() {
        QDPersonChatActivity activity = bobChat();
        QDMessage sent = send(activity, "oops");
        String revoke = string(R.string.str_revoke);
        // Revoke removes the message from the server. The chat then shows the self-revoke tip text
        // in its place.
        click(item(menuOf(activity, sent), revoke).get(0));
        assertNull(server().find("messages", sent.getMsgId()));
        assertEquals(string(R.string.self_revoke_msg), last(activity).getText());

        QDMessage old = send(activity, "an hour ago");
        // createTime is set in milliseconds × 1000. An hour back is 3,600,000 ms, so the field
        // gets 3,600,000,000 less than now in that unit.
        old.setCreateTime((System.currentTimeMillis() - 3600_000L) * 1000L);
        // For a message an hour old, the menu no longer offers revoke.
        assertTrue(item(menuOf(activity, old), revoke).isEmpty());
    }

    @Test
    public void otherSideRevokeShownAsTip() {
        QDPersonChatActivity activity = bobChat();
        // deliver returns the stored message, whose msgId is used to revoke it.
        String id = server().deliver("u2", "u1", "wrong chat").get("msgId").getAsString();
        idle();
        server().revoke(id);
        idle();
        // After u2 revokes, the entry keeps its msgId, but its text no longer matches the
        // original.
        assertFalse("wrong chat".equals(last(activity).getText()));
        assertEquals(id, last(activity).getMsgId());
    }

    @Test
    public void personSettingClearsHistory() {
        server().deliver("u2", "u1", "keep this?");
        idle();
        QDPersonSettingActivity activity = start(QDPersonSettingActivity.class, chat(QDPersonSettingActivity.class, "u2", "Bob Marsh"));
        // Clearing history takes a second click, on the confirm button of the warning dialog.
        click(activity.findViewById(R.id.view_clear_history));
        click(activity.getWarnDialog().findViewById(R.id.tv_dialog_confirm));
        assertEquals(0, QDMessageDao.getInstance().getMessagesByAccount("u2").size());
    }

    @Test
    public void personSettingPinsAndMutesTheChat() {
        QDPersonSettingActivity activity = start(QDPersonSettingActivity.class, chat(QDPersonSettingActivity.class, "u2", "Bob Marsh"));
        // Each switch sits inside its own row. Both toggles must set their flag to 1 on the stored
        // conversation with u2 and type 0.
        click(activity.findViewById(R.id.view_top).findViewById(R.id.sw_form));
        click(activity.findViewById(R.id.view_disturb).findViewById(R.id.sw_form));
        assertEquals(1, QDConversationDao.getInstance().getConversationByIdAndType("u2", 0).getIsTop());
        assertEquals(1, QDConversationDao.getInstance().getConversationByIdAndType("u2", 0).getNoDisturbingStyle());
    }

    @Test
    public void personSettingMakesAGroupWithThePickedUser() {
        QDPersonSettingActivity activity = start(QDPersonSettingActivity.class, chat(QDPersonSettingActivity.class, "u2", "Bob Marsh"));
        // The picker is opened with u2 in banIdList, so the current peer cannot be picked a second
        // time.
        click(activity.findViewById(R.id.iv_add));
        Intent picker = next(activity);
        assertTrue(picker.getStringArrayListExtra("banIdList").contains("u2"));
        QDContact carol = new QDContact();
        carol.setId("u3");
        carol.setName("Carol Diaz");
        // The result carries both the picked ids and the contact objects, as the picker returns
        // them.
        Intent result = new Intent().putStringArrayListExtra("selectedIdList", new ArrayList<>(Collections.singletonList("u3")))
                .putParcelableArrayListExtra("selectedUserList", new ArrayList<>(Collections.singletonList(carol)));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        idle();
        Intent group = next(activity);
        assertEquals(QDGroupChatActivity.class.getName(), group.getComponent().getClassName());
        // The new group on the server holds the user (u1), the peer (u2) and the pick (u3).
        java.util.List<String> members = com.longchat.base.server.QDServer.strings(server().find("groups", group.getStringExtra("chatId")), "members");
        assertTrue(members.contains("u1") && members.contains("u2") && members.contains("u3"));
        // The group name joins the three names in that order, with the separator shown in the
        // literal.
        assertEquals("Alice Grant\u3001Bob Marsh\u3001Carol Diaz", group.getStringExtra("chatName"));
    }

    @Test
    public void signMessageReturnedToTheChat() {
        QDCreateSignActivity activity = start(QDCreateSignActivity.class, intent(QDCreateSignActivity.class));
        // A confirm with an empty input does not close the screen. Once text is entered, the
        // confirm returns it as the info extra.
        click(activity.titleRightText);
        assertFalse(activity.isFinishing());
        activity.et_input.setText("Please confirm the date");
        click(activity.titleRightText);
        assertEquals("Please confirm the date", shadowOf(activity).getResultIntent().getStringExtra("info"));
    }

    @Test
    public void secretChatSendsWithScreenshotsBlocked() {
        QDSecretChatActivity activity = start(QDSecretChatActivity.class, chat(QDSecretChatActivity.class, "u2", "Bob Marsh"));
        // FLAG_SECURE on the window stops screenshots and keeps the chat out of screen recordings.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        QDMessage sent = send(activity, "burn this");
        // The secret send is stored on the server with ctype 4. Locally it is listed among the
        // secret messages, not the plain ones.
        assertEquals(4, server().find("messages", sent.getMsgId()).get("ctype").getAsInt());
        assertEquals(1, QDMessageDao.getInstance().getSecretMessagesByAccount("u2").size());
    }

    @Test
    public void secretListStartsAChatWithThePickedContact() {
        QDSecretActivity activity = start(QDSecretActivity.class, intent(QDSecretActivity.class));
        click(activity.titleRightIcon);
        Intent picker = next(activity);
        // The plus icon opens the contact picker in select mode 1003. The contact it returns
        // starts a secret chat keyed by that contact's id.
        assertEquals(1003, picker.getIntExtra("selectMode", 0));
        QDContact bob = new QDContact();
        bob.setId("u2");
        bob.setName("Bob Marsh");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("contact", bob));
        Intent chat = next(activity);
        assertEquals(QDSecretChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("chatId"));
    }

    @Test
    public void secretChatListedApartFromThePlainOne() {
        send(start(QDSecretChatActivity.class, chat(QDSecretChatActivity.class, "u2", "Bob Marsh")), "just us");
        QDSecretActivity activity = start(QDSecretActivity.class, intent(QDSecretActivity.class));
        // The secret message shows up as the first session's subject in the secret list. No plain
        // session is created for u2.
        assertEquals("just us", activity.sessionAdapter.getItem(0).getSubject());
        assertNull(QDSessionDao.getInstance().getSessionById("u2"));
        clickRow(activity.sessionListView, 0);
        assertEquals("u2", next(activity).getStringExtra("chatId"));
    }

    @Test
    public void secretMessageFromBobShownAndReadNoticeShown() {
        // Builds a delivery payload with ctype 4, the same value the secret send above is stored
        // with.
        com.google.gson.JsonObject secret = new com.google.gson.JsonObject();
        secret.addProperty("type", "text");
        secret.addProperty("text", "burn me");
        secret.addProperty("ctype", 4);
        server().deliver("u2", "u1", secret);
        idle();
        QDSecretActivity list = start(QDSecretActivity.class, intent(QDSecretActivity.class));
        clickRow(list.sessionListView, 0);
        QDSecretChatActivity activity = start(QDSecretChatActivity.class, next(list));
        assertEquals("burn me", activity.adapter.getItem(0).getText());
        QDMessage sent = send(activity, "seen");
        server().read("u2", sent.getMsgId());
        idle();
        assertEquals(3, last(activity).getStatus());
    }

    /**
     * Only the second message gets a read notice. After reopening, the test expects both messages
     * at status 3, each with a positive number in extData1 in the stored copy.
     */
    @Test
    public void ownSecretMessagesReadByBobStayReadOnReopen() {
        QDSecretChatActivity activity = start(QDSecretChatActivity.class, chat(QDSecretChatActivity.class, "u2", "Bob Marsh"));
        send(activity, "first");
        QDMessage second = send(activity, "second");
        server().read("u2", second.getMsgId());
        idle();
        activity.finish();
        QDSecretChatActivity reopened = start(QDSecretChatActivity.class, chat(QDSecretChatActivity.class, "u2", "Bob Marsh"));
        assertEquals(2, reopened.adapter.getCount());
        for (QDMessage shown : reopened.adapter.getMessages()) {
            assertEquals(3, shown.getStatus());
            assertTrue(Long.parseLong(QDMessageDao.getInstance().getMessageById(shown.getMsgId()).getExtData1()) > 0);
        }
    }

    @Test
    public void badWordsMaskedAndReportedOnlyWithTheRight() {
        // Edits the server's config tree in place. On the first send, with no cflag set, the text
        // goes out unchanged and no notice is made.
        com.google.gson.JsonObject config = server().root().getAsJsonObject("config");
        config.add("badwords", com.google.gson.JsonParser.parseString("[{\"word\":\"darn\",\"level\":1},{\"word\":\"heck\",\"level\":2}]"));
        assertEquals("darn it", send(bobChat(), "darn it").getText());
        assertTrue(server().list("badWordNotices").isEmpty());
        // After cflag is set to 32768 and the user logs in again, only the level-1 word is masked,
        // with four asterisks for its four letters. The single notice lists both words found at
        // level 1.
        config.addProperty("cflag", 32768);
        TestLogin.login("alice", "alice123");
        assertEquals("**** it, heck", send(bobChat(), "darn it, heck").getText());
        com.google.gson.JsonObject notice = server().list("badWordNotices").get(0).getAsJsonObject();
        assertEquals(1, notice.get("level").getAsInt());
        assertEquals("darn、heck", notice.get("send_subject").getAsString());
    }

    @Test
    public void quoteAttachedToTheReply() {
        QDPersonChatActivity activity = bobChat();
        server().deliver("u2", "u1", "lunch at one?");
        idle();
        QDMessage asked = last(activity);
        // Picking cite shows the quote bar. The reply stores the quoted message's id in
        // sourceMsgId and its text in extData, and the bar hides again after sending.
        click(item(menuOf(activity, asked), string(R.string.str_cite)).get(0));
        assertEquals(View.VISIBLE, activity.citeLayout.getVisibility());
        QDMessage reply = send(activity, "yes");
        com.google.gson.JsonObject stored = server().find("messages", reply.getMsgId());
        assertEquals(asked.getMsgId(), stored.get("sourceMsgId").getAsString());
        assertTrue(stored.get("extData").getAsString().contains("lunch at one?"));
        assertEquals(View.GONE, activity.citeLayout.getVisibility());
    }

    /**
     * Writes a small file in the app's files directory and returns it, so the chooser result can
     * point at a real path.
     */
    private static java.io.File file(String name, String text) throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    @Test
    public void fileSentUnlessEmptyOrBanned() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QDPersonChatActivity activity = bobChat();
        // The file function opens a chooser. The same chooser intent is answered twice: first with
        // an empty file, which is refused with a toast, then with a non-empty one, which is sent
        // as a file message.
        activity.handleFuncClick(R.mipmap.im_chat_func_file);
        idle();
        Intent chooser = next(activity);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("filePath", file("empty.txt", "").getPath()));
        assertEquals(string(R.string.file_length_is_zero), toast());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("filePath", file("plan.txt", "plan").getPath()));
        idle();
        com.google.gson.JsonObject stored = server().filter("messages", "to", "u2").get(0);
        assertEquals("file", stored.get("type").getAsString());

        // Setting msg_ace to 1 and logging in again makes the file function refuse with a toast.
        // No chooser is started.
        server().root().getAsJsonObject("config").getAsJsonObject("imace").addProperty("msg_ace", 1);
        TestLogin.login("alice", "alice123");
        QDPersonChatActivity banned = bobChat();
        banned.handleFuncClick(R.mipmap.im_chat_func_file);
        assertEquals(string(R.string.server_ban_send_file), toast());
        assertNull(next(banned));
    }

    // Photo preview: a photo picked in another album is listed in the strip, and a tap on it leaves the shown photo.
    @Test
    public void previewStripTapOnAPhotoFromAnotherAlbum() throws Exception {
        // selectedPhotos is static and outlives a single test, so it is cleared so that earlier
        // picks do not show up.
        CameraHelper.selectedPhotos.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QDPersonChatActivity activity = bobChat();
        activity.handleFuncClick(R.mipmap.im_chat_func_image);
        QDPhotosActivity photos = start(QDPhotosActivity.class, next(activity));
        java.io.File beach = file("beach.png", "png");
        java.io.File receipt = file("receipt.png", "png");
        // A cursor with path and album-name columns is handed to onLoadFinished. This loads two
        // photos in two albums, Camera and Screenshots.
        MatrixCursor media = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME});
        media.addRow(new Object[]{beach.getPath(), "Camera"});
        media.addRow(new Object[]{receipt.getPath(), "Screenshots"});
        photos.onLoadFinished(null, media);
        RecyclerView grid = photos.findViewById(R.id.lv_list);
        // A layout pass creates the grid's child views. Without it, getChildAt(0) would have no
        // child to click.
        grid.layout(0, 0, 600, 800);
        click(grid.getChildAt(0).findViewById(R.id.iv_photo_select));
        // Row 2 of the album list switches the grid to another album. Its children are built again
        // by the second layout before the tap.
        clickRow((ListView) photos.findViewById(R.id.lv_album), 2);
        grid.layout(0, 0, 600, 800);
        click(grid.getChildAt(0).findViewById(R.id.iv_photo));
        QDPreviewPhotoActivity preview = start(QDPreviewPhotoActivity.class, next(photos));
        RecyclerView strip = preview.findViewById(R.id.lv_preview);
        strip.layout(0, 0, 600, 800);
        // The strip lists the photo selected before the album switch. Tapping it must not move the
        // preview, which is expected to stay on receipt.png.
        click(strip.getChildAt(0));
        assertEquals(receipt.getPath(), preview.photos.get(preview.currentIndex).getPath());
    }
}
