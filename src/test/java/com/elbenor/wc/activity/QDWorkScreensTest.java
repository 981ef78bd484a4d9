/*
 * Robolectric checks of work screens, signed in as alice. The task tree lists the sub-tasks of
 * tasks created through QDWorkManager, the meeting member list is built from a JSON string extra,
 * and the audio meeting screen loads the URL it is given into its WebView. In each list test,
 * tapping a row must start a screen carrying the tapped item's id.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.manager.QDWorkManager;
import com.longchat.base.model.QDTask;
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
public class QDWorkScreensTest {

    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    /**
     * Creates a task for real and returns it once TestLogin.idle() has run the callback. It
     * returns null if the server reports an error, because onError is empty.
     */
    public static QDTask createTask(String name, String pid) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        // An empty pid makes a top-level task; passing a task's id makes a sub-task of it.
        params.put("pid", pid);
        // The end time is in seconds, one day ahead: the current seconds plus 86400.
        params.put("end_time", System.currentTimeMillis() / 1000 + 86400);
        // The assignees are sent as JSON text inside a string, not as a list object.
        params.put("assign", "[{\"id\":\"u2\",\"name\":\"Bob Marsh\"}]");
        final QDTask[] task = new QDTask[1];
        QDWorkManager.getInstance().createTask(params, new QDResultCallBack<QDTask>() {
            public void onSuccess(QDTask result) {
                task[0] = result;
            }

            public void onError(String error) {
            }
        });
        TestLogin.idle();
        return task[0];
    }

    // QDTaskDetailActivity's sub-task count: the tree lists the sub-tasks; a row opens its detail.
    @Test
    public void taskTreeListsSubTasks() {
        QDTask parent = createTask("Release 2.0", "");
        QDTask child = createTask("Write notes", parent.getId());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDTaskTreeActivity.class);
        intent.putExtra("task", parent);
        QDTaskTreeActivity activity = Robolectric.buildActivity(QDTaskTreeActivity.class, intent).setup().get();
        // Lets the tree's load of sub-tasks complete before the list is read.
        TestLogin.idle();
        ListView listView = activity.findViewById(R.id.lv_list);
        // Only the one child is listed; the parent the screen was opened with is not counted.
        assertEquals(1, listView.getAdapter().getCount());
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        assertEquals(child.getId(), shadowOf(activity).getNextStartedActivity().getStringExtra("taskId"));
    }

    // QDMeetingDetailActivity's attendees row: a row opens the person.
    @Test
    public void meetingMembersOpenThePerson() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDMeetingMemberActivity.class);
        intent.putExtra("info", "[{\"id\":\"u2\",\"name\":\"Bob Marsh\",\"avatar\":\"\"},{\"id\":\"u3\",\"name\":\"Carol Diaz\",\"avatar\":\"\"}]");
        QDMeetingMemberActivity activity = Robolectric.buildActivity(QDMeetingMemberActivity.class, intent).setup().get();
        ListView listView = activity.findViewById(R.id.lv_list);
        assertEquals(2, listView.getAdapter().getCount());
        // Position and id 1 pick the second JSON entry, Carol, whose id u3 is expected in the
        // started intent.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        assertEquals("u3", shadowOf(activity).getNextStartedActivity().getStringExtra("userId"));
    }

    // QDMeetingDetailActivity's start button: the room's page opens.
    @Test
    public void audioRoomLoadsTheMeetingPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDAudioActivity.class);
        intent.putExtra("avUrl", "http://localhost/meeting/m1?role=1");
        QDAudioActivity activity = Robolectric.buildActivity(QDAudioActivity.class, intent).setup().get();
        // The URL, query included, must reach the WebView unchanged.
        assertEquals("http://localhost/meeting/m1?role=1", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
