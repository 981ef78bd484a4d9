/*
 * Drives the meeting and meeting-room screens end to end under Robolectric as a logged-in user,
 * then checks both what they show and what the server object behind QDClient kept. Helpers build
 * the inputs the screens expect: a contact-picker result intent, a confirmed wheel picker, a
 * seeded meeting, an opened booking screen and tapped half-hour slots. Each test acts on the
 * views, calls TestLogin.idle after steps that reach the server, and feeds one activity's result
 * into another through receiveResult. Nothing here inspects request contents; every check reads
 * stored server records, adapter rows or the latest toast.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbenor.wc.QDMeetingRoomReserveActivity;
import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.entity.QDMeetingModel;
import com.elbenor.wc.entity.QDMeetingRoomEntity;
import com.elbenor.wc.fragment.QDSelectTimeDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

    @Before
    public void login() {
        // Runs before every test, so each test acts as this user; later checks such as the summary
        // being editable depend on who created the meeting.
        TestLogin.login("alice", "alice123");
    }

    /**
     * Reads the message from the app's resources, so the booking tests compare toasts against
     * whatever the string table holds rather than a fixed literal.
     */
    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * Builds the result intent a user or department picker returns: one user under both the id
     * list and the user list, and empty department lists. The create and booking screens read
     * these four extras when they receive the result.
     */
    static Intent pickedUsers(String id, String name) {
        QDContact user = new QDContact();
        user.setId(id);
        user.setName(name);
        ArrayList<QDContact> users = new ArrayList<>();
        users.add(user);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(id);
        return new Intent().putStringArrayListExtra("selectedIdList", ids).putParcelableArrayListExtra("selectedUserList", users)
                .putStringArrayListExtra("selectedDeptIdList", new ArrayList<String>())
                .putParcelableArrayListExtra("selectedDeptList", new ArrayList<QDContact>());
    }

    /** Confirms the wheel picker that the screen has shown. */
    static void submitPicker() {
        // Depends on the picker being the most recent dialog and on its layout: the button clicked
        // is the third child of the first child of the content view's root, so any change to the
        // picker layout moves or breaks this click.
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
    }

    // Create from the list: the new meeting reaches the server and shows among the ongoing ones.
    @Test
    public void createdMeetingIsListedAsOngoing() {
        // The list is started first so that the create screen's result can later be delivered back
        // to it.
        QDMeetingListActivity list = Robolectric.buildActivity(QDMeetingListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDMeetingListActivity.class)).setup().get();
        TestLogin.idle();
        // The title bar's right action is expected to start the create screen; the captured intent
        // is reused both to build that activity and as the key for receiveResult.
        list.findViewById(R.id.tv_title_right).performClick();
        Intent start = shadowOf(list).getNextStartedActivity();
        QDMeetingCreateActivity create = Robolectric.buildActivity(QDMeetingCreateActivity.class, start).setup().get();
        create.titleEdit.setText("Quarterly review");
        create.contentEdit.setText("Numbers of the quarter");
        // Each time field opens the wheel picker, and confirming it without turning the wheels
        // keeps whatever time it first shows.
        create.findViewById(R.id.ll_mc_start_time).performClick();
        submitPicker();
        create.findViewById(R.id.ll_mc_end_time).performClick();
        submitPicker();
        // Request code 1000 is the one the create screen treats as the participant picker; a
        // different code would leave the participant list empty and the save would be refused.
        create.onActivityResult(1000, Activity.RESULT_OK, pickedUsers("u2", "Bob Marsh"));
        create.findViewById(R.id.btn_mc_start).performClick();
        TestLogin.idle();

        JsonObject kept = QDClient.getInstance().getServer().findBy("meetings", "title", "Quarterly review");
        assertEquals("u2", kept.getAsJsonArray("users").get(0).getAsJsonObject().get("id").getAsString());
        // The screen keeps startTime in milliseconds and the server stores seconds, so a start of
        // 1700000000000 ms is expected as 1700000000.
        assertEquals(create.startTime / 1000, kept.get("start_time").getAsLong());
        // The list only refreshes once the create screen's result code and intent reach it;
        // without this step the adapter would still be empty.
        shadowOf(list).receiveResult(start, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        ListView rows = list.findViewById(R.id.lv_ml_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Quarterly review", ((QDMeetingModel) rows.getAdapter().getItem(0)).getTitle());
    }

    // Pulling the finished tab, then opening the ongoing one before the reply arrives: each list stays under its tab.
    @Test
    public void tabSwitchedDuringARefreshKeepsEachList() {
        // Seeds an upcoming meeting, Budget, which begins ten minutes from now.
        meetingWithBob();
        long now = System.currentTimeMillis() / 1000;
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("title", "Retro");
        // Retro ran from two hours ago until one hour ago, so it belongs only under the finished
        // tab.
        params.put("start_time", String.valueOf(now - 7200));
        params.put("end_time", String.valueOf(now - 3600));
        // No callback is passed because the test needs nothing back; the meeting only has to exist
        // when the list loads.
        QDClient.getInstance().getSelfManager().createMeeting(params, null);
        QDMeetingListActivity list = Robolectric.buildActivity(QDMeetingListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDMeetingListActivity.class)).setup().get();
        list.findViewById(R.id.ll_ml_done_layout).performClick();
        TestLogin.idle();
        final View doingTab = list.findViewById(R.id.ll_ml_doing_layout);
        // The tab click is posted to the main looper instead of run at once, so it happens while
        // pullDown's refresh is running and before its reply is handled; this is the race the test
        // covers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                doingTab.performClick();
            }
        });
        Jobs.pullDown(list.findViewById(R.id.refresh_layout));
        ListView rows = list.findViewById(R.id.lv_ml_list);
        // Only Budget may appear under the ongoing tab; the finished tab's late reply must not
        // replace this list.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Budget", ((QDMeetingModel) rows.getAdapter().getItem(0)).getTitle());
        list.findViewById(R.id.ll_ml_done_layout).performClick();
        // Switching back must show Retro again, proving the finished tab's rows were kept under
        // their own tab.
        assertEquals("Retro", ((QDMeetingModel) rows.getAdapter().getItem(0)).getTitle());
    }

    // Create checks, in order: subject, content, start, end, end after start, participants.
    @Test
    public void createRefusesAnIncompleteMeeting() {
        QDMeetingCreateActivity create = Robolectric.buildActivity(QDMeetingCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDMeetingCreateActivity.class)).setup().get();
        // Each press of the start button stops at the first missing field and shows its toast, so
        // fields are filled one at a time to reach the next check.
        create.findViewById(R.id.btn_mc_start).performClick();
        assertEquals("请先填写会议主题", ShadowToast.getTextOfLatestToast());
        create.titleEdit.setText("Review");
        create.findViewById(R.id.btn_mc_start).performClick();
        assertEquals("请先填写会议内容", ShadowToast.getTextOfLatestToast());
        create.contentEdit.setText("Agenda");
        create.findViewById(R.id.btn_mc_start).performClick();
        assertEquals("请先选择会议开始时间", ShadowToast.getTextOfLatestToast());
        // The end-time field refuses to open its picker until a start time has been picked.
        create.findViewById(R.id.ll_mc_end_time).performClick();
        assertEquals("请先选择开始时间", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.ll_mc_start_time).performClick();
        submitPicker();
        create.findViewById(R.id.btn_mc_start).performClick();
        assertEquals("请先选择会议结束时间", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.ll_mc_end_time).performClick();
        Calendar same = Calendar.getInstance();
        same.setTimeInMillis(create.startTime);
        // Sets the end picker to exactly the start time, so confirming gives an end equal to the
        // start, which the screen must refuse because the end has to be strictly later.
        create.timePicker.setDate(same); // the wheels turned back to the start
        submitPicker();
        create.findViewById(R.id.btn_mc_start).performClick();
        assertEquals("会议结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        // Reopening and confirming the end picker as shown gives an end time the screen accepts,
        // which leaves only the missing participants to report.
        create.findViewById(R.id.ll_mc_end_time).performClick();
        submitPicker();
        create.findViewById(R.id.btn_mc_start).performClick();
        assertEquals("请先选择参会者", ShadowToast.getTextOfLatestToast());
        // None of the refused presses may have reached the server, so the meetings table is still
        // empty.
        assertEquals(0, QDClient.getInstance().getServer().list("meetings").size());
    }

    // Detail: the creator writes the summary; it is kept on the server and shown.
    @Test
    public void creatorWritesTheSummary() {
        // The meeting is created by the logged-in user, which is why the detail screen opens the
        // summary in edit mode.
        JsonObject meeting = meetingWithBob();
        QDMeetingDetailActivity detail = Robolectric.buildActivity(QDMeetingDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDMeetingDetailActivity.class)
                        .putExtra("meetingId", meeting.get("id").getAsString())).setup().get();
        TestLogin.idle();
        detail.findViewById(R.id.ll_mc_abstract).performClick();
        Intent start = shadowOf(detail).getNextStartedActivity();
        // The detail screen passes isModify as true only when the summary may be edited; the false
        // default makes a missing extra fail this check.
        assertTrue(start.getBooleanExtra("isModify", false));
        QDMeetingAbstractActivity summary = Robolectric.buildActivity(QDMeetingAbstractActivity.class, start).setup().get();
        Button save = summary.findViewById(R.id.btn_save);
        // The save button stays disabled until the summary has text.
        assertFalse(save.isEnabled());
        ((EditText) summary.findViewById(R.id.et_content)).setText("Budget approved");
        save.performClick();
        TestLogin.idle();
        assertEquals("Budget approved", QDClient.getInstance().getServer().find("meetings", meeting.get("id").getAsString())
                .get("summary").getAsString());
        // Passing the summary screen's result back is what makes the detail view show the new
        // text; the server record alone does not update it.
        shadowOf(detail).receiveResult(start, shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
        assertEquals("Budget approved", ((TextView) detail.findViewById(R.id.tv_mc_abstract)).getText().toString());
    }

    // Detail -> start: the audio room's address is answered with the meeting's page, its subject and who joins.
    @Test
    public void startShowsTheMeetingsAudioRoom() throws Exception {
        JsonObject meeting = meetingWithBob();
        QDMeetingDetailActivity detail = Robolectric.buildActivity(QDMeetingDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDMeetingDetailActivity.class)
                        .putExtra("meetingId", meeting.get("id").getAsString())).setup().get();
        TestLogin.idle();
        detail.findViewById(R.id.btn_mc_start).performClick();
        // The permission is granted before the audio screen is built, because that screen needs to
        // record audio when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        QDAudioActivity audio = Robolectric.buildActivity(QDAudioActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // fetched as the web view sends it, the space in the name escaped
        URL url = new URL(shadowOf(audio.webView).getLastLoadedUrl().replace(" ", "%20"));
        // Really fetches the page at the room's address and checks that it names the meeting's
        // subject, its creator and the invited user.
        String page = new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("Budget") && page.contains("Alice Grant") && page.contains("Bob Marsh"));
    }

    // Detail without an id: the toast, and nothing loads.
    @Test
    public void detailWithoutIdSaysSo() {
        // No meetingId extra is given, so the screen stops at its check and shows the toast
        // without loading any meeting.
        Robolectric.buildActivity(QDMeetingDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDMeetingDetailActivity.class)).setup();
        assertEquals("meeting id为空", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Creates a meeting through the client API and returns the server's reply as JSON. With times
     * in seconds, start is now + 600 (ten minutes ahead) and end is now + 4200, so it lasts
     * exactly one hour.
     */
    static JsonObject meetingWithBob() {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        long now = System.currentTimeMillis() / 1000;
        params.put("title", "Budget");
        params.put("content", "Next year");
        params.put("start_time", String.valueOf(now + 600));
        params.put("end_time", String.valueOf(now + 4200));
        // Participants go as a JSON array string with id, name and an empty avatar, the form
        // createMeeting accepts in its string parameter map.
        params.put("users", "[{\"id\":\"u2\",\"name\":\"Bob Marsh\",\"avatar\":\"\"}]");
        // A one-element array lets the anonymous callback store the reply; the reply has to be
        // there once idle returns, because onError keeps nothing and the parse below would have no
        // input.
        final String[] out = new String[1];
        QDClient.getInstance().getSelfManager().createMeeting(params, new QDResultCallBack<String>() {
            public void onSuccess(String result) {
                out[0] = result;
            }

            public void onError(String error) {
            }
        });
        TestLogin.idle();
        return JsonParser.parseString(out[0]).getAsJsonObject();
    }

    /** Room r1 on a day, as the room list hands it to the booking screen. */
    static QDMeetingRoomReserveActivity openBooking(String day) {
        // Fetches the day's rooms the same way the room list screen does, so the booking screen
        // gets the same entity the app would pass.
        final String[] rooms = new String[1];
        QDClient.getInstance().getWorkManager().getMeetingRoomList(day, new QDResultCallBack<String>() {
            public void onSuccess(String result) {
                rooms[0] = result;
            }

            public void onError(String error) {
            }
        });
        TestLogin.idle();
        JsonArray list = JsonParser.parseString(rooms[0]).getAsJsonArray();
        // Gson turns the first room in the reply into the entity the booking screen reads from its
        // info extra; the day goes along as the date extra in yyyyMMdd form.
        QDMeetingRoomEntity room = new Gson().fromJson(list.get(0), QDMeetingRoomEntity.class);
        QDMeetingRoomReserveActivity activity = Robolectric.buildActivity(QDMeetingRoomReserveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDMeetingRoomReserveActivity.class)
                        .putExtra("info", room).putExtra("date", day)).setup().get();
        return activity;
    }

    /** Taps half-hour slots in the time dialog (18 is 09:00~09:30) and confirms. */
    static void pickSlots(QDMeetingRoomReserveActivity activity, int... slots) {
        // Opening the time field shows the slot dialog as a fragment, found below by its tag once
        // idle has let it attach.
        activity.findViewById(R.id.view_time).performClick();
        TestLogin.idle();
        QDSelectTimeDialogFragment dialog = (QDSelectTimeDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("QDSelectTimeDialogFragment");
        GridView grid = dialog.getView().findViewById(R.id.gv_time);
        // Each slot is a half hour counted from midnight, so slot n starts at n × 30 minutes; 18
        // gives 540 minutes, 09:00, and 21 gives 10:30~11:00. The position is passed as both
        // position and id.
        for (int slot : slots) {
            grid.performItemClick(null, slot, slot);
        }
        dialog.getView().findViewById(R.id.tv_sure).performClick();
        TestLogin.idle();
    }

    // Booking a room: subject, slots and people are each required; the booking is kept with its times.
    @Test
    public void roomIsBookedForThePickedSlots() {
        QDMeetingRoomReserveActivity activity = openBooking("20261218");
        // The submit button checks the subject, then the time, then the participants, and shows
        // the first missing one's toast, so each fill moves the test to the next check.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(text(R.string.theme_empty_warn), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_theme)).setText("Design review");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(text(R.string.book_time_warn), ShadowToast.getTextOfLatestToast());
        // Slots 18 and 19 cover 09:00~09:30 and 09:30~10:00, so the booking must run from 09:00 to
        // 10:00.
        pickSlots(activity, 18, 19);
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(text(R.string.warn_select_user_or_dept_first), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.view_meeting_count).performClick();
        // The picker intent the screen started is answered with a user result, the same path as a
        // real pick.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, pickedUsers("u2", "Bob Marsh"));
        activity.findViewById(R.id.btn_submit).performClick();
        TestLogin.idle();

        JsonObject booking = QDClient.getInstance().getServer().findBy("bookings", "title", "Design review");
        // Times are kept as HHmm strings: the first slot's start, 0900, and the last slot's end,
        // 1000.
        assertEquals("0900", booking.get("begin_time").getAsString());
        assertEquals("1000", booking.get("end_time").getAsString());
        // Each participant is kept with a type; a picked user is stored as u.
        assertEquals("u", booking.getAsJsonArray("users").get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    // A booked time shows as taken: its slots cannot be picked again.
    @Test
    public void bookedSlotsCannotBePicked() {
        QDMeetingRoomReserveActivity first = openBooking("20261218");
        ((EditText) first.findViewById(R.id.et_theme)).setText("Stand-up");
        pickSlots(first, 18, 19);
        // Request code 100 is the one the booking screen treats as the participant picker, so the
        // result is delivered straight to its handler.
        first.onActivityResult(100, Activity.RESULT_OK, pickedUsers("u2", "Bob Marsh"));
        first.findViewById(R.id.btn_submit).performClick();
        TestLogin.idle();

        QDMeetingRoomReserveActivity second = openBooking("20261218");
        // The second screen loads the day's taken times; the two half hours booked just before
        // show up as two entries.
        assertEquals(2, second.timeSlots.size());
        pickSlots(second, 19);
        // Tapping a taken slot shows the time warning and leaves nothing picked.
        assertEquals(text(R.string.book_time_warn), ShadowToast.getTextOfLatestToast());
        assertTrue(second.selectedTimes.isEmpty());
    }

    // A room booked elsewhere from 09:15 to 10:45: the half hours it only partly fills are taken too.
    @Test
    public void partlyBookedHalfHoursCannotBePicked() {
        // The booking is made directly through the client API, so the taken time does not line up
        // with the screen's half-hour slots.
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("room_id", QDClient.getInstance().getServer().list("rooms").get(0).getAsJsonObject().get("id").getAsString());
        params.put("dt", "20261218");
        params.put("title", "Stand-up");
        params.put("begin_time", "0915");
        params.put("end_time", "1045");
        // 09:15 to 10:45 covers part of slot 18 (09:00~09:30), all of 19 and 20, and part of slot
        // 21 (10:30~11:00).
        QDClient.getInstance().getWorkManager().bookMeetingRoom(params, null);
        TestLogin.idle();

        QDMeetingRoomReserveActivity activity = openBooking("20261218");
        // Only the two partly covered slots are tapped, so the refusal shows that a slot is taken
        // when any part of it overlaps a booking.
        pickSlots(activity, 18, 21);
        assertEquals(text(R.string.book_time_warn), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.selectedTimes.isEmpty());
    }
}
