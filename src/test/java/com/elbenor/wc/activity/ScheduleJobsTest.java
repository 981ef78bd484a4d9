/*
 * Robolectric checks of the schedule screens, mostly signed in as alice. They cover create and its
 * input checks, the day list, and on the detail screen confirm, delete and an unknown id. They
 * also cover the reminder, repeat, description and comment pages, and reminding recipients.
 * Helpers create schedules through the work manager and find them on the server object by name.
 * Where one screen opens another, the test builds the second from the started intent and hands its
 * result back with receiveResult.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDSchedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    /**
     * Looks up a string resource through the application, so helpers can read it without an
     * activity.
     */
    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * A linear scan of the server's "schedules" records that returns the first one with this exact
     * name. It returns null when none matches, which is what the delete check relies on.
     */
    static JsonObject serverSchedule(String name) {
        for (JsonElement e : QDClient.getInstance().getServer().list("schedules")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A schedule from alice to bob that asks him to confirm, starting in two hours. */
    static QDSchedule aliceSchedule(String name) {
        // Times sent to the server are in seconds: the start is now plus 7200, and the end is one
        // hour later.
        long begin = System.currentTimeMillis() / 1000 + 7200;
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("begin_time", begin);
        body.put("end_time", begin + 3600);
        body.put("is_confirm", 1);
        // Bob comes first in the recipients, so later checks read entry 0 as bob.
        body.put("recv", "[{\"id\":\"u2\",\"name\":\"Bob Marsh\"},{\"id\":\"u3\",\"name\":\"Carol Diaz\"}]");
        final QDSchedule[] out = new QDSchedule[1];
        QDClient.getInstance().getWorkManager().createSchedule(body, new QDResultCallBack<QDSchedule>() {
            public void onSuccess(QDSchedule result) {
                out[0] = result;
            }

            public void onError(String error) {
            }
        });
        // The callback only fills the array once the queued work has run, and it stays null on an
        // error.
        TestLogin.idle();
        return out[0];
    }

    /**
     * Unlike the server body, the startTime extra is in milliseconds.
     */
    static QDScheduleCreateActivity openCreate() {
        return Robolectric.buildActivity(QDScheduleCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDScheduleCreateActivity.class)
                        .putExtra("startTime", System.currentTimeMillis())).setup().get();
    }

    // Create: the schedule reaches the server and comes back to the caller.
    @Test
    public void createdScheduleIsKeptAndReturned() {
        QDScheduleCreateActivity activity = openCreate();
        ((EditText) activity.findViewById(R.id.et_content)).setText("Sprint review");
        activity.findViewById(R.id.tv_title_right).performClick();
        TestLogin.idle();
        JsonObject saved = serverSchedule("Sprint review");
        // No recipient was picked, yet the stored recipient list must start with u1.
        assertEquals("u1", saved.getAsJsonArray("recv").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(text(R.string.create_schedule_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The created schedule comes back as the "schedule" extra, with the id the server gave it.
        QDSchedule back = (QDSchedule) shadowOf(activity).getResultIntent().getSerializableExtra("schedule");
        assertEquals(saved.get("id").getAsString(), back.getId());
    }

    // The list: a schedule of today shows under today's date.
    @Test
    public void scheduleListShowsTodaysSchedule() {
        QDScheduleCreateActivity create = openCreate();
        ((EditText) create.findViewById(R.id.et_content)).setText("Stand-up");
        create.findViewById(R.id.view_start_time).performClick();
        java.util.Calendar now = java.util.Calendar.getInstance();
        // The index of the today label in the day picker's labels; it is used as the first picker
        // option.
        int today = create.dayLabels.indexOf(text(R.string.str_today));
        // Picking 23:00 is done only before 23:00, so the start stays later than now and still
        // today. At 14:10, for example, it becomes today at 23:00; at 23:30 the default start is
        // kept.
        if (now.get(java.util.Calendar.HOUR_OF_DAY) < 23) {
            create.pickerListener.onOptionsSelect(today, 23, 0, null);
        }
        create.findViewById(R.id.tv_title_right).performClick();
        TestLogin.idle();
        QDScheduleActivity activity = Robolectric.buildActivity(QDScheduleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDScheduleActivity.class)).setup().get();
        TestLogin.idle();
        ListView list = activity.findViewById(R.id.lv_list);
        // Exactly one entry, the schedule just created, is expected under today.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Stand-up", ((QDSchedule) list.getAdapter().getItem(0)).getName());
    }

    // The checks of the create screen: empty title, start in the past, end not after start.
    @Test
    public void createRefusesEmptyTitleAndBadTimes() {
        QDScheduleCreateActivity activity = openCreate();
        activity.findViewById(R.id.tv_title_right).performClick();
        assertEquals(text(R.string.warn_schedule_name_empty), ShadowToast.getTextOfLatestToast());

        // Kept so the check after the refused pick can show that the start time did not move.
        long begin = activity.beginTime;
        activity.findViewById(R.id.view_start_time).performClick();
        activity.pickerListener.onOptionsSelect(0, 9, 0, null); // 1 January, 09:00
        assertEquals(text(R.string.start_time_not_less_than_now), ShadowToast.getTextOfLatestToast());
        assertEquals(begin, activity.beginTime);

        activity.findViewById(R.id.view_end_time).performClick();
        // An end of today at 00:00 lies before the start, so it is refused.
        activity.pickerListener.onOptionsSelect(activity.dayLabels.indexOf(text(R.string.str_today)), 0, 0, null);
        assertEquals(text(R.string.end_time_not_less_than_start_time), ShadowToast.getTextOfLatestToast());
        // The end is left at its default, exactly one hour after the start in milliseconds.
        assertEquals(begin + 3600 * 1000L, activity.endTime);
    }

    // Detail: a recipient confirms; the server marks them confirmed and the button goes.
    @Test
    public void recipientConfirmsTheSchedule() {
        QDSchedule schedule = aliceSchedule("Budget talk");
        // Switching to bob after alice created the schedule makes the detail screen open as a
        // recipient's view.
        TestLogin.login("bob", "bob123");
        QDScheduleDetailActivity activity = Robolectric.buildActivity(QDScheduleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDScheduleDetailActivity.class)
                        .putExtra("scheduleId", schedule.getId())).setup().get();
        TestLogin.idle();
        activity.findViewById(R.id.iv_confirm).performClick();
        TestLogin.idle();
        JsonObject bob = serverSchedule("Budget talk").getAsJsonArray("recv").get(0).getAsJsonObject();
        // Bob's entry is now marked confirmed, and the confirm button is hidden.
        assertEquals(1, bob.get("isConfirm").getAsInt());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.iv_confirm).getVisibility());
    }

    // Detail: the creator deletes it from the menu after confirming.
    @Test
    public void creatorDeletesTheSchedule() {
        QDSchedule schedule = aliceSchedule("Old plan");
        QDScheduleDetailActivity activity = Robolectric.buildActivity(QDScheduleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDScheduleDetailActivity.class)
                        .putExtra("scheduleId", schedule.getId())).setup().get();
        TestLogin.idle();
        // Delete takes two steps: the menu popup's delete item, then the confirm dialog.
        activity.findViewById(R.id.iv_title_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        TestLogin.idle();
        // The lookup returning null means the server record is gone.
        assertNull(serverSchedule("Old plan"));
        assertEquals(text(R.string.del_schedule_success), ShadowToast.getTextOfLatestToast());
    }

    // Detail of an unknown schedule: the error toast, and the screen closes.
    @Test
    public void unknownScheduleClosesTheDetail() {
        // No schedule has this id, so the detail load fails.
        QDScheduleDetailActivity activity = Robolectric.buildActivity(QDScheduleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDScheduleDetailActivity.class)
                        .putExtra("scheduleId", "nope")).setup().get();
        TestLogin.idle();
        assertEquals(text(R.string.schedule_detail_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    // Reminder picker: an offset that would fire in the past is refused, a later one is returned.
    @Test
    public void remindRefusesAnOffsetInThePast() {
        // The start is ten minutes away, so any reminder earlier than ten minutes before it is
        // refused.
        QDScheduleRemindActivity activity = Robolectric.buildActivity(QDScheduleRemindActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDScheduleRemindActivity.class)
                        .putExtra("startTime", System.currentTimeMillis() + 10 * 60 * 1000)
                        .putExtra("index", 1).putExtra("mode", 0)).setup().get();
        activity.findViewById(R.id.view_tab4).performClick();
        assertEquals(text(R.string.warn_schedule_remind), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.view_tab3).performClick();
        activity.findViewById(R.id.tv_title_right).performClick();
        // Tab 3 comes back as index 2.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("index", -1));
    }

    // Recipients: reminding sends a tip to those who have not confirmed.
    @Test
    public void recipientsRemindTheUnconfirmed() {
        QDSchedule schedule = aliceSchedule("Offsite");
        QDScheduleRecipientActivity activity = Robolectric.buildActivity(QDScheduleRecipientActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDScheduleRecipientActivity.class)
                        .putExtra("schedule", schedule)).setup().get();
        activity.findViewById(R.id.btn_remind).performClick();
        // Reminding asks for confirmation first; only the dialog's confirm sends the tip.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        TestLogin.idle();
        JsonObject tip = QDClient.getInstance().getServer().list("scheduleTips").get(0).getAsJsonObject();
        assertEquals(schedule.getId(), tip.get("schedule").getAsString());
        // Neither recipient has confirmed, so both are in the tip.
        assertEquals(2, tip.getAsJsonArray("users").size());
        // The screen closes after the reminder is sent.
        assertTrue(activity.isFinishing());
    }

    // Comment: empty text is refused; a typed one, with a recipient picked to @, is posted on the schedule.
    @Test
    public void commentIsPostedOnTheSchedule() {
        QDSchedule schedule = aliceSchedule("Launch");
        // The recipients are passed as Gson JSON text; mode 1 and the schedule id then name what
        // the comment is on.
        QDCommentSendActivity activity = Robolectric.buildActivity(QDCommentSendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDCommentSendActivity.class)
                        .putExtra("info", new com.google.gson.Gson().toJson(schedule.getRecv()))
                        .putExtra("mode", 1).putExtra("modeId", schedule.getId())).setup().get();
        // Sending with an empty input is refused with a toast.
        activity.findViewById(R.id.tv_title_right).performClick();
        assertEquals(text(R.string.warn_content_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_input)).setText("Looks good ");
        activity.findViewById(R.id.iv_at).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The members screen is built from the very intent the comment screen started, so it lists
        // the same recipients, bob first.
        QDCommentMembersActivity members = Robolectric.buildActivity(QDCommentMembersActivity.class, pick).setup().get();
        ((ListView) members.findViewById(R.id.lv_list)).performItemClick(null, 1, 1); // Carol
        // Passes the members screen's result back as the system would, which adds the mention to
        // the input.
        shadowOf(activity).receiveResult(pick, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        activity.findViewById(R.id.tv_title_right).performClick();
        TestLogin.idle();
        JsonObject comment = QDClient.getInstance().getServer().list("comments").get(0).getAsJsonObject();
        // The target is the mode and the schedule id joined by a colon.
        assertEquals("1:" + schedule.getId(), comment.get("target").getAsString());
        assertEquals("Looks good @Carol Diaz ", comment.get("content").getAsString());
        // Besides the text, the mention is stored as a structured entry holding Carol's id.
        assertEquals("u3", comment.getAsJsonArray("ats").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    // Description: written on its own page, it goes back to the form and is saved with the schedule.
    @Test
    public void descriptionIsSavedWithTheSchedule() {
        QDScheduleCreateActivity create = openCreate();
        ((EditText) create.findViewById(R.id.et_content)).setText("Planning");
        create.findViewById(R.id.view_desc).performClick();
        // Tapping the description row starts the description page; it is built from that intent so
        // the request matches.
        Intent start = shadowOf(create).getNextStartedActivity();
        QDScheduleDescActivity desc = Robolectric.buildActivity(QDScheduleDescActivity.class, start).setup().get();
        ((EditText) desc.findViewById(R.id.et_input)).setText("Bring the roadmap");
        desc.findViewById(R.id.tv_title_right).performClick();
        // Handing the page's result back puts the description into the form before saving.
        shadowOf(create).receiveResult(start, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
        create.findViewById(R.id.tv_title_right).performClick();
        TestLogin.idle();
        // The description is stored on the server under "intro".
        assertEquals("Bring the roadmap", serverSchedule("Planning").get("intro").getAsString());
    }

    // Repeat: the option and the end day picked on the calendar go back to the caller.
    @Test
    public void repeatReturnsTheOptionAndEndDay() {
        QDScheduleRepeatActivity activity = Robolectric.buildActivity(QDScheduleRepeatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDScheduleRepeatActivity.class).putExtra("index", 0)).setup().get();
        // Tab 3 is expected back as index 2.
        activity.findViewById(R.id.view_tab3).performClick();
        activity.findViewById(R.id.view_end_time).performClick();
        // Moves the view to the month of the target day so that day is on screen before the tap.
        activity.calendarView.scrollToCalendar(2027, 3, 31);
        TestLogin.idle();
        // March 2027 starts on a Monday, so the 31st is in the fifth row, fourth column; tap it.
        View calendar = activity.calendarView;
        // The day-of-week header is taken as 28 dp, turned into pixels with the screen density.
        float header = 28 * calendar.getResources().getDisplayMetrics().density;
        // A seventh of the width times 3.5 is the middle of the fourth column; at a width of 700
        // px, x is 350.
        float x = calendar.getWidth() / 7f * 3.5f;
        // The height below the header is split into six rows, and 4.5 rows down is the middle of
        // the fifth. With a height of 628 and a 28 px header, y is 28 + 100 * 4.5 = 478.
        float y = header + (calendar.getHeight() - header) / 6f * 4.5f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        activity.findViewById(R.id.tv_title_right).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("index", -1));
        java.util.Calendar end = java.util.Calendar.getInstance();
        // repeatEndTime is in milliseconds; it is read back in the default time zone to check the
        // picked day.
        end.setTimeInMillis(result.getLongExtra("repeatEndTime", 0));
        assertEquals(2027, end.get(java.util.Calendar.YEAR));
        assertEquals(java.util.Calendar.MARCH, end.get(java.util.Calendar.MONTH));
        assertEquals(31, end.get(java.util.Calendar.DAY_OF_MONTH));
    }
}
