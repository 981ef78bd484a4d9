/*
 * Tests the attendance screens as a logged-in user whose location is preset to the clock-in place:
 * signing from the clock screen, picking a sign group, and viewing one record's place. Setup
 * writes the position into the location client's shared preferences and grants location
 * permissions before any screen starts, and each test then checks the list, result or text the
 * screen shows.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.JsonParser;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.manager.QDSignManager;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QDAttendanceScreensTest {

    @Before
    public void login() {
        TestLogin.login("carol", "carol123");
        // The phone stands at the head office, the seed's clock-in place.
        RuntimeEnvironment.getApplication().getSharedPreferences(AMapLocationClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("latitude", "31.2304").putString("longitude", "121.4737")
                .putString("poi_name", "Head office").commit();
        // Both fine and coarse location are granted so that signing is not stopped by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // The me tab's clock-in: signing adds today's record to the list.
    @Test
    public void clockInAddsARecord() {
        QDClockActivity activity = Robolectric.buildActivity(QDClockActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDClockActivity.class)).setup().get();
        TestLogin.idle();
        // Signing adds a record, and the list must then hold exactly one row for today.
        activity.findViewById(R.id.layout_sign).performClick();
        TestLogin.idle();
        ListView listView = activity.findViewById(R.id.lv_list);
        assertEquals(1, listView.getAdapter().getCount());
    }

    // QDClockFragment's group name: the picked position goes back as "index".
    @Test
    public void groupPickerReturnsThePickedIndex() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDSignGroupActivity.class);
        // The picker starts at index 0 and getIntExtra below also falls back to 0, so only the
        // picked index 1 can show that the pick was returned.
        intent.putExtra("index", 0);
        intent.putExtra("info", "[{\"id\":\"s1\",\"name\":\"Head office\"},{\"id\":\"s2\",\"name\":\"Plant\"}]");
        QDSignGroupActivity activity = Robolectric.buildActivity(QDSignGroupActivity.class, intent).setup().get();
        ListView listView = activity.findViewById(R.id.lv_list);
        // Clicks the second group, Plant, at position 1 with id 1.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("index", 0));
    }

    // QDSignDetailActivity's row: one record with its place.
    @Test
    public void recordDetailShowsThePlace() {
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", "s1");
        params.put("latitude", 31.2304);
        params.put("longitude", 121.4737);
        params.put("area", "Head office");
        final String[] record = new String[1];
        // Creates a record directly through the sign manager; its reply carries the new record's
        // id, which opens the detail screen.
        QDSignManager.getInstance().recordAdd(params, new QDResultCallBack<String>() {
            public void onSuccess(String result) {
                record[0] = JsonParser.parseString(result).getAsJsonObject().get("id").getAsString();
            }

            public void onError(String error) {
            }
        });
        TestLogin.idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDSignSingleDetailActivity.class);
        intent.putExtra("signId", record[0]);
        // isNew is false, so the screen loads the existing record by its signId.
        intent.putExtra("isNew", false);
        QDSignSingleDetailActivity activity = Robolectric.buildActivity(QDSignSingleDetailActivity.class, intent).setup().get();
        TestLogin.idle();
        assertTrue(((TextView) activity.findViewById(R.id.tv_location)).getText().toString().contains("Head office"));
    }
}
