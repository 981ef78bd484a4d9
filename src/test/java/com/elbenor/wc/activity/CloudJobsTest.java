/*
 * Robolectric tests for the cloud drive screens: new folders, upload and download, duplicate
 * uploads, power-bit permissions, sharing, search and the transfer list. Helpers open the detail
 * screen from an Intent with a title, a type and an optional rootId and power. They act on it
 * through the add popup, the row menu, and answers to the Intents it starts. Each test then checks
 * both the adapter rows and the server's stored records, the latter through serverEntry or the
 * server's filter and find. Screens reached from another screen, such as search, transfers and
 * share, are built from the Intent the first screen started, so the extras pass exactly as they do
 * in the app. Every action is followed by TestLogin.idle before anything is asserted.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.entity.QDCloud;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.AppPaths;

@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
        // Read and write storage permissions are granted before each test, because the tests pick
        // local files and read downloaded copies under AppPaths.CLOUD_PATH.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Resolves a string resource, so toast checks compare against the app's own text rather than a
     * hard-coded copy.
     */
    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The personal cloud, as the main screen opens it. */
    static QDCloudDetailActivity openPersonal() {
        // Type 0 with no rootId or power extra is the personal cloud. The company tests pass type
        // 4, a rootId and power bits instead.
        return open(new Intent().putExtra("title", "My cloud").putExtra("type", 0));
    }

    static QDCloudDetailActivity open(Intent intent) {
        // Sets the component on the caller's Intent, so callers supply only extras. setup then
        // runs the full lifecycle, and the idle that follows lets the first list load finish
        // before the activity is returned.
        QDCloudDetailActivity activity = Robolectric.buildActivity(QDCloudDetailActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), QDCloudDetailActivity.class)).setup().get();
        TestLogin.idle();
        return activity;
    }

    static void addPopup(QDCloudDetailActivity activity, int item) {
        // The add popup has to be shown by the title-bar click first. Otherwise
        // getLatestPopupWindow would return an older popup, or none, and the lookup of item would
        // fail.
        activity.findViewById(R.id.iv_title_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** Opens the row's menu and picks the entry at index. */
    static void rowMenu(QDCloudDetailActivity activity, int row, int index) {
        ListView list = activity.findViewById(R.id.lv_list);
        // populateItems makes the ListView create its child views, so getChildAt(row) finds one.
        // row counts created children, which matches the adapter position for these short lists.
        shadowOf(list).populateItems();
        list.getChildAt(row).findViewById(R.id.iv_cloud_more).performClick();
        // The more button shows an AlertDialog list, and index is a position within it. The
        // meaning of each index depends on the screen and the row. In these tests, entry 0 shares
        // a personal file but renames a folder or a search hit, and a company file takes rename at
        // 1 and delete at 4.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(index);
        TestLogin.idle();
    }

    static File localFile(String name, String content) throws Exception {
        // Writes content into the app cache under name, replacing any earlier file with that name.
        // The returned file is what the upload picker answer points at.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** Opens the search from the cloud screen and searches the key. */
    static QDSearchCloudFileActivity search(QDCloudDetailActivity activity, String key) {
        // Taps the search view, builds the search screen from the Intent it started, and submits
        // the key with the IME search action.
        activity.findViewById(R.id.view_search).performClick();
        QDSearchCloudFileActivity search = Robolectric.buildActivity(QDSearchCloudFileActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText input = search.findViewById(R.id.et_search);
        input.setText(key);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestLogin.idle();
        return search;
    }

    /** Opens the transfer list from the cloud screen, on its upload tab. */
    static QDCloudTransActivity uploads(QDCloudDetailActivity activity) {
        // The floating button starts the transfer screen. setCurrentItem(1) selects the upload
        // tab, and the rows checked later come from uploadFragment.
        activity.findViewById(R.id.float_button).performClick();
        QDCloudTransActivity trans = Robolectric.buildActivity(QDCloudTransActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        trans.viewPager.setCurrentItem(1);
        TestLogin.idle();
        return trans;
    }

    static JsonObject serverEntry(String kind, String name) {
        // Returns the server record of the given kind whose name field equals name. Tests assert
        // null when no such record exists, as after a delete.
        return QDClient.getInstance().getServer().findBy(kind, "name", name);
    }

    // New folder: the name screen's answer becomes a folder on the server and a row.
    @Test
    public void newFolderIsCreatedAndListed() {
        QDCloudDetailActivity activity = openPersonal();
        addPopup(activity, R.id.ll_create_folder);
        Intent naming = shadowOf(activity).getNextStartedActivity();
        assertEquals(QDCloudSetNameActivity.class.getName(), naming.getComponent().getClassName());
        // The naming screen answers with RESULT_OK and the new name under the info extra, which is
        // the same key the rename flow reads.
        shadowOf(activity).receiveResult(naming, Activity.RESULT_OK, new Intent().putExtra("info", "Reports"));
        TestLogin.idle();
        // The stored folder must sit under the screen's current root, and the new folder must
        // appear as row 0 with type 2.
        assertEquals(activity.rootId, serverEntry("cloudFolders", "Reports").get("root_id").getAsString());
        assertEquals("Reports", activity.adapter.getItem(0).getName());
        assertEquals(2, activity.adapter.getItem(0).getType());
    }

    // Upload: a picked file goes up, is listed, and later downloads back with the same bytes.
    @Test
    public void uploadedFileDownloadsBack() throws Exception {
        File file = localFile("minutes.txt", "we agreed on Friday");
        QDCloudDetailActivity activity = openPersonal();
        // Calls onActivityResult directly with request code 104 and a filePath extra, standing in
        // for the picker's answer without going through the add popup. Later tests reuse this
        // shortcut.
        activity.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("filePath", file.getPath()));
        TestLogin.idle();
        QDCloud row = activity.adapter.getItem(0);
        // The new row's status is expected to be 2, and its id must equal the server record's id.
        assertEquals(2, row.getStatus());
        assertEquals(row.getId(), serverEntry("cloudFiles", "minutes.txt").get("id").getAsString());

        // The local file is deleted and the screen reopened, so the downloaded bytes can only come
        // from the server copy.
        file.delete();
        QDCloudDetailActivity again = openPersonal();
        rowMenu(again, 0, 2); // download
        Intent download = shadowOf(again).getNextStartedActivity();
        // The download screen is built from the Intent the menu started, and building it is what
        // runs the download.
        Robolectric.buildActivity(QDCloudFileDownloadActivity.class, download).setup();
        TestLogin.idle();
        // The saved copy is named by the row's md5 plus the .txt extension under CLOUD_PATH. For
        // example, an md5 of abc gives CLOUD_PATH + "abc.txt".
        File saved = new File(AppPaths.CLOUD_PATH + row.getMd5() + ".txt");
        assertEquals("we agreed on Friday", new String(Files.readAllBytes(saved.toPath())));
    }

    // The same file uploaded twice: the second is refused as existing and the server keeps one.
    @Test
    public void secondUploadOfAFileIsRefused() throws Exception {
        File file = localFile("plan.zip", "zipped");
        QDCloudDetailActivity activity = openPersonal();
        // Both passes run the full path of popup, picker Intent and answer with the same file.
        // Only the second pass may raise the file-exists toast.
        for (int i = 0; i < 2; i++) {
            addPopup(activity, R.id.ll_upload_file);
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("filePath", file.getPath()));
            TestLogin.idle();
        }
        assertEquals(text(R.string.file_has_exist), ShadowToast.getTextOfLatestToast());
        // filter returns every record with that name, so a size of 1 shows the refused upload
        // stored nothing.
        assertEquals(1, QDClient.getInstance().getServer().filter("cloudFiles", "name", "plan.zip").size());
    }

    // Row menu: rename a folder through the name screen, then delete it after confirming.
    @Test
    public void folderIsRenamedThenDeleted() {
        QDCloudDetailActivity activity = openPersonal();
        // Request code 140 delivers a folder name as the naming screen would, creating the folder
        // without the popup.
        activity.onActivityResult(140, Activity.RESULT_OK, new Intent().putExtra("info", "Drafts"));
        TestLogin.idle();
        rowMenu(activity, 0, 0);
        Intent naming = shadowOf(activity).getNextStartedActivity();
        // The rename screen is prefilled with the current name through the info extra.
        assertEquals("Drafts", naming.getStringExtra("info"));
        shadowOf(activity).receiveResult(naming, Activity.RESULT_OK, new Intent().putExtra("info", "Final"));
        TestLogin.idle();
        assertEquals("Final", activity.adapter.getItem(0).getName());
        assertTrue(serverEntry("cloudFolders", "Final") != null);

        rowMenu(activity, 0, 1);
        // Delete asks first. The confirm view in the latest dialog must be clicked before the
        // server record and the row go away.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        TestLogin.idle();
        assertNull(serverEntry("cloudFolders", "Final"));
        assertEquals(0, activity.adapter.getCount());
    }

    // Power bits of a company root: without 2 no upload or new folder, without 4 no rename or
    // delete, without 1 no download.
    @Test
    public void powerBitsRefuseWhatTheyDoNotAllow() throws Exception {
        // Power 2 alone allows the upload, so the file lands as row 0. Bit 4 is missing, so rename
        // and delete each end in a toast.
        QDCloudDetailActivity writer = open(new Intent().putExtra("title", "Company files").putExtra("type", 4)
                .putExtra("rootId", "cr1").putExtra("power", 2));
        addPopup(writer, R.id.ll_upload_file);
        shadowOf(writer).receiveResult(shadowOf(writer).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("filePath", localFile("rules.txt", "rules").getPath()));
        TestLogin.idle();
        assertEquals(2, writer.adapter.getItem(0).getStatus());
        rowMenu(writer, 0, 1); // rename
        assertEquals(text(R.string.cloud_no_permission_modify), ShadowToast.getTextOfLatestToast());
        rowMenu(writer, 0, 4); // delete
        assertEquals(text(R.string.cloud_no_permission_modify), ShadowToast.getTextOfLatestToast());

        // Power 4 alone lacks bit 2, so both popup entries toast. Both screens share root cr1, so
        // this one lists the file the writer uploaded as row 0.
        QDCloudDetailActivity reader = open(new Intent().putExtra("title", "Company files").putExtra("type", 4)
                .putExtra("rootId", "cr1").putExtra("power", 4));
        addPopup(reader, R.id.ll_upload_file);
        assertEquals(text(R.string.cloud_no_permission_upload), ShadowToast.getTextOfLatestToast());
        addPopup(reader, R.id.ll_create_folder);
        assertEquals(text(R.string.cloud_no_permission_create), ShadowToast.getTextOfLatestToast());
        // The picked file is removed from the cache, so the refused download cannot pass by
        // finding a local copy. Because bit 1 is missing, no download screen may start.
        new File(RuntimeEnvironment.getApplication().getCacheDir(), "rules.txt").delete();
        rowMenu(reader, 0, 2); // download
        assertEquals(text(R.string.cloud_no_permission_download), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    // Share: no users is refused; with a user picked the share is kept until the chosen date, and
    // listed among my shares, where it can be cancelled.
    @Test
    public void fileIsSharedWithThePickedUsers() throws Exception {
        QDCloudDetailActivity activity = openPersonal();
        activity.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("filePath", localFile("deck.txt", "slides").getPath()));
        TestLogin.idle();
        rowMenu(activity, 0, 0); // share
        QDCloudShareActivity share = Robolectric.buildActivity(QDCloudShareActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Sharing with no users picked is refused with a toast before anything is stored.
        share.findViewById(R.id.btn_share).performClick();
        assertEquals(text(R.string.warn_empty_users), ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.view_user).performClick();
        QDContact bob = new QDContact();
        bob.setId("u2");
        bob.setName("Bob Marsh");
        ArrayList<QDContact> users = new ArrayList<>();
        users.add(bob);
        ArrayList<String> ids = new ArrayList<>();
        ids.add("u2");
        // The contact picker answers with both the id list and the contact list, and the share
        // screen receives both.
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectedIdList", ids).putParcelableArrayListExtra("selectedUserList", users));
        share.findViewById(R.id.btn_share).performClick();
        TestLogin.idle();
        JsonObject kept = QDClient.getInstance().getServer().findBy("cloudShares", "obj_name", "deck.txt");
        assertEquals("u2", kept.getAsJsonArray("users").get(0).getAsJsonObject().get("id").getAsString());
        // expire_time is in seconds, since it is compared with currentTimeMillis divided by 1000.
        // Only a time later than now is required.
        assertTrue(kept.get("expire_time").getAsLong() > System.currentTimeMillis() / 1000);
        assertEquals(text(R.string.share_success), ShadowToast.getTextOfLatestToast());

        // My shares: a long press starts picking, select-all takes it, and cancel ends the share.
        QDCloudShareListActivity shares = Robolectric.buildActivity(QDCloudShareListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDCloudShareListActivity.class)).setup().get();
        TestLogin.idle();
        // fragments.get(0) is the my-shares page, and its list must hold the one share just made.
        android.view.View mine = shares.fragments.get(0).getView();
        ListView list = mine.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        // The long-press listener is called directly with a null view at position 0 to start
        // picking. The title's right text then selects all before the cancel is clicked.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shares.findViewById(R.id.tv_title_right).performClick();
        mine.findViewById(R.id.tv_cancel_share).performClick();
        TestLogin.idle();
        assertNull(QDClient.getInstance().getServer().findBy("cloudShares", "obj_name", "deck.txt"));
        assertEquals(0, list.getAdapter().getCount());
    }

    // Search: the typed key finds the file by name.
    @Test
    public void searchFindsAFileByName() throws Exception {
        QDCloudDetailActivity activity = openPersonal();
        activity.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("filePath", localFile("budget.txt", "numbers").getPath()));
        TestLogin.idle();
        // "budg" is a prefix of budget.txt, and the search must return that one file.
        ListView list = search(activity, "budg").findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("budget.txt", ((QDCloud) list.getAdapter().getItem(0)).getName());
    }

    // Rename from search: the name screen's answer renames the hit on the server and in the list.
    @Test
    public void searchHitIsRenamed() throws Exception {
        QDCloudDetailActivity activity = openPersonal();
        activity.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("filePath", localFile("plan.zip", "zipped").getPath()));
        TestLogin.idle();
        QDSearchCloudFileActivity search = search(activity, "zip");
        ListView list = search.findViewById(R.id.lv_list);
        // The search list is populated and the row menu opened as on the detail screen, but here
        // entry 0 is rename.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.iv_cloud_more).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // rename
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("info", "plan-v2.zip"));
        TestLogin.idle();
        assertEquals("plan-v2.zip", search.adapter.getItem(0).getName());
        // The rename is checked both in the search adapter and in the server record found by the
        // row's id, so a change made only in the list would fail.
        assertEquals("plan-v2.zip", QDClient.getInstance().getServer().find("cloudFiles", search.adapter.getItem(0).getId()).get("name").getAsString());
    }

    // Transfers: an upload is listed on the upload tab; clear-all empties that tab's record.
    @Test
    public void transferListShowsTheUploadAndClears() throws Exception {
        QDCloudDetailActivity activity = openPersonal();
        activity.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("filePath", localFile("photo.txt", "pixels").getPath()));
        TestLogin.idle();
        QDCloudTransActivity trans = uploads(activity);
        // The download tab is empty, while the upload tab lists the file. The title's right text
        // then clears the upload tab.
        assertEquals(0, trans.downloadFragment.transList.size());
        assertEquals("photo.txt", trans.uploadFragment.transList.get(0).getName());
        trans.findViewById(R.id.tv_title_right).performClick();
        assertEquals(0, trans.uploadFragment.transList.size());
        // getTransList(1) reads the stored upload records, which must be removed along with the
        // in-memory list.
        assertTrue(com.longchat.base.database.QDCloudFileTransDao.getInstance().getTransList(1).isEmpty());
    }

    // Transfers: after the screen is built anew (the phone turned), clear-all still empties the tab.
    @Test
    public void transferListClearsAfterTheScreenIsRebuilt() throws Exception {
        QDCloudDetailActivity activity = openPersonal();
        activity.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("filePath", localFile("photo.txt", "pixels").getPath()));
        TestLogin.idle();
        activity.findViewById(R.id.float_button).performClick();
        ActivityController<QDCloudTransActivity> controller = Robolectric.buildActivity(QDCloudTransActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        controller.get().viewPager.setCurrentItem(1);
        TestLogin.idle();
        // recreate rebuilds the activity as on a configuration change. The clear must still reach
        // the new instance's upload fragment and the stored records.
        QDCloudTransActivity trans = controller.recreate().get();
        TestLogin.idle();
        trans.findViewById(R.id.tv_title_right).performClick();
        assertEquals(0, trans.uploadFragment.transList.size());
        assertTrue(com.longchat.base.database.QDCloudFileTransDao.getInstance().getTransList(1).isEmpty());
    }

    // Transfer list: a row tells the day of its upload.
    @Test
    public void transferRowShowsTheUploadDay() throws Exception {
        QDCloudDetailActivity activity = openPersonal();
        activity.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("filePath", localFile("plan.zip", "zipped").getPath()));
        TestLogin.idle();
        // The upload fragment's root view is the ListView itself, so it is cast directly.
        ListView list = (ListView) uploads(activity).uploadFragment.getView();
        shadowOf(list).populateItems();
        String info = ((TextView) list.getChildAt(0).findViewById(R.id.tv_info)).getText().toString();
        // The info text must contain today's date formatted as yyyy-MM-dd in the default locale.
        // The message argument prints the actual text if the check fails.
        assertTrue(info, info.contains(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())));
    }
}
