/*
 * Robolectric tests for the call flow. They cover the multi-member picker, the group call screen,
 * the join banner in a group chat, a ringing call opened from the main screen, and the call
 * service starting after a call is closed. Most tests use the Jobs helpers to start activities and
 * to fetch the intent an activity fired. They then feed intents and results back by hand, as the
 * system would. Server state such as the mediaRooms record is read through Jobs.server() to check
 * who has joined. Switching accounts with TestLogin.login within a test leaves the call data on
 * the server, so a second account can see a call the first one started.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.entity.QDCallMember;
import com.elbenor.wc.service.LinphoneService;
import com.longchat.base.bean.QDGroupMember;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.LaunchStateManager;

@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /**
     * Logs in the account that places the calls in these tests.
     */
    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    /**
     * Finds the row by account rather than by position, so the list's order does not matter. It
     * fails with an AssertionError when the account is missing, so the test cannot go on with
     * fewer members picked. The idle before the click lets pending list updates settle.
     */
    static void tapMember(QDCallMultiMemberActivity activity, String account) {
        ListView list = activity.findViewById(R.id.lv_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (account.equals(((QDGroupMember) list.getAdapter().getItem(i)).getAccount())) {
                TestLogin.idle();
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(account + " not listed");
    }

    // Group call from the chat, even from a cold start: the picked members go to a new outgoing call.
    @Test
    public void pickedMembersStartTheGroupCall() {
        // The launch state is set to 0 before the picker opens, the case the test's comment calls
        // a cold start. The isFinishing check that follows confirms the picker was not closed at
        // once.
        LaunchStateManager.getInstance().setState(0);
        QDCallMultiMemberActivity activity = Robolectric.buildActivity(QDCallMultiMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDCallMultiMemberActivity.class).putExtra("groupId", "g1")).setup().get();
        TestLogin.idle();
        assertFalse(activity.isFinishing());
        tapMember(activity, "u3");
        tapMember(activity, "u2");
        tapMember(activity, "u5");
        // u5 is tapped a second time, which drops it again, so only u2 and u3 stay picked. The
        // result lists u2 before u3 although u3 was tapped first, so the order does not follow the
        // taps.
        tapMember(activity, "u5");
        activity.findViewById(R.id.tv_title_right).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(QDCallMultiActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getBooleanExtra("isOut", false));
        assertEquals("g1", call.getStringExtra("groupId"));
        ArrayList<QDCallMember> picked = call.getParcelableArrayListExtra("selectedUserList");
        assertEquals(2, picked.size());
        assertEquals("u2", picked.get(0).getId());
        assertEquals("u3", picked.get(1).getId());
        // The picker closes itself once it has handed the members to the call screen.
        assertTrue(activity.isFinishing());
    }

    // Adding people to a running call: the picks go back to the call instead.
    @Test
    public void picksFromARunningCallGoBack() {
        // banIdList carries the members already in the call, here u2. isFromCall makes the confirm
        // return the picks with setResult instead of starting a new call.
        ArrayList<String> inCall = new ArrayList<>();
        inCall.add("u2");
        QDCallMultiMemberActivity activity = Robolectric.buildActivity(QDCallMultiMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDCallMultiMemberActivity.class).putExtra("groupId", "g1")
                        .putExtra("isFromCall", true).putStringArrayListExtra("banIdList", inCall)).setup().get();
        TestLogin.idle();
        tapMember(activity, "u4");
        activity.findViewById(R.id.tv_title_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<QDCallMember> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectedUserList");
        assertEquals(1, picked.size());
        assertEquals("u4", picked.get(0).getId());
    }

    /** Alice's call in "All hands" to the members picked, started as the picker starts it. */
    static QDCallMultiActivity groupCall(String... accounts) {
        // The call service is set up first, so it exists before the call screen starts.
        // Record-audio permission is granted so the call screen does not stop at the permission
        // prompt.
        Robolectric.setupService(LinphoneService.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        QDCallMultiMemberActivity picker = Jobs.start(QDCallMultiMemberActivity.class,
                Jobs.intent(QDCallMultiMemberActivity.class).putExtra("groupId", "g1"));
        for (String account : accounts) {
            tapMember(picker, account);
        }
        picker.findViewById(R.id.tv_title_right).performClick();
        // The call screen is started from the intent the picker itself fired, so it gets exactly
        // the extras a real confirm would pass.
        return Jobs.start(QDCallMultiActivity.class, Jobs.next(picker));
    }

    // "+" on a call started from the group chat, which stays open below: the added member joins the grid.
    @Test
    public void addedMemberJoinsTheGridOverTheGroupChat() {
        Jobs.start(QDGroupChatActivity.class, Jobs.chat(QDGroupChatActivity.class, "g1", "All hands"));
        QDCallMultiActivity call = groupCall("u2", "u3");
        // titleRightIcon opens the picker for adding people. The result with u4 is then delivered
        // by hand as if picked. The grid count of 4 is the caller plus u2, u3 and u4.
        Jobs.click(call.titleRightIcon);
        QDCallMember dave = new QDCallMember();
        dave.setId("u4");
        shadowOf(call).receiveResult(Jobs.next(call), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedUserList", new ArrayList<>(Collections.singletonList(dave))));
        TestLogin.idle();
        assertEquals(4, call.adapter.getCount());
    }

    // A member opening the group chat while a call runs: the banner names the caller and joins that call.
    @Test
    public void runningCallShowsTheBannerToJoin() {
        QDCallMultiActivity call = groupCall("u2", "u3");
        // Switching accounts keeps the room that the first account opened on the server, so the
        // second account's chat sees a running call.
        TestLogin.login("bob", "bob123");
        QDGroupChatActivity chat = Jobs.start(QDGroupChatActivity.class, Jobs.chat(QDGroupChatActivity.class, "g1", "All hands"));
        // The banner text is the caller's display name followed directly by the invite resource
        // string.
        assertEquals("Alice Grant" + Jobs.string(R.string.invite_you_to_audio_call), chat.onCallingText.getText().toString());
        Jobs.click(chat.onCallingText);
        assertEquals(call.roomId, Jobs.next(chat).getStringExtra("roomId"));
    }

    // A group call pushed to a member rings on the group call screen, also once the microphone prompt is answered;
    // accepting joins the room.
    @Test
    public void pushedGroupCallRingsOnTheGroupCallScreen() {
        QDCallMultiActivity call = groupCall("u2", "u3");
        TestLogin.login("bob", "bob123");
        // The room's server record, turned into a string, is passed in the avdata extra along with
        // isFromLogin. This opens the main screen with a pending group call, which then starts the
        // ringing call screen.
        String avdata = Jobs.server().find("mediaRooms", call.roomId).toString();
        QDMainActivity main = Jobs.start(QDMainActivity.class,
                Jobs.intent(QDMainActivity.class).putExtra("isFromLogin", true).putExtra("avdata", avdata));
        QDCallMultiActivity ringing = Jobs.start(QDCallMultiActivity.class, Jobs.next(main));
        assertEquals("Alice Grant", ringing.nameText.getText().toString());
        // The permission result is delivered directly. The online count is still 1 afterwards, so
        // answering the prompt alone does not join the room. Only the accept tap raises the count
        // to 2.
        ringing.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestLogin.idle();
        assertEquals(1, Jobs.server().find("mediaRooms", call.roomId).get("onlinecount").getAsInt());
        Jobs.click(ringing.acceptIcon);
        assertEquals(2, Jobs.server().find("mediaRooms", call.roomId).get("onlinecount").getAsInt());
    }

    // A group call closed before the call service is up: once up, the service places no call for it.
    @Test
    public void callClosedBeforeTheServiceIsUpPlacesNoCall() throws Exception {
        // The service is created and destroyed at once, so it is not running while this call is
        // set up and closed.
        Robolectric.buildService(LinphoneService.class).create().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        QDCallMultiMemberActivity picker = Jobs.start(QDCallMultiMemberActivity.class,
                Jobs.intent(QDCallMultiMemberActivity.class).putExtra("groupId", "g1"));
        tapMember(picker, "u2");
        picker.findViewById(R.id.tv_title_right).performClick();
        ActivityController<QDCallMultiActivity> controller = Robolectric.buildActivity(QDCallMultiActivity.class, Jobs.next(picker)).setup();
        TestLogin.idle();
        // The call is cancelled and its screen destroyed before the service is set up again. The
        // assertion below checks that the restarted service does not pick the call up.
        Jobs.click(controller.get().cancelIcon);
        controller.destroy();
        Robolectric.setupService(LinphoneService.class);
        // The real sleep gives any background thread started by the service time to run. idleFor
        // then moves the main looper 5 s ahead, so delayed posts fire before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(LinphoneService.getCore().getCurrentCall());
    }

    // The call screen recreated while the microphone prompt is open: allowing it still connects the call.
    @Test
    public void callRecreatedDuringTheMicPromptConnects() {
        Robolectric.setupService(LinphoneService.class);
        ActivityController<QDCallActivity> controller = Robolectric.buildActivity(QDCallActivity.class,
                Jobs.intent(QDCallActivity.class).putExtra("isOut", true).putExtra("userId", "u3")).setup();
        // The prompt is captured from the first instance before recreate(). Its request code and
        // permissions are then delivered to the new instance, as the system would after a
        // configuration change.
        ShadowActivity.PermissionsRequest prompt = shadowOf(controller.get()).getLastRequestedPermission();
        QDCallActivity call = controller.recreate().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After 2 s of looper time, a status starting with 00:0 shows the call's running timer,
        // under ten seconds, rather than a connecting or ended state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(call.isFinishing());
        assertTrue(call.statusText.getText().toString().startsWith("00:0"));
    }
}
