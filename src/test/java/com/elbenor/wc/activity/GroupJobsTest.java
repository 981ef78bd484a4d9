/*
 * Robolectric tests that drive the group chat and group management screens and then check the
 * in-memory server behind QDClient. Each test logs in, opens a screen with an intent built the way
 * its caller would build it, and taps views or rows. Picker screens are never really run: the test
 * takes the intent the screen started and hands a made-up result back through receiveResult, so
 * only the result extras matter. Most checks read group g1's record straight from the server with
 * g1(), so they see what the screen actually saved, not what it displays.
 */
package com.elbenor.wc.activity;

import static com.elbenor.wc.TestLogin.idle;
import static com.elbenor.wc.activity.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.entity.QDContact;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.server.QDServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Areas E and F: group chat and group management (alice owns g1, bob manages it). */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /**
     * Runs before every test, so each test starts as alice (account u1, the owner of g1). Tests
     * that need a plain member or a manager log in again as carol or bob part way through.
     */
    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    /**
     * Looks the record up again on every call, so asserts see the latest server state. After the
     * group is disbanded it returns null, which ownerDisbandsTheGroup relies on.
     */
    private static JsonObject g1() {
        return server().find("groups", "g1");
    }

    private static List<String> members() {
        return QDServer.strings(g1(), "members");
    }

    private static QDGroupChatActivity groupChat() {
        return start(QDGroupChatActivity.class, chat(QDGroupChatActivity.class, "g1", "All hands"));
    }

    /**
     * The returned message is the adapter's last item, so this relies on the click appending the
     * sent message before click() returns, after its idle().
     */
    private static QDMessage send(QDChatActivity activity, String text) {
        activity.inputEdit.setText(text);
        click(activity.sendButton);
        return activity.adapter.getItem(activity.adapter.getCount() - 1);
    }

    /**
     * Builds the result that the member and contact pickers hand back, a string list under
     * "selectedIdList"; the screens under test read the picked accounts from that key.
     */
    private static Intent ids(String... ids) {
        return new Intent().putStringArrayListExtra("selectedIdList", new ArrayList<>(Arrays.asList(ids)));
    }

    @Test
    public void groupChatSendsText() {
        QDGroupChatActivity activity = groupChat();
        QDMessage sent = send(activity, "stand-up at ten");
        // The server stores messages under their message id, so the id on the adapter item finds
        // the stored copy.
        JsonObject stored = server().find("messages", sent.getMsgId());
        assertEquals("g1", stored.get("to").getAsString());
        assertTrue(stored.get("group").getAsBoolean());
        assertEquals("stand-up at ten", sent.getText());
    }

    @Test
    public void typedAtMentionsThePickedMember() {
        QDGroupChatActivity activity = groupChat();
        // The cursor is placed at index 3, just after "hi ", and "@" is then inserted there.
        // Typing the "@" is what makes the chat open the member picker.
        activity.inputEdit.setText("hi ");
        activity.inputEdit.setSelection(3);
        activity.inputEdit.getText().insert(3, "@");
        Intent picker = next(activity);
        assertEquals(QDGroupMemberListActivity.class.getName(), picker.getComponent().getClassName());
        // Mode 4 is the mode the chat asks for when picking someone to mention.
        assertEquals(4, picker.getIntExtra("selectMode", 0));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("userId", "u3").putExtra("userName", "Carol Diaz").putExtra("isWithoutSymbol", false));
        // The typed "@" stays and the picked name plus a trailing space is added after it: "hi " +
        // "@" + "Carol Diaz" + " ".
        assertEquals("hi @Carol Diaz ", activity.inputEdit.getText().toString());
        click(activity.sendButton);
        QDMessage sent = activity.adapter.getItem(activity.adapter.getCount() - 1);
        // The mentioned account travels in the stored message's extData, not only in its text.
        assertTrue(server().find("messages", sent.getMsgId()).get("extData").getAsString().contains("u3"));
    }

    @Test
    public void mutedGroupTakesAwayTheInput() {
        // The mute flag is written to the server before the screen opens, so the chat must pick it
        // up when it loads. The test then logs in as carol, a plain member.
        g1().addProperty("isMute", 1);
        TestLogin.login("carol", "carol123");
        QDGroupChatActivity activity = groupChat();
        assertEquals(View.GONE, activity.inputEdit.getVisibility());
        assertEquals(string(R.string.self_mute), activity.voiceButton.getText().toString());
    }

    @Test
    public void readStatusListsWhoReadAndRemindsTheRest() {
        QDMessage sent = send(groupChat(), "please read");
        // u2 marks the message as read on the server side. idle() lets that reach the client
        // before the status screen reads it.
        server().read("u2", sent.getMsgId());
        idle();
        QDReadStatusActivity status = start(QDReadStatusActivity.class, intent(QDReadStatusActivity.class).putExtra("message", sent));
        assertEquals(1, status.readMembers.size());
        assertEquals("u2", status.readMembers.get(0).getAccount());
        // One reader plus four unread members; the sender is in neither list.
        assertEquals(4, status.unreadMembers.size());
        click(status.noticeButton);
        // The reminder button only starts an intent, so that intent is opened here as a real
        // screen.
        QDMsgReceiverActivity receiver = start(QDMsgReceiverActivity.class, next(status));
        // tv_all selects every unread member, and tv_send sends the reminder. Each remaining
        // member then gets one message of type "custom", checked here for u3.
        click(receiver.findViewById(R.id.tv_all));
        click(receiver.findViewById(R.id.tv_send));
        assertEquals(1, server().filter("messages", "to", "u3").size());
        assertEquals("custom", server().filter("messages", "to", "u3").get(0).get("type").getAsString());
    }

    @Test
    public void groupSearchOpensImagesAndMentions() {
        QDGroupSearchActivity search = start(QDGroupSearchActivity.class, intent(QDGroupSearchActivity.class).putExtra("chatId", "g1").putExtra("isGroup", true));
        // The picture shortcut opens the result screen in mode 1. The test only checks the intent
        // and does not open it.
        click(search.findViewById(R.id.tv_search_pic));
        Intent images = next(search);
        assertEquals(QDGroupSearchResultActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(1, images.getIntExtra("mode", -1));
        JsonObject at = new JsonObject();
        at.addProperty("type", "text");
        at.addProperty("text", "@Alice Grant look");
        at.addProperty("subject", "@Alice Grant look");
        at.addProperty("extData", "[\"u1\"]");
        // A group message from u2 whose extData names u1 (the logged-in user). Mode 0 on the
        // result screen lists the messages that mention the current user, so exactly this one
        // appears.
        server().deliver("u2", "g1", at);
        idle();
        QDGroupSearchResultActivity result = start(QDGroupSearchResultActivity.class, intent(QDGroupSearchResultActivity.class)
                .putExtra("chatId", "g1").putExtra("isGroup", true).putExtra("mode", 0));
        assertEquals(1, result.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void groupCreatedFromPickedContacts() {
        QDGroupActivity activity = start(QDGroupActivity.class, intent(QDGroupActivity.class));
        // The title's right-hand text opens the contact picker for the new group.
        click(activity.titleRightText);
        Intent picker = next(activity);
        QDContact bob = new QDContact();
        bob.setId("u2");
        bob.setName("Bob Marsh");
        // The picker result carries both the id list and the contact objects, and the group name
        // is taken from the contacts' names.
        Intent result = ids("u2").putParcelableArrayListExtra("selectedUserList", new ArrayList<>(Arrays.asList(bob)));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        idle();
        // The default name joins the creator's name and each picked name with "、", so here "Alice
        // Grant" + "、" + "Bob Marsh".
        JsonObject created = server().findBy("groups", "name", "Alice Grant、Bob Marsh");
        assertEquals("u1", created.get("owner").getAsString());
        assertTrue(QDServer.strings(created, "members").contains("u2"));
    }

    private static QDGroupSettingActivity settings() {
        return start(QDGroupSettingActivity.class, intent(QDGroupSettingActivity.class).putExtra("groupId", "g1"));
    }

    @Test
    public void membersRemovedAndAddedFromSettings() {
        QDGroupSettingActivity activity = settings();
        // The picker is started by hand with the request code the settings screen reacts to. Code
        // 110 with a member list result removes the listed accounts, and 109 below with a contact
        // result adds them.
        activity.startActivityForResult(new Intent(activity, QDGroupMemberListActivity.class), 110);
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, ids("u6"));
        idle();
        // u6 is removed first and then added back, so the second check proves that adding really
        // happened.
        assertFalse(members().contains("u6"));
        activity.startActivityForResult(new Intent(activity, QDSelectContactActivity.class), 109);
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, ids("u6"));
        idle();
        assertTrue(members().contains("u6"));
    }

    @Test
    public void memberLeavesTheGroup() {
        TestLogin.login("carol", "carol123");
        QDGroupSettingActivity activity = settings();
        // tv_exit opens an action sheet, and pick() confirms it by tapping the row showing
        // sureText. For a plain member this means leaving the group.
        click(activity.findViewById(R.id.tv_exit));
        pick(activity.sureText);
        assertFalse(members().contains("u3"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownGroupSettingsRefused() {
        // "nope" names no group on the server, so the screen shows a toast and closes itself.
        QDGroupSettingActivity activity = start(QDGroupSettingActivity.class, intent(QDGroupSettingActivity.class).putExtra("groupId", "nope"));
        assertEquals(string(R.string.group_not_exist), toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void groupRenamedOnlyWhenChanged() {
        QDGroupSetNameActivity activity = start(QDGroupSetNameActivity.class, intent(QDGroupSetNameActivity.class)
                .putExtra("groupId", "g1").putExtra("groupName", "All hands").putExtra("groupIcon", ""));
        // Complete stays disabled while the input still holds the name passed in, "All hands".
        assertFalse(activity.completeButton.isEnabled());
        activity.nameInput.setText("Everyone");
        click(activity.completeButton);
        assertEquals("Everyone", g1().get("name").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myGroupNicknameSet() {
        QDGroupSetNicknameActivity activity = start(QDGroupSetNicknameActivity.class, intent(QDGroupSetNicknameActivity.class)
                .putExtra("groupId", "g1").putExtra("groupNickname", "").putExtra("groupIcon", ""));
        activity.nameInput.setText("Boss");
        click(activity.completeButton);
        // Nicknames are stored per account in a "nicknames" object on the group, here under u1.
        assertEquals("Boss", g1().getAsJsonObject("nicknames").get("u1").getAsString());
    }

    @Test
    public void descriptionEditedByOwnerReadOnlyForMembers() {
        Intent intent = intent(QDGroupSetDescActivity.class).putExtra("groupId", "g1").putExtra("groupDesc", "Everyone in the company");
        // The intent is copied so that role 0 goes only to the first screen. Role 0 gets a
        // read-only input, and role 2 (the owner) below can edit and save.
        assertFalse(start(QDGroupSetDescActivity.class, new Intent(intent).putExtra("groupRole", 0)).descInput.isEnabled());
        QDGroupSetDescActivity activity = start(QDGroupSetDescActivity.class, intent.putExtra("groupRole", 2));
        activity.descInput.setText("All of us");
        click(activity.titleRightText);
        assertEquals("All of us", g1().get("description").getAsString());
    }

    @Test
    public void noticePublished() {
        QDGroupNoticeEditActivity activity = start(QDGroupNoticeEditActivity.class, intent(QDGroupNoticeEditActivity.class).putExtra("groupId", "g1"));
        activity.input.setText("Office closed Friday");
        click(activity.titleRightText);
        // Publishing hands RESULT_OK back to the caller and adds one notice record for g1.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, server().filter("notices", "groupId", "g1").size());
    }

    @Test
    public void managerAppointed() {
        QDGroupManagerListActivity activity = start(QDGroupManagerListActivity.class, intent(QDGroupManagerListActivity.class)
                .putExtra("groupId", "g1").putExtra("memberCount", 6).putExtra("owner", "u1"));
        // Request code 111 makes the manager list treat the returned ids as new managers.
        activity.startActivityForResult(new Intent(activity, QDGroupMemberListActivity.class), 111);
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, ids("u3"));
        idle();
        assertTrue(QDServer.strings(g1(), "managers").contains("u3"));
    }

    /**
     * Finds the list position showing this account. The search starts at position 1, so position 0
     * is never matched. It fails the test with an AssertionError when no row matches, and each row
     * it checks must hold a QDGroupMember, or the cast throws.
     */
    private static int row(ListView list, String account) {
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (account.equals(((QDGroupMember) list.getAdapter().getItem(i)).getAccount())) {
                return i;
            }
        }
        throw new AssertionError("no member " + account);
    }

    @Test
    public void ownershipNotTransferredToSelf() {
        // In mode 3 a tap on a member's row hands ownership to that member.
        QDGroupMemberListActivity activity = start(QDGroupMemberListActivity.class, intent(QDGroupMemberListActivity.class)
                .putExtra("groupId", "g1").putExtra("selectMode", 3));
        ListView list = activity.findViewById(R.id.lv_list);
        clickRow(list, row(list, "u1"));
        // Tapping your own row only shows a toast. The owner is still u1 until u3's row is tapped
        // below.
        assertEquals(string(R.string.owner_can_not_trans_self), toast());
        clickRow(list, row(list, "u3"));
        assertEquals("u3", g1().get("owner").getAsString());
    }

    @Test
    public void memberMutedButNotAManager() {
        QDGroupMemberListActivity picker = start(QDGroupMemberListActivity.class, intent(QDGroupMemberListActivity.class)
                .putExtra("groupId", "g1").putExtra("selectMode", 2));
        ListView list = picker.findViewById(R.id.lv_list);
        clickRow(list, row(list, "u2"));
        assertEquals(string(R.string.group_mute_unable), toast());
        assertFalse(picker.isFinishing());
        QDGroupMuteActivity activity = start(QDGroupMuteActivity.class, intent(QDGroupMuteActivity.class).putExtra("groupId", "g1").putExtra("groupMute", 0));
        // Request 112 returns a single "userId" extra, not an id list, and that account is added
        // to the group's "muted" list.
        activity.startActivityForResult(new Intent(activity, QDGroupMemberListActivity.class), 112);
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("userId", "u4"));
        idle();
        assertTrue(QDServer.strings(g1(), "muted").contains("u4"));
        // The switch inside the all-mute row mutes the whole group, which sets isMute to 1.
        click(activity.findViewById(R.id.view_all_mute).findViewById(R.id.sw_form));
        assertEquals(1, g1().get("isMute").getAsInt());
    }

    @Test
    public void groupFileUploaded() throws Exception {
        // The file has to exist on disk, because the upload reads it from the path the file picker
        // returns.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "minutes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("minutes".getBytes());
        }
        QDGroupFileActivity activity = start(QDGroupFileActivity.class, intent(QDGroupFileActivity.class).putExtra("groupId", "g1").putExtra("groupRole", 2));
        // Request 104 with a "filePath" extra is how the file picker's result reaches the group
        // file screen.
        activity.startActivityForResult(new Intent(activity, QDFilesActivity.class), 104);
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("filePath", file.getPath()));
        idle();
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void inviteModeSetOnlyByTheOwner() {
        QDGroupManagerActivity activity = start(QDGroupManagerActivity.class, intent(QDGroupManagerActivity.class).putExtra("groupId", "g1"));
        // The third invite option stores inviteType 2.
        click(activity.findViewById(R.id.view_group_invite_type03));
        assertEquals(2, g1().get("inviteType").getAsInt());
        TestLogin.login("bob", "bob123");
        QDGroupManagerActivity manager = start(QDGroupManagerActivity.class, intent(QDGroupManagerActivity.class).putExtra("groupId", "g1"));
        // For a manager both the invite options and the transfer row are hidden.
        assertEquals(View.GONE, manager.findViewById(R.id.view_group_invite_type03).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.view_trans).getVisibility());
    }

    @Test
    public void noticesReleasedAndDeletedOnlyWithARole() {
        // The notice is added through the client's group manager, not through the edit screen, so
        // this test only depends on the notice list screen.
        QDClient.getInstance().getGroupManager().addNotice("g1", "Office closed Friday", null);
        idle();
        Intent intent = intent(QDGroupNoticeActivity.class).putExtra("groupId", "g1");
        QDGroupNoticeActivity member = start(QDGroupNoticeActivity.class, new Intent(intent).putExtra("groupRole", 0));
        // Role 0 has no title action.
        assertEquals(View.GONE, member.titleRightText.getVisibility());
        QDGroupNoticeActivity owner = start(QDGroupNoticeActivity.class, intent.putExtra("groupRole", 2));
        ListView list = owner.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        // populateItems makes the ListView create its row views, so getChildAt(0) exists. The
        // nested view clicked is the one whose click removes the notice, as the two asserts after
        // it show.
        shadowOf(list).populateItems();
        click(((android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0));
        assertEquals(0, server().filter("notices", "groupId", "g1").size());
        assertEquals(0, list.getAdapter().getCount());
    }

    private static QDGroupFileActivity files(int role) {
        return start(QDGroupFileActivity.class, intent(QDGroupFileActivity.class).putExtra("groupId", "g1").putExtra("groupRole", role));
    }

    @Test
    public void groupFileDeletedOnlyByItsUploaderOrARole() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("plan".getBytes());
        }
        // Uploaded as alice with role 2, so alice is the uploader.
        QDGroupFileActivity mine = files(2);
        mine.startActivityForResult(new Intent(mine, QDFilesActivity.class), 104);
        shadowOf(mine).receiveResult(next(mine), Activity.RESULT_OK, new Intent().putExtra("filePath", file.getPath()));
        idle();
        TestLogin.login("carol", "carol123");
        // carol with role 0 did not upload the file, so tapping the same control only gives a
        // no-permission toast and the row stays.
        ListView list = files(0).findViewById(R.id.lv_list);
        shadowOf(list).populateItems();
        click(((android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0));
        assertEquals(string(R.string.cloud_no_permission_del), toast());
        assertEquals(1, list.getAdapter().getCount());
        TestLogin.login("bob", "bob123");
        // bob with role 1 is not the uploader, but his role alone is enough to delete the file.
        list = files(1).findViewById(R.id.lv_list);
        shadowOf(list).populateItems();
        click(((android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void ownerDisbandsTheGroup() {
        QDGroupSettingActivity activity = settings();
        // This is the same exit path as a member leaving. For the owner it removes the whole
        // group, so g1() becomes null.
        click(activity.findViewById(R.id.tv_exit));
        pick(activity.sureText);
        assertEquals(null, g1());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void membersPickedOnlyAfterASelection() {
        // Mode 1 picks several members and returns them when the sure button is pressed.
        QDGroupMemberListActivity activity = start(QDGroupMemberListActivity.class, intent(QDGroupMemberListActivity.class)
                .putExtra("groupId", "g1").putExtra("selectMode", 1));
        // Pressing sure with nothing picked shows a warning and returns nothing.
        click(activity.findViewById(R.id.btn_sure));
        assertEquals(string(R.string.warn_select_member_first), toast());
        ListView list = activity.findViewById(R.id.lv_list);
        clickRow(list, row(list, "u4"));
        click(activity.findViewById(R.id.btn_sure));
        assertEquals(Arrays.asList("u4"), shadowOf(activity).getResultIntent().getStringArrayListExtra("selectedIdList"));
    }
}
