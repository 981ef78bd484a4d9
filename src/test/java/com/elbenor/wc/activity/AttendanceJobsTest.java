/*
 * Robolectric tests for clocking in and out and for the day's record list. Before each test, a set
 * account logs in and both location permissions are granted. Each test sets the phone's position
 * by writing coordinates to the location client's shared preferences, then opens the clock screen
 * and taps the sign button. It then reads the server's signRecords for user u3 to see what was
 * kept. TestLogin.idle() follows each step that starts background work, so queued replies are
 * handled before anything is asserted.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

    /**
     * Runs before each test. Location is granted up front so the clock screen's position requests
     * are not refused.
     */
    @Before
    public void login() {
        TestLogin.login("carol", "carol123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Assertions compare against the app's resource text rather than literals, so they hold in any
     * language the resources provide.
     */
    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The phone's position, as the location setting gives it. */
    static void standAt(String latitude, String place) {
        // commit() writes at once rather than later, so the position is in place before the
        // activity reads it. Longitude is fixed, so only latitude moves the phone, always due
        // north or south. One degree of latitude is about 111 km, so 0.0018 degrees is about 200
        // m.
        RuntimeEnvironment.getApplication().getSharedPreferences(AMapLocationClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("latitude", latitude).putString("longitude", "121.4737").putString("poi_name", place).commit();
    }

    /**
     * setup() runs the activity through create, start and resume. The idle afterwards lets the
     * position and group lookups finish, so the sign button's state is final when a test inspects
     * it.
     */
    static QDClockActivity openClock() {
        QDClockActivity activity = Robolectric.buildActivity(QDClockActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDClockActivity.class)).setup().get();
        TestLogin.idle();
        return activity;
    }

    /**
     * Filters the shared server store by user_id, so only u3's clocks are counted.
     */
    static List<JsonObject> records() {
        return QDClient.getInstance().getServer().filter("signRecords", "user_id", "u3");
    }

    // Clock in at the group's place: the server keeps the time and place; the button turns to clock out.
    @Test
    public void clockInIsRecordedWithTimeAndPlace() {
        standAt("31.2304", "Head office");
        QDClockActivity activity = openClock();
        activity.findViewById(R.id.layout_sign).performClick();
        TestLogin.idle();
        JsonObject record = records().get(0);
        assertEquals("s1", record.get("group_id").getAsString());
        assertEquals("Head office", record.get("area").getAsString());
        // create_time is in seconds, so the current time in milliseconds is divided by 1000 before
        // comparing. A gap under 5 s allows for the time the test itself takes.
        assertTrue(Math.abs(record.get("create_time").getAsLong() - System.currentTimeMillis() / 1000) < 5);
        assertEquals(text(R.string.clock_out), ((TextView) activity.findViewById(R.id.tv_clock)).getText().toString());
    }

    // Leaving the clock-in screen before the server answers: the clock-in is still kept, and nothing breaks.
    @Test
    public void clockInKeptWhenTheScreenIsLeftBeforeTheAnswer() {
        standAt("31.2304", "Head office");
        ActivityController<QDClockActivity> controller = Robolectric.buildActivity(QDClockActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDClockActivity.class)).setup();
        TestLogin.idle();
        controller.get().findViewById(R.id.layout_sign).performClick();
        // The activity is torn down while the clock request is still queued. The idle after that
        // lets the request complete, and a count of exactly one shows it was neither dropped nor
        // sent twice.
        controller.pause().stop().destroy();
        TestLogin.idle();
        assertEquals(1, records().size());
    }

    // The distance check: within the group's 300 m (beyond the default 50 m) may sign; 1 km away may not.
    @Test
    public void distanceToTheGroupDecidesTheButton() {
        // 31.2322 − 31.2304 = 0.0018 degrees north, about 200 m. This is past the 50 m default but
        // inside the group's 300 m, so the button stays enabled.
        standAt("31.2322", "Corner shop"); // about 200 m north
        QDClockActivity near = openClock();
        assertTrue(near.findViewById(R.id.layout_sign).isEnabled());

        // 31.2394 − 31.2304 = 0.009 degrees, about 1 km, which is outside 300 m. The button is
        // disabled and the location line shows the too-far text.
        standAt("31.2394", "Park"); // about 1 km north
        QDClockActivity far = openClock();
        assertFalse(far.findViewById(R.id.layout_sign).isEnabled());
        assertEquals(text(R.string.distance_too_far), ((TextView) far.findViewById(R.id.tv_location)).getText().toString());
    }

    // A clock-off within a minute of the last one is refused; after a minute it is recorded.
    @Test
    public void secondClockOffWithinAMinuteIsRefused() {
        standAt("31.2304", "Head office");
        QDClockActivity activity = openClock();
        activity.findViewById(R.id.layout_sign).performClick();
        TestLogin.idle();
        // The first tap turned the button to clock out. This second tap comes at once, so the
        // toast refuses it and the record count stays at 1.
        activity.findViewById(R.id.layout_sign).performClick();
        TestLogin.idle();
        assertEquals(text(R.string.warn_clock_off), ShadowToast.getTextOfLatestToast());
        assertEquals(1, records().size());
        // a minute passes: the kept time of the last clock is moved back
        RuntimeEnvironment.getApplication().getSharedPreferences("com.elbenor.wc.clocktime.u3.s1", Context.MODE_PRIVATE).edit()
                .putLong("lastClockOffTime", System.currentTimeMillis() - 61 * 1000).commit();
        // The stored time is in preferences named for user u3 and group s1. It was moved back 61
        // s, just past the one-minute limit, so the same tap is now accepted as a second record.
        activity.findViewById(R.id.layout_sign).performClick();
        TestLogin.idle();
        assertEquals(2, records().size());
    }

    // The record list of a user and a day shows each of that day's records.
    @Test
    public void signDetailListsTheDaysRecords() {
        standAt("31.2304", "Head office");
        QDClockActivity clock = openClock();
        clock.findViewById(R.id.layout_sign).performClick();
        TestLogin.idle();
        // The date extra uses the yyyyMMdd pattern with Locale.ROOT, so digits and format do not
        // depend on the device locale. isNew is false, and userId picks u3's records.
        QDSignDetailActivity activity = Robolectric.buildActivity(QDSignDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDSignDetailActivity.class)
                        .putExtra("date", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()))
                        .putExtra("userId", "u3").putExtra("isNew", false)).setup().get();
        TestLogin.idle();
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        // A click on row 0 with no view is enough to start the detail screen. The started intent
        // must carry the id of the record the server kept.
        list.performItemClick(null, 0, 0);
        assertEquals(records().get(0).get("id").getAsString(), shadowOf(activity).getNextStartedActivity().getStringExtra("signId"));
    }
}
