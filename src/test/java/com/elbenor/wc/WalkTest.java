package com.elbenor.wc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.elbenor.wc.activity.QDMainActivity;
import com.longchat.base.manager.QDSignManager;
import com.elbenor.wc.fragment.QDMineFragment;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the main screen a logged-in user reaches each area's screen: every row of the "me" tab opens
 * its screen, which starts without a crash and stays open; the meeting-room row offers the
 * server's rooms first.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkTest {

    @Test
    public void everyMeRowOpensItsScreen() throws Exception {
        TestLogin.login("alice", "alice123");
        // a clock-in of today, for the attendance record screen to show
        Map<String, Object> clockIn = new HashMap<>();
        clockIn.put("group_id", "s1");
        clockIn.put("latitude", 31.2304);
        clockIn.put("longitude", 121.4737);
        clockIn.put("area", "Head office");
        QDSignManager.getInstance().recordAdd(clockIn, null);
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class,
                new Intent().putExtra("isFromLogin", true)).setup().get();
        main.tabTexts[QDMainActivity.TAB_ME].performClick();
        QDMineFragment mine = (QDMineFragment) main.getSupportFragmentManager().findFragmentByTag("tab" + QDMainActivity.TAB_ME);
        ViewGroup rows = mine.rowLayout;
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next == null) {
                // the meeting-room row lists the rooms; picking one opens the booking screen
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                shadowOf(dialog).clickOnItem(0);
                next = shadowOf(main).getNextStartedActivity();
            }
            assertNotNull("row " + i, next);
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(cls.getSimpleName(), screen.isFinishing());
        }
        assertEquals(17, rows.getChildCount());
    }
}
