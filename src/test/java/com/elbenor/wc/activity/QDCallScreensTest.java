/*
 * Robolectric checks of the two call screens, signed in as bob with the microphone permission
 * granted. Both screens are started from the same outgoing-call intent for user u3. The SIP screen
 * runs beside a started LinphoneService and is expected to show a running timer. The media screen
 * is checked against the "mediaRooms" records on the server object that QDClient exposes,
 * including when the call is cancelled before its room exists. Each test ends by tapping cancel
 * and expecting the screen to finish.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.service.LinphoneService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QDCallScreensTest {

    @Before
    public void login() {
        TestLogin.login("bob", "bob123");
        // The permission is granted on the shadow application before any screen is built, so every
        // call screen built afterwards finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Shared outgoing-call intent with isOut true and userId "u3". Callers add the media flag they
     * need, isVideo for the SIP screen or isAudio for the media one.
     */
    public static Intent call(Class<?> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("isOut", true);
        intent.putExtra("userId", "u3");
        return intent;
    }

    // QDUserDetailActivity's call with the SIP right: the core registers, calls and connects.
    @Test
    public void sipCallConnectsAndHangsUp() {
        // The service is created and started before the activity is built, so it already exists
        // when the call screen starts.
        Robolectric.setupService(LinphoneService.class);
        Intent intent = call(QDCallActivity.class);
        intent.putExtra("isVideo", false);
        QDCallActivity activity = Robolectric.buildActivity(QDCallActivity.class, intent).setup().get();
        // Advancing the main looper clock by two seconds lets delayed main-thread work run. The
        // status text is then expected to read as a timer under ten seconds, starting "00:0".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.statusText.getText().toString().startsWith("00:0"));
        activity.findViewById(R.id.iv_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    // QDChatActivity's call without the SIP right: a media room with the peer, left on hang-up.
    @Test
    public void mediaCallOpensARoomAndLeavesIt() {
        Intent intent = call(QDAVActivity.class);
        intent.putExtra("isAudio", true);
        ActivityController<QDAVActivity> controller = Robolectric.buildActivity(QDAVActivity.class, intent).setup();
        QDAVActivity activity = controller.get();
        // Runs the work posted during setup, so roomId is filled and the room record can be found
        // on the server.
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject room = QDClient.getInstance().getServer().find("mediaRooms", activity.roomId);
        assertEquals("u3", room.get("target_id").getAsString());
        activity.findViewById(R.id.iv_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Destroy follows the finishing check, and the room is looked up again only after it, so
        // the room must be left no later than destroy.
        controller.destroy();
        assertNull(QDClient.getInstance().getServer().find("mediaRooms", activity.roomId));
    }

    // The same call cancelled before its room is made: the room, made once the screen is gone, is left too.
    @Test
    public void mediaCallCancelledBeforeItsRoomIsMadeLeavesIt() {
        // Only create() is run, with no resume and no looper idle, so cancel is tapped while the
        // room request is still pending.
        ActivityController<QDAVActivity> controller = Robolectric.buildActivity(QDAVActivity.class, call(QDAVActivity.class)).create();
        controller.get().findViewById(R.id.iv_cancel).performClick();
        controller.destroy();
        // Idling after destroy lets the pending room creation complete. The count of zero then
        // shows that the late room was left as well.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, QDClient.getInstance().getServer().list("mediaRooms").size());
    }
}
