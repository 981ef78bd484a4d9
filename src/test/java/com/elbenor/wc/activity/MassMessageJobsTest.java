/*
 * Robolectric tests for the mass message screen, which sends the same text and attachment to each
 * picked recipient. Recipients and files reach the screen as activity results, either through
 * receiveResult or by calling onActivityResult directly with the screen's request codes: 100 for
 * recipients and 104 for a file path. After the send, the tests read the in-memory server's
 * messages by recipient and check that the screen closes, even when an upload fails.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.entity.QDContact;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MassMessageJobsTest {

    @Before
    public void login() {
        // alice is the sender in every test.
        TestLogin.login("alice", "alice123");
    }

    /**
     * Takes arguments in pairs of id then name, e.g. ("u2", "Bob Marsh", "u3", "Carol Diaz") gives
     * two ids and two contacts. An odd count throws on the missing name.
     */
    static Intent picked(String... idNames) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<QDContact> users = new ArrayList<>();
        for (int i = 0; i < idNames.length; i += 2) {
            QDContact user = new QDContact();
            user.setId(idNames[i]);
            user.setName(idNames[i + 1]);
            ids.add(idNames[i]);
            users.add(user);
        }
        return new Intent().putStringArrayListExtra("selectedIdList", ids).putParcelableArrayListExtra("selectedUserList", users);
    }

    static List<JsonObject> sentTo(String to) {
        // Every stored message addressed to this account, in the order the server returns them.
        return QDClient.getInstance().getServer().filter("messages", "to", to);
    }

    // One text and one file go to each picked person; send waits for a person and some content.
    @Test
    public void textAndFileGoToEveryRecipient() throws Exception {
        // The activity is built directly rather than with Jobs.start, so nothing idles before the
        // first assert.
        QDMassMessageSendActivity activity = Robolectric.buildActivity(QDMassMessageSendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDMassMessageSendActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText("Office closed Friday");
        // Text alone is not enough: send stays off until there is at least one recipient.
        assertFalse(activity.sendButton.isEnabled());
        activity.receiverView.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The recipient picker is asked for at most 50 people.
        assertEquals(50, picker.getIntExtra("limit", -1));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked("u2", "Bob Marsh", "u3", "Carol Diaz"));
        assertTrue(activity.sendButton.isEnabled());
        File notice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.txt");
        Files.write(notice.toPath(), "closed".getBytes());
        // Calling onActivityResult with 104 attaches the file the same way the file picker's
        // result would.
        activity.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("filePath", notice.getPath()));

        activity.sendButton.performClick();
        // The sends and the upload are queued, so idle() lets them finish before the server is
        // read.
        TestLogin.idle();
        for (String to : new String[]{"u2", "u3"}) {
            List<JsonObject> got = sentTo(to);
            // Two messages each: the text comes first and then the file, whose fileInfo holds the
            // file name.
            assertEquals(2, got.size());
            assertEquals("Office closed Friday", got.get(0).get("text").getAsString());
            assertTrue(got.get(1).get("fileInfo").getAsString().contains("notice.txt"));
        }
        assertTrue(activity.isFinishing());
    }

    // A file whose upload fails is tried again for the next person, and the send still ends.
    @Test
    public void failedUploadStillEndsTheSend() throws Exception {
        QDMassMessageSendActivity activity = Robolectric.buildActivity(QDMassMessageSendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDMassMessageSendActivity.class)).setup().get();
        activity.onActivityResult(100, Activity.RESULT_OK, picked("u2", "Bob Marsh", "u3", "Carol Diaz"));
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.txt");
        Files.write(gone.toPath(), "gone".getBytes());
        activity.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("filePath", gone.getPath()));
        // The file is deleted after it is attached but before the send, so its upload fails.
        gone.delete();

        activity.sendButton.performClick();
        TestLogin.idle();
        // No text was typed, so the file was the only content, and no message at all reaches
        // either recipient.
        assertTrue(sentTo("u2").isEmpty());
        assertTrue(sentTo("u3").isEmpty());
        assertTrue(activity.isFinishing());
    }

    // Without text, an attachment alone can be sent; removing it disables send again.
    @Test
    public void attachmentAloneEnablesSend() throws Exception {
        QDMassMessageSendActivity activity = Robolectric.buildActivity(QDMassMessageSendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDMassMessageSendActivity.class)).setup().get();
        activity.onActivityResult(100, Activity.RESULT_OK, picked("u2", "Bob Marsh"));
        // A recipient alone, with no text and no attachment, leaves send off.
        assertFalse(activity.sendButton.isEnabled());
        File plan = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        Files.write(plan.toPath(), "plan".getBytes());
        activity.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("filePath", plan.getPath()));
        assertTrue(activity.sendButton.isEnabled());
        // The delete icon on the first attachment row removes the only attachment, so there is no
        // content left.
        activity.attachContainer.getChildAt(0).findViewById(R.id.iv_del).performClick();
        assertFalse(activity.sendButton.isEnabled());
    }
}
