/*
 * Robolectric tests for the task feature: creating tasks with attachments, validation, detail
 * actions, a list opened from a link, the task tabs, pull to refresh, editing a reminder, and
 * urging executors. createForBob drives the create screen as u1. It types the content and answers
 * the executor picker with picked's intent for u2, and can also copy u3 and attach a file. It then
 * saves, checks that the screen finished and that the newest server task has the content, and
 * returns that task's id. Tests log in as u2 or u3 when they need the executor's or the copied
 * user's view, and read the fake server's tasks and urges records directly.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.entity.QDContact;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.model.QDTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import unnamed.AppPaths;

@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    @Before
    public void login() {
        // Runs before each test, so tasks are created as u1 unless a test logs in as someone else.
        TestLogin.login("alice", "alice123");
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * The delete test expects this to return null once a task is gone.
     */
    static JsonObject serverTask(String id) {
        return QDClient.getInstance().getServer().find("tasks", id);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass changes the given intent, so callers can pass a bare intent holding only
        // extras, or an intent another screen started.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        TestLogin.idle();
        return activity;
    }

    /** Creates a task for bob through the create screen: content, executor from the picker, optional file. */
    static String createForBob(String content, File attachment) {
        // Passes null for the copy recipient, so only the executor is picked.
        return createForBob(content, attachment, null);
    }

    /** The picker's answer: one user. */
    static Intent picked(String id, String name) {
        // Builds the result a picker returns for one user: the id list and the contact list each
        // hold a single entry with the same id.
        QDContact user = new QDContact();
        user.setId(id);
        user.setName(name);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(id);
        ArrayList<QDContact> users = new ArrayList<>();
        users.add(user);
        return new Intent().putStringArrayListExtra("selectedIdList", ids).putParcelableArrayListExtra("selectedUserList", users);
    }

    static String createForBob(String content, File attachment, String ccCarol) {
        QDTaskCreateActivity activity = open(QDTaskCreateActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.et_content)).setText(content);
        activity.findViewById(R.id.view_executor).performClick();
        // Delivers the picker's OK result against the intent that the executor click started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked("u2", "Bob Marsh"));
        // Only whether ccCarol is null matters; any non-null string adds u3 as a copy recipient.
        if (ccCarol != null) {
            activity.findViewById(R.id.view_recipient).performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked("u3", "Carol Diaz"));
        }
        if (attachment != null) {
            // Request code 104 with a filePath extra is the result through which the create screen
            // takes a file as an attachment.
            activity.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("filePath", attachment.getPath()));
        }
        activity.findViewById(R.id.tv_title_right).performClick();
        TestLogin.idle();
        assertTrue(activity.isFinishing());
        // The last entry of the server's task list is taken as the one just saved.
        JsonObject last = QDClient.getInstance().getServer().list("tasks").get(
                QDClient.getInstance().getServer().list("tasks").size() - 1).getAsJsonObject();
        assertEquals(content, last.get("name").getAsString());
        return last.get("id").getAsString();
    }

    // Create: the task reaches the server with its executor; its attachment opens with the same bytes.
    @Test
    public void createdTaskKeepsExecutorAndAttachment() throws Exception {
        File plan = File.createTempFile("plan", ".txt");
        Files.write(plan.toPath(), "step one".getBytes());
        String id = createForBob("Ship the release", plan);
        JsonObject task = serverTask(id);
        assertEquals("u2", task.getAsJsonArray("assign").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(plan.getName(), task.getAsJsonArray("attachs").get(0).getAsJsonObject().get("name").getAsString());

        QDTaskDetailActivity detail = open(QDTaskDetailActivity.class, new Intent().putExtra("taskId", id));
        ((LinearLayout) detail.findViewById(R.id.ll_container)).getChildAt(0).performClick();
        TestLogin.idle();
        String url = task.getAsJsonArray("attachs").get(0).getAsJsonObject().get("url").getAsString();
        // The saved name is the URL's last path segment; for example, a URL ending in /abc.txt is
        // saved as DOWNLOAD_DIR plus abc.txt.
        File saved = new File(AppPaths.DOWNLOAD_DIR + url.substring(url.lastIndexOf('/') + 1));
        assertEquals("step one", new String(Files.readAllBytes(saved.toPath())));
    }

    // Create with two files, the second gone at the first try: sent again, each file is attached once.
    @Test
    public void retriedUploadAttachesEachFileOnce() throws Exception {
        File plan = File.createTempFile("plan", ".txt");
        Files.write(plan.toPath(), "step one".getBytes());
        // The second file starts empty and is deleted after being added, so the first save fails
        // its upload and shows the failure toast.
        File notes = File.createTempFile("notes", ".txt");
        QDTaskCreateActivity activity = open(QDTaskCreateActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.et_content)).setText("Ship the release");
        activity.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("filePath", plan.getPath()));
        activity.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("filePath", notes.getPath()));
        notes.delete();
        activity.findViewById(R.id.tv_title_right).performClick();
        TestLogin.idle();
        assertEquals(text(R.string.warn_file_upload_failed), ShadowToast.getTextOfLatestToast());
        // Writing the file back lets the second save succeed; two attachments, not three, show
        // that the first file was not attached twice.
        Files.write(notes.toPath(), "step two".getBytes());
        activity.findViewById(R.id.tv_title_right).performClick();
        TestLogin.idle();
        assertTrue(activity.isFinishing());
        JsonObject task = QDClient.getInstance().getServer().list("tasks").get(0).getAsJsonObject();
        assertEquals(2, task.getAsJsonArray("attachs").size());
    }

    // Create checks: empty content, a deadline in the past.
    @Test
    public void createRefusesEmptyContentAndPastDeadline() {
        QDTaskCreateActivity activity = open(QDTaskCreateActivity.class, new Intent());
        activity.findViewById(R.id.tv_title_right).performClick();
        assertEquals(text(R.string.warn_task_name_empty), ShadowToast.getTextOfLatestToast());
        // The current deadline is kept to show that a refused choice leaves it unchanged.
        long deadline = activity.endTime;
        // The test relies on the first option of each wheel giving a time before now, which the
        // listener must refuse.
        activity.timeSelectListener.onOptionsSelect(0, 0, 0, null);
        assertEquals(text(R.string.warn_deadline_not_less_than_current), ShadowToast.getTextOfLatestToast());
        assertEquals(deadline, activity.endTime);
        // Neither refusal may send a task to the server.
        assertEquals(0, QDClient.getInstance().getServer().list("tasks").size());
    }

    // Detail: the executor marks their part done; the server has it and the button goes.
    @Test
    public void executorMarksTheTaskDone() {
        String id = createForBob("Write the notes", null);
        TestLogin.login("bob", "bob123");
        QDTaskDetailActivity detail = open(QDTaskDetailActivity.class, new Intent().putExtra("taskId", id));
        // As executor, this button sets u2's entry in the assign list to status 1 and then hides
        // itself.
        detail.findViewById(R.id.iv_complete).performClick();
        TestLogin.idle();
        assertEquals(1, serverTask(id).getAsJsonArray("assign").get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_complete).getVisibility());
    }

    // Detail: the creator closes the task, then deletes it from the menu.
    @Test
    public void creatorClosesThenDeletesTheTask() {
        String id = createForBob("Old task", null);
        QDTaskDetailActivity detail = open(QDTaskDetailActivity.class, new Intent().putExtra("taskId", id));
        // The same button pressed by the creator closes the whole task, which sets the task's own
        // status to 1.
        detail.findViewById(R.id.iv_complete).performClick();
        TestLogin.idle();
        assertEquals(1, serverTask(id).get("status").getAsInt());
        detail.findViewById(R.id.tv_title_right).performClick();
        // The title-right button opens a popup menu; delete in that menu asks for confirmation
        // before the task is removed from the server.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        TestLogin.idle();
        assertNull(serverTask(id));
        assertEquals(text(R.string.del_task_success), ShadowToast.getTextOfLatestToast());
    }

    // Detail of a task one cannot see: the load error.
    @Test
    public void unknownTaskShowsTheLoadError() {
        open(QDTaskDetailActivity.class, new Intent().putExtra("taskId", "nope"));
        assertEquals(text(R.string.get_task_detail_error), ShadowToast.getTextOfLatestToast());
    }

    // The filtered list opened by a link: ?flag=1 lists the tasks given to me; the row's circle marks one done.
    @Test
    public void linkedListShowsMyTasksAndMarksOneDone() {
        String id = createForBob("Fix the login", null);
        TestLogin.login("bob", "bob123");
        QDTaskListTestActivity activity = open(QDTaskListTestActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("qdim://task?flag=1")));
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        // The row's icon is the circle that marks this user's part done.
        list.getChildAt(0).findViewById(R.id.iv_member_icon).performClick();
        TestLogin.idle();
        assertEquals(1, serverTask(id).getAsJsonArray("assign").get(0).getAsJsonObject().get("status").getAsInt());
    }

    // The task tabs: the executor tab lists what others gave me; the CC tab what I am copied on.
    @Test
    public void executorAndCcTabsListTheirTasks() {
        createForBob("Review the design", null, "cc");
        TestLogin.login("bob", "bob123");
        QDTaskListActivity activity = open(QDTaskListActivity.class, new Intent());
        // Page 1 is the executor tab and page 2 the copy tab; idle after switching lets the page's
        // load finish.
        activity.viewPager.setCurrentItem(1);
        TestLogin.idle();
        ListView list = activity.executorTaskFragment.getView().findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Review the design", ((QDTask) list.getAdapter().getItem(0)).getName());

        TestLogin.login("carol", "carol123");
        activity = open(QDTaskListActivity.class, new Intent());
        activity.viewPager.setCurrentItem(2);
        TestLogin.idle();
        list = activity.ccTaskFragment.getView().findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Review the design", ((QDTask) list.getAdapter().getItem(0)).getName());
    }

    // The executor tab: pulling the list down loads it again in place of the old rows.
    @Test
    public void pullingTheExecutorTabReloadsWithoutDoubling() {
        createForBob("Plan the trip", null);
        TestLogin.login("bob", "bob123");
        QDTaskListActivity activity = open(QDTaskListActivity.class, new Intent());
        activity.viewPager.setCurrentItem(1);
        TestLogin.idle();
        View page = activity.executorTaskFragment.getView();
        // A refresh must replace the rows, so the count stays at 1 rather than doubling to 2.
        Jobs.pullDown(page.findViewById(R.id.refresh_layout));
        assertEquals(1, ((ListView) page.findViewById(R.id.lv_list)).getAdapter().getCount());
    }

    // Edit: a task reminding a day before opens the edit screen with that reminder, and saving keeps it.
    @Test
    public void editShowsAndKeepsTheStoredReminder() {
        QDTaskCreateActivity create = open(QDTaskCreateActivity.class, new Intent());
        ((EditText) create.findViewById(R.id.et_content)).setText("Book the hall");
        create.findViewById(R.id.view_executor).performClick();
        shadowOf(create).receiveResult(Jobs.next(create), Activity.RESULT_OK, picked("u2", "Bob Marsh"));
        create.findViewById(R.id.view_remind).performClick();
        // The reminder picker answers with index 5, shown as 1 day before and stored as 1440, the
        // number of minutes in 24 hours.
        shadowOf(create).receiveResult(Jobs.next(create), Activity.RESULT_OK, new Intent().putExtra("index", 5));
        Jobs.click(create.findViewById(R.id.tv_title_right));
        String id = QDClient.getInstance().getServer().list("tasks").get(0).getAsJsonObject().get("id").getAsString();

        QDTaskDetailActivity detail = open(QDTaskDetailActivity.class, new Intent().putExtra("taskId", id));
        detail.findViewById(R.id.tv_title_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_edit).performClick();
        // The intent the detail's edit menu started is passed to open, which points it at the
        // create screen.
        QDTaskCreateActivity edit = open(QDTaskCreateActivity.class, Jobs.next(detail));
        assertEquals("1 day before", edit.remindText.getText().toString());
        Jobs.click(edit.findViewById(R.id.tv_title_right));
        // Saving the edit keeps the reminder the task already had.
        assertEquals(1440, serverTask(id).getAsJsonArray("remindData").get(0).getAsInt());
    }

    // Members: urging reminds the executors who have not finished.
    @Test
    public void membersUrgeTheExecutors() {
        String id = createForBob("Call the client", null);
        QDTaskDetailActivity detail = open(QDTaskDetailActivity.class, new Intent().putExtra("taskId", id));
        // The detail's loaded task is passed in as an extra with isAssign set, so the members
        // screen lists the executors.
        QDTaskMemberActivity members = open(QDTaskMemberActivity.class,
                new Intent().putExtra("task", detail.task).putExtra("isAssign", true));
        members.urgeButton.performClick();
        TestLogin.idle();
        // The urge record names the task and the executors who have not finished, here only u2.
        JsonObject urge = QDClient.getInstance().getServer().list("urges").get(0).getAsJsonObject();
        assertEquals(id, urge.get("task").getAsString());
        assertEquals("u2", urge.getAsJsonArray("users").get(0).getAsString());
        assertEquals(text(R.string.reminder_success), ShadowToast.getTextOfLatestToast());
    }
}
