/*
 * Robolectric checks of the cloud file screens, signed in as bob. The rename screen must return
 * the new name. The download screen, fed a file just uploaded through QDCloudFileManager, must
 * write it under AppPaths.CLOUD_PATH and then offer to open it. The picker and the selected list
 * both work on the static CloudSelection, so these tests seed or clear it themselves rather than
 * rely on what other tests left.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDCloudFileManager;
import com.longchat.base.manager.QDCloudManager;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDCloud;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import unnamed.AppPaths;
import unnamed.CloudSelection;

@RunWith(RobolectricTestRunner.class)
public class QDCloudScreensTest {

    @Before
    public void login() {
        TestLogin.login("bob", "bob123");
    }

    // QDCloudDetailActivity's rename: old name in, new name back as "info".
    @Test
    public void renameReturnsTheNewName() {
        // The old name goes in as "info", and the changed name is expected back under the same
        // key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDCloudSetNameActivity.class);
        intent.putExtra("info", "report.txt");
        intent.putExtra("title", "Rename");
        intent.putExtra("isFile", true);
        QDCloudSetNameActivity activity = Robolectric.buildActivity(QDCloudSetNameActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_input)).setText("summary.txt");
        // The title bar's right-hand text is the confirm action; tapping it sets the result and
        // closes the screen.
        activity.titleRightText.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("summary.txt", shadowOf(activity).getResultIntent().getStringExtra("info"));
    }

    // QDCloudDetailActivity's download: the file lands where the cloud list looks for it.
    @Test
    public void downloadCopiesTheFileAndOffersToOpenIt() throws Exception {
        // The one-element arrays let the anonymous callbacks hand results out. They stay null
        // until TestLogin.idle() runs the queued work, and because onError is empty a failure
        // surfaces later as a NullPointerException.
        final JsonObject[] root = new JsonObject[1];
        QDCloudManager.getInstance().getPersonCloud(new QDResultCallBack<JsonObject>() {
            public void onSuccess(JsonObject result) {
                root[0] = result.getAsJsonObject("root");
            }

            public void onError(String error) {
            }
        });
        TestLogin.idle();
        File local = File.createTempFile("plan", ".txt");
        Files.write(local.toPath(), "quarterly plan".getBytes());
        final JsonObject[] file = new JsonObject[1];
        // Uploads into the personal cloud's root folder, whose id came from the first call,
        // tagging the file with md5 "md5plan".
        QDCloudFileManager.getInstance().uploadFile(root[0].get("id").getAsString(), "", "md5plan", local, new QDFileCallBack<JsonObject>() {
            public void onUploadSuccess(JsonObject result) {
                file[0] = result;
            }

            public void onUploading(String path, int progress) {
            }

            public void onUploadFailed(String reason) {
            }
        });
        TestLogin.idle();
        QDCloud cloud = new QDCloud();
        cloud.setId(file[0].get("id").getAsString());
        cloud.setName("plan.txt");
        cloud.setType(3);
        cloud.setMd5("md5plan");
        cloud.setSize(local.length());
        // The download URL comes from the upload response's url_original field, so the screen
        // fetches exactly the bytes that were just uploaded.
        cloud.setUrl(file[0].get("url_original").getAsString());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDCloudFileDownloadActivity.class);
        intent.putExtra("cloud", cloud);
        intent.putExtra("power", 0);
        QDCloudFileDownloadActivity activity = Robolectric.buildActivity(QDCloudFileDownloadActivity.class, intent).setup().get();
        TestLogin.idle();
        // The expected local name is CLOUD_PATH plus the md5 plus ".txt", here "md5plan.txt", and
        // not the display name "plan.txt".
        File saved = new File(AppPaths.CLOUD_PATH + "md5plan.txt");
        assertEquals("quarterly plan", new String(Files.readAllBytes(saved.toPath())));
        // Once the copy is done, the confirm button is expected to read the cloud_open string.
        assertEquals(activity.getString(R.string.cloud_open), ((Button) activity.findViewById(R.id.btn_sure)).getText().toString());
    }

    // QDChatActivity's cloud button: a new pick opens the personal cloud and closes on "finishCloud".
    @Test
    public void pickerOpensTheCloudAndClosesWhenDone() {
        QDCloud old = new QDCloud();
        old.setId("old");
        // A stale pick left over from an earlier picker; opening a new picker must empty the
        // shared selection.
        CloudSelection.add(old);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDCloudSelectActivity.class);
        intent.putExtra("isMulti", true);
        QDCloudSelectActivity activity = Robolectric.buildActivity(QDCloudSelectActivity.class, intent).setup().get();
        assertEquals(0, CloudSelection.selected.size());
        ListView listView = activity.findViewById(R.id.lv_list);
        // Tapping the first row must start QDCloudDetailActivity with type 0 and pass the isMulti
        // flag on.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QDCloudDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));
        assertTrue(next.getBooleanExtra("isMulti", false));
        // The picker reacts to the plain string event, and the finishing check follows the post
        // with no looper idle in between.
        EventBus.getDefault().post("finishCloud");
        assertTrue(activity.isFinishing());
    }

    // QDCloudDetailActivity's "selected" button: unpicking there changes the shared pick.
    @Test
    public void selectedListUnpicksAFile() {
        // Both static lists are cleared first, so only f1 and f2 are picked. The later check
        // compares the remaining entry with "f2", which shows that selected holds ids.
        CloudSelection.selected.clear();
        CloudSelection.clouds.clear();
        for (String id : new String[]{"f1", "f2"}) {
            QDCloud cloud = new QDCloud();
            cloud.setId(id);
            cloud.setName(id + ".doc");
            cloud.setType(3);
            CloudSelection.add(cloud);
        }
        QDCloudSelectedActivity activity = Robolectric.buildActivity(QDCloudSelectedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDCloudSelectedActivity.class)).setup().get();
        ListView listView = activity.findViewById(R.id.lv_list);
        // Tapping the first row unpicks f1, which leaves one id, f2.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        assertEquals(1, CloudSelection.selected.size());
        assertEquals("f2", CloudSelection.selected.get(0));
        // The back press itself is what is expected to set RESULT_OK.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
