/*
 * Drives the contact screens end to end under Robolectric against the in-process server from
 * Jobs.server(), with alice signed in before each test. Each test starts an activity from an
 * intent with extras, taps rows or views, and then checks the next started intent, the result
 * intent, the latest toast or the JSON the server stored. Rows are found by the id of the item
 * they show, not by position. Tests that depend on pushed data deliver it on the server and call
 * idle() first, so the client has taken it in before a screen reads it. Tests that change the
 * server config sign in again after the change.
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
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.entity.QDContact;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.model.QDLabel;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.server.QDServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Areas G and H: the org tree, pickers, profiles, friends, applications and labels. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    /**
     * Runs before every test, so each test starts signed in as alice; a test that calls
     * TestLogin.login again replaces this session partway through.
     */
    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    /**
     * Scans the adapter from position 0 and returns the first position whose item id equals the
     * given id. QDContact items are matched by getId(), and any other item is cast to QDFriend and
     * matched by account. An item of a third type would therefore throw ClassCastException.
     */
    private static int row(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String itemId = item instanceof QDContact ? ((QDContact) item).getId() : ((QDFriend) item).getAccount();
            if (id.equals(itemId)) {
                return i;
            }
        }
        // Fails with the id that was not found, so a fixture or navigation change shows up as a
        // clear test failure rather than a click on the wrong row.
        throw new AssertionError("no row " + id);
    }

    @Test
    public void orgTreeBrowsedDownToAUser() {
        // Opens the tree at c1 with contactType 0 and no selectMode. The d2 row is clicked, and u2
        // is then looked up in the list, so the click on d2 must have replaced the list contents
        // by the time clickRow returns.
        QDContactActivity activity = start(QDContactActivity.class, intent(QDContactActivity.class)
                .putExtra("contactId", "c1").putExtra("contactName", "Elbenor Works").putExtra("contactType", 0));
        clickRow(activity.listView, row(activity.listView, "d2"));
        clickRow(activity.listView, row(activity.listView, "u2"));
        // With no selectMode, a user row is expected to open the profile screen, and the user id
        // travels in the "userId" extra.
        Intent detail = next(activity);
        assertEquals(QDUserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("u2", detail.getStringExtra("userId"));
    }

    @Test
    public void deptPickerConfirmsOnlyASelection() {
        // Opens d3 in selectMode 1001 with a limit of 1. Confirming with nothing picked is refused
        // with a toast. A second pick beyond the limit is refused too, so the result holds only
        // the first pick, u3.
        QDContactActivity activity = start(QDContactActivity.class, intent(QDContactActivity.class)
                .putExtra("contactId", "d3").putExtra("contactName", "Mobile").putExtra("contactType", 7)
                .putExtra("selectMode", 1001).putExtra("limit", 1));
        click(activity.confirmButton);
        assertEquals(string(R.string.warn_select_user_or_dept_first), toast());
        clickRow(activity.listView, row(activity.listView, "u3"));
        clickRow(activity.listView, row(activity.listView, "u4"));
        // The limit goes in as the int 1, but the expected toast is formatted with the string "1".
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.over_person_limit, "1"), toast());
        click(activity.confirmButton);
        assertEquals(Arrays.asList("u3"), shadowOf(activity).getResultIntent().getStringArrayListExtra("selectedIdList"));
    }

    @Test
    public void contactPickerReturnsRecentChatsWithinTheLimit() {
        // Two chats with u1 are delivered and idled through first, so the recent-chat list the
        // picker shows already contains u2 and u3. u1 itself is passed in banIdList.
        server().deliver("u2", "u1", "hi");
        server().deliver("u3", "u1", "hello");
        idle();
        QDSelectContactActivity activity = start(QDSelectContactActivity.class, intent(QDSelectContactActivity.class)
                .putExtra("selectMode", 1001).putExtra("limit", 1)
                .putStringArrayListExtra("banIdList", new ArrayList<>(Arrays.asList("u1"))));
        click(activity.sureButton);
        assertEquals(string(R.string.warn_select_user_or_dept_first), toast());
        clickRow(activity.listView, row(activity.listView, "u2"));
        clickRow(activity.listView, row(activity.listView, "u3"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.over_person_limit, "1"), toast());
        click(activity.sureButton);
        // As in the department picker, the limit of 1 keeps only the first row clicked, u2.
        assertEquals(Arrays.asList("u2"), shadowOf(activity).getResultIntent().getStringArrayListExtra("selectedIdList"));
    }

    @Test
    public void friendPickedAndReturned() {
        // The friend picker has no public fields, so its list and confirm button are reached by
        // view id.
        QDSelectFriendActivity activity = start(QDSelectFriendActivity.class, intent(QDSelectFriendActivity.class).putExtra("selectMode", 1001));
        ListView list = activity.findViewById(R.id.lv_list);
        clickRow(list, row(list, "u3"));
        click(activity.findViewById(R.id.btn_sure));
        assertEquals(Arrays.asList("u3"), shadowOf(activity).getResultIntent().getStringArrayListExtra("selectedIdList"));
    }

    @Test
    public void groupMemberPickedInSingleMode() {
        QDSelectMemberActivity activity = start(QDSelectMemberActivity.class, intent(QDSelectMemberActivity.class)
                .putExtra("groupId", "g1").putExtra("selectMode", 1003));
        ListView list = activity.findViewById(R.id.lv_list);
        // Expects the fixture's group g1 to produce exactly six rows.
        assertEquals(6, list.getAdapter().getCount());
        clickRow(list, row(list, "u4"));
        QDContact picked = shadowOf(activity).getResultIntent().getParcelableExtra("contact");
        assertEquals("u4", picked.getId());
    }

    /**
     * Starts a profile screen for one user id; several tests open more than one at a time.
     */
    private static QDUserDetailActivity detail(String userId) {
        return start(QDUserDetailActivity.class, intent(QDUserDetailActivity.class).putExtra("userId", userId));
    }

    @Test
    public void profileOpensTheChatAndDeletesTheFriend() {
        QDUserDetailActivity activity = detail("u2");
        click(activity.findViewById(R.id.tv_send_msg));
        Intent chat = next(activity);
        assertEquals(QDPersonChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("chatId"));
        // The title's right icon opens a popup window. The delete entry is found in the latest
        // popup the application shadow recorded, not in the activity's own view tree.
        click(activity.titleRightIcon);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_del_friend));
        assertFalse(server().friendsOf("u1").contains("u2"));
        // After the deletion the same screen must switch to offering add-friend, without being
        // reopened.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_add_friend).getVisibility());
    }

    // A colleague who joined after sign-in is fetched; the profiles already open keep their own user.
    @Test
    public void openProfilesKeepTheirUserWhenANewColleagueLoads() {
        // Both profiles are opened before u9 exists on the server, so they were loaded before the
        // new user arrived.
        QDUserDetailActivity own = detail("u1");
        QDUserDetailActivity bob = detail("u2");
        JsonObject gina = new JsonObject();
        gina.addProperty("id", "u9");
        gina.addProperty("account", "gina");
        gina.addProperty("name", "Gina Park");
        gina.addProperty("dept", "d4");
        gina.addProperty("level", "3");
        // Adds u9 to the server's users after sign-in, so detail("u9") must fetch it rather than
        // find it among the users known at login.
        server().add("users", gina);
        assertEquals("Gina Park", detail("u9").nameText.getText().toString());
        // The two earlier screens must still show their own users after u9 loads.
        assertEquals("Bob Marsh", bob.nameText.getText().toString());
        assertEquals("Alice Grant", own.nameText.getText().toString());
    }

    @Test
    public void unknownUserProfileRefused() {
        // u99 is in no fixture. The screen must toast user_not_exist and finish itself instead of
        // showing an empty profile.
        QDUserDetailActivity activity = detail("u99");
        assertEquals(string(R.string.user_not_exist), toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownIntroEdited() {
        // Built through a controller instead of start() so that the activity can be destroyed at
        // the end. The idle() afterwards lets the loading queued during setup finish before the
        // click.
        ActivityController<QDSelfDetailActivity> controller = Robolectric.buildActivity(QDSelfDetailActivity.class, intent(QDSelfDetailActivity.class)).setup();
        QDSelfDetailActivity activity = controller.get();
        idle();
        click(activity.findViewById(R.id.view_note));
        Intent editor = next(activity);
        assertEquals("intro", editor.getStringExtra("mode"));
        // Delivers the editor's result by hand, as the editor would return it with mode "intro".
        // The idle() that follows lets the update reach the server before both copies are checked.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("info", "Runs it all").putExtra("mode", "intro"));
        idle();
        assertEquals("Runs it all", server().user("u1").get("intro").getAsString());
        // The new intro must also land in the QDLoginInfo singleton, not only on the server.
        assertEquals("Runs it all", QDLoginInfo.getInstance().getIntro());
        controller.destroy();
    }

    @Test
    public void personFoundFromTheAddHub() {
        QDAddFriendOrGroupActivity hub = start(QDAddFriendOrGroupActivity.class, intent(QDAddFriendOrGroupActivity.class));
        click(hub.findViewById(R.id.view_person));
        // The hub's person entry starts the remote search, and that intent is used to start the
        // search screen.
        QDSearchRemoteActivity search = start(QDSearchRemoteActivity.class, next(hub));
        search.searchInput.setText("erin");
        // Searching is triggered from the keyboard action, as a user would; the idle() after it
        // lets the results arrive.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        clickRow(search.listView, row(search.listView, "u5"));
        assertEquals("u5", next(search).getStringExtra("userId"));
    }

    @Test
    public void friendRequestSent() {
        QDAddContactActivity activity = start(QDAddContactActivity.class, intent(QDAddContactActivity.class)
                .putExtra("userId", "u5").putExtra("userName", "Erin Walsh").putExtra("userAvatar", ""));
        click(activity.findViewById(R.id.btn_apply));
        // Takes the first stored apply addressed to u5. Its sender is u1, and its validation text
        // contains the signed-in user's display name.
        JsonObject apply = server().filter("applies", "to", "u5").get(0);
        assertEquals("u1", apply.get("from").getAsString());
        assertTrue(apply.get("validation").getAsString().contains("Alice Grant"));
        assertEquals(QDOperationSuccessActivity.class.getName(), started(activity));
    }

    /**
     * Sets up an apply from u5 to u1, opens the applications list and then the detail for it. The
     * row is clicked by position 1, not by id.
     */
    private static QDApplicationDetailActivity applicationFromErin() {
        server().apply("u5", "u1", "Erin from sales");
        idle();
        QDApplicationActivity list = start(QDApplicationActivity.class, intent(QDApplicationActivity.class));
        clickRow(list.findViewById(R.id.lv_list), 1);
        return start(QDApplicationDetailActivity.class, next(list));
    }

    @Test
    public void applicationAccepted() {
        QDApplicationDetailActivity activity = applicationFromErin();
        click(activity.findViewById(R.id.btn_passed));
        assertTrue(server().friendsOf("u1").contains("u5"));
        // After acceptance the accept button is disabled, so the same apply cannot be accepted
        // twice.
        assertFalse(activity.findViewById(R.id.btn_passed).isEnabled());
    }

    @Test
    public void applicantBlacklisted() {
        QDApplicationDetailActivity activity = applicationFromErin();
        click(activity.findViewById(R.id.btn_add_black));
        // The blacklist is read from u1's server record as a list of strings.
        assertTrue(QDServer.strings(server().user("u1"), "blacklist").contains("u5"));
        assertEquals(string(R.string.add_success), toast());
    }

    @Test
    public void labelNeedsANewName() {
        // The titles passed in labelTitleList are the ones a new label may not reuse. Here the
        // only one is "Team".
        QDLabelAddActivity activity = start(QDLabelAddActivity.class, intent(QDLabelAddActivity.class)
                .putStringArrayListExtra("labelTitleList", new ArrayList<>(Arrays.asList("Team"))));
        click(activity.titleRightText);
        // Saving with an empty name, and then with a name already in the list, is refused with
        // different toasts. Only a new name produces a result.
        assertEquals(string(R.string.label_name_empty), toast());
        activity.nameInput.setText("Team");
        click(activity.titleRightText);
        assertEquals(string(R.string.label_name_exist), toast());
        activity.nameInput.setText("Family");
        click(activity.titleRightText);
        QDLabel label = (QDLabel) shadowOf(activity).getResultIntent().getSerializableExtra("label");
        assertEquals("Family", label.getTitle());
    }

    // Where the company bars lower grades from higher ones, a stranger of a higher grade is refused.
    @Test
    public void strangerNeitherMessagedNorPicked() {
        // Edits the server's config object in place. The OR sets the 512 bit and keeps the others;
        // for example, a cflag of 3 becomes 515.
        JsonObject config = server().root().getAsJsonObject("config");
        config.addProperty("cflag", config.get("cflag").getAsInt() | 512);
        config.addProperty("grade_disable_ace", 1);
        // Signs in as frank after the config change, so this session and the u1 profile below are
        // seen from frank's side.
        TestLogin.login("frank", "frank123");
        QDUserDetailActivity activity = detail("u1");
        click(activity.findViewById(R.id.tv_send_msg));
        assertEquals(string(R.string.user_detail_no_permission_chat), toast());
        // The refusal must start nothing, not just show a toast.
        assertEquals(null, next(activity));
        QDContactActivity picker = start(QDContactActivity.class, intent(QDContactActivity.class)
                .putExtra("contactId", "d1").putExtra("contactName", "Management").putExtra("contactType", 7).putExtra("selectMode", 1001));
        clickRow(picker.listView, row(picker.listView, "u1"));
        assertEquals(string(R.string.user_select_no_permission_chat), toast());
        // A refused pick must leave the selection untouched.
        assertTrue(picker.selectedIds.isEmpty());
    }

    // A colleague of another department, neither friend nor chat, is picked through the tree.
    @Test
    public void colleagueOfAnotherDeptPickedFromTheTree() {
        // Browses from the root in selectMode 1001. Clicking the department rows d2 and d3 only
        // navigates, so after the user click the selection holds u4 alone.
        QDContactActivity picker = start(QDContactActivity.class, intent(QDContactActivity.class)
                .putExtra("contactId", "c1").putExtra("contactName", "Elbenor Works").putExtra("contactType", 0).putExtra("selectMode", 1001));
        clickRow(picker.listView, row(picker.listView, "d2"));
        clickRow(picker.listView, row(picker.listView, "d3"));
        clickRow(picker.listView, row(picker.listView, "u4"));
        assertEquals(Arrays.asList("u4"), picker.selectedIds);
    }

    @Test
    public void messageForwardedToAPickedChat() {
        server().deliver("u3", "u1", "hello");
        // deliver returns the stored message's JSON, and its msgId lets the client's copy be read
        // from QDMessageDao after idle().
        String id = server().deliver("u2", "u1", "minutes attached").get("msgId").getAsString();
        idle();
        // In selectMode 1003 with a "message" extra, clicking a chat opens a confirm dialog.
        // Confirming forwards the message to that chat.
        QDSelectContactActivity activity = start(QDSelectContactActivity.class, intent(QDSelectContactActivity.class)
                .putExtra("selectMode", 1003).putExtra("message", com.longchat.base.database.QDMessageDao.getInstance().getMessageById(id)));
        clickRow(activity.listView, row(activity.listView, "u3"));
        click(activity.getWarnDialog().findViewById(R.id.tv_dialog_confirm));
        JsonObject forwarded = server().filter("messages", "to", "u3").get(0);
        assertEquals("u1", forwarded.get("from").getAsString());
        // The forwarded copy on the server is sent from u1 to u3 and keeps the original text.
        assertEquals("minutes attached", forwarded.get("text").getAsString());
    }

    @Test
    public void groupJoinAppliedFromSearch() {
        // With mode 1 the remote search finds groups.
        QDSearchRemoteActivity search = start(QDSearchRemoteActivity.class, intent(QDSearchRemoteActivity.class).putExtra("mode", 1));
        search.searchInput.setText("Mobile");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // The list has no child views until the shadow populates them, and the action button sits
        // inside the first child.
        shadowOf(search.listView).populateItems();
        click(search.listView.getChildAt(0).findViewById(R.id.tv_member_action));
        JsonObject apply = server().filter("applies", "to", "g2").get(0);
        assertEquals("u1", apply.get("from").getAsString());
        // The apply sent to group g2 is stored with type 1.
        assertEquals(1, apply.get("type").getAsInt());
    }

    @Test
    public void friendLabelsSet() {
        // Creates the label "Team" through the client and idles, so it is the only label the
        // screen shows.
        QDClient.getInstance().getFriendManager().addLabel("Team", new ArrayList<String>(), null);
        idle();
        QDLabelAddFriendActivity activity = start(QDLabelAddFriendActivity.class, intent(QDLabelAddFriendActivity.class)
                .putExtra("userId", "u2").putStringArrayListExtra("labelTitleList", new ArrayList<String>()));
        // The first chip in the flow is "Team". Tapping it and typing "Golf" as a new label makes
        // the result list "Team" followed by "Golf".
        click(activity.allLabelFlow.getChildAt(0));
        activity.newLabelInput.setText("Golf");
        click(activity.titleRightText);
        assertEquals(Arrays.asList("Team", "Golf"), shadowOf(activity).getResultIntent().getStringArrayListExtra("labelTitleList"));
        // Both labels must also list u2 as a member on the server, so the new "Golf" label was
        // created there as well.
        assertTrue(QDServer.strings(server().findBy("labels", "title", "Team"), "members").contains("u2"));
        assertTrue(QDServer.strings(server().findBy("labels", "title", "Golf"), "members").contains("u2"));
    }

    /**
     * Reports whether any view in the window contains the text. FIND_VIEWS_WITH_TEXT matches by
     * case-insensitive containment, not equality.
     */
    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void profileFieldsHiddenOnlyWhenTheServerSays() {
        // The email shows by default.
        assertTrue(shows(detail("u2"), "bob@elbenor.test"));
        // After profile_view is set to 4 and alice signs in again, the same profile hides the
        // email but still shows the phone number.
        server().root().getAsJsonObject("config").getAsJsonObject("imace").addProperty("profile_view", 4);
        TestLogin.login("alice", "alice123");
        QDUserDetailActivity activity = detail("u2");
        assertFalse(shows(activity, "bob@elbenor.test"));
        assertTrue(shows(activity, "13800000002"));
    }
}
