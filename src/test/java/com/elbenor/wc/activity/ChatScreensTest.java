/*
 * Robolectric tests that drive chat-related screens one at a time. Each test logs in first, builds
 * a screen from an Intent carrying the extras its usual caller would set, and acts on its views.
 * It then checks one of three things: the next started Intent, the result code and result Intent,
 * or what the screen or the local store now holds. clickRow is the shared step for tapping a list
 * row. Tests that need files or pinned messages create them before the screen starts, because the
 * screen reads them when it opens.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elbenor.wc.TestLogin.idle;
import static com.elbenor.wc.activity.Jobs.intent;
import static com.elbenor.wc.activity.Jobs.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.PoiItem;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDContact;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.database.QDConversationDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * Runs before each test so every screen starts with a signed-in account. The merge test
     * depends on this: it expects rows labelled with that account's display name, not with the
     * name passed when the messages were created.
     */
    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    /**
     * Taps the row at a zero-based position in the lv_list ListView through Robolectric's shadow,
     * so the activity's own item-click listener runs. It then calls TestLogin.idle, as the tests
     * do after each action and before checking its results.
     */
    private static void clickRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_list);
        shadowOf(list).performItemClick(position);
        idle();
    }

    @Test
    public void searchGroupsOpensTheGroup() {
        // as QDSearchAllActivity's "more groups" row starts it
        Intent intent = intent(QDSearchActivity.class).putExtra("searchText", "hands").putExtra("mode", 0);
        // The query arrives in the searchText extra, so results are expected as soon as the screen
        // starts, without typing. Exactly one group must match.
        QDSearchActivity activity = start(QDSearchActivity.class, intent);
        assertEquals(1, activity.adapter.getCount());
        clickRow(activity, 0);
        // Here the tap must start the group chat rather than return a result.
        // getNextStartedActivity hands back the oldest started Intent that has not been read yet.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QDGroupChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", next.getStringExtra("chatId"));
    }

    @Test
    public void searchUsersReturnsThePickedContact() {
        // as QDSelectContactActivity starts it in single mode; the user is typed and searched
        Intent intent = intent(QDSearchActivity.class).putExtra("mode", 6).putExtra("isSingle", true).putExtra("limit", -1);
        // No searchText extra is given, so the query is typed into the field and submitted with
        // the IME search action, as a keyboard's search key would do.
        QDSearchActivity activity = start(QDSearchActivity.class, intent);
        activity.searchInput.setText("bob");
        activity.searchInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle();
        clickRow(activity, 0);
        // With isSingle set, the tap finishes with RESULT_OK and hands the chosen contact back as
        // a Parcelable instead of opening anything.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        QDContact contact = shadowOf(activity).getResultIntent().getParcelableExtra("contact");
        assertEquals("u2", contact.getId());
    }

    @Test
    public void searchMembersReturnsTheAccount() {
        // as QDGroupMemberListActivity starts it in a single-pick mode
        Intent intent = intent(QDSearchActivity.class).putExtra("mode", 5).putExtra("chatId", "g1")
                .putExtra("isSingle", true).putExtra("searchText", "Carol");
        QDSearchActivity activity = start(QDSearchActivity.class, intent);
        clickRow(activity, 0);
        // With these extras, the picked member's account id comes back under the chatId key, the
        // same key the group search uses for a group id.
        assertEquals("u3", shadowOf(activity).getResultIntent().getStringExtra("chatId"));
    }

    @Test
    public void textShowsTheContent() {
        QDTextActivity activity = start(QDTextActivity.class, intent(QDTextActivity.class).putExtra("content", "Long text"));
        assertEquals("Long text", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void mergeListsTheFoldedMessages() {
        QDClient client = QDClient.getInstance();
        // Two text messages to u2 are folded into one merge message, which reaches the screen as a
        // Parcelable extra.
        QDMessage merged = client.createMergeMessage(Arrays.asList(
                client.createTextMessage("u2", "Bob Marsh", "first"),
                client.createTextMessage("u2", "Bob Marsh", "second")), false);
        Intent intent = intent(QDMergeMessageActivity.class).putExtra("searchTitle", "Chat history").putExtra("message", merged);
        QDMergeMessageActivity activity = start(QDMergeMessageActivity.class, intent);
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(2, list.getAdapter().getCount());
        // Each row reads as the sender name, a colon, then the text. Row 1 is the second message,
        // so the original order is kept. The sender shown is the logged-in account, even though
        // the messages were created with u2's name.
        assertEquals("Alice Grant: second", list.getAdapter().getItem(1));
    }

    @Test
    public void topMessageUnpinned() {
        // Stores a pinned entry for m1 in g1 before the screen opens, so the list starts with one
        // row labelled by the subject field of the JSON.
        QDClient.getInstance().getGroupManager().topOrUnTopMessage("g1", "m1", 1, "{\"subject\":\"Pinned one\"}", null);
        QDTopMessageListActivity activity = start(QDTopMessageListActivity.class, intent(QDTopMessageListActivity.class).putExtra("groupId", "g1"));
        assertEquals("Pinned one", activity.adapter.getItem(0));
        clickRow(activity, 0);
        // A row tap opens a warning dialog. Clicking its confirm view unpins the entry, after
        // which the list is empty and the screen reports RESULT_OK to its caller.
        activity.getWarnDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        idle();
        assertEquals(0, activity.adapter.getCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void chatBackgroundSetFromAlbum() throws Exception {
        // Writes a small 4x4 PNG into app storage so the album pick can return a readable file
        // Uri.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        QDSetChatBackgroundActivity activity = start(QDSetChatBackgroundActivity.class, intent(QDSetChatBackgroundActivity.class).putExtra("chatId", "u2"));
        activity.findViewById(R.id.tv_album).performClick();
        // Answers the Intent that the album button started with RESULT_OK and the image Uri, as a
        // gallery app would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
        // The conversation with u2, looked up with type 0, must now hold a non-empty background,
        // and the screen must close itself after saving it.
        assertTrue(QDConversationDao.getInstance().getConversationByIdAndType("u2", 0).getBackground().length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selfFilesListed() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.txt");
        // An empty file is enough, because the list shows the file name taken from the path of the
        // file message sent to u2.
        new FileOutputStream(file).close();
        QDClient.getInstance().createFileMessage("u2", "Bob Marsh", "file", "[File]", file.getPath());
        QDSelfFileActivity activity = start(QDSelfFileActivity.class, intent(QDSelfFileActivity.class).putExtra("chatId", "u2"));
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals("plan.txt", list.getAdapter().getItem(0));
    }

    @Test
    public void graffitiReturnsTheDrawnCopy() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        QDGraffitiActivity activity = start(QDGraffitiActivity.class, intent(QDGraffitiActivity.class).putExtra("filePath", photo.getPath()));
        // The title's right text saves the drawing. The returned path must differ from the source
        // photo's path and must exist on disk, so the original is not overwritten.
        activity.titleRightText.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("filePath");
        assertTrue(!path.equals(photo.getPath()) && new File(path).exists());
    }

    @Test
    public void locationInfoShown() {
        // The location arrives as one JSON string holding coordinates, title and address. Only the
        // title view is checked.
        String info = "{\"lat\":31.2,\"lng\":121.5,\"title\":\"Head office\",\"addr\":\"1 Main Road\"}";
        QDGaodeInfoActivity activity = start(QDGaodeInfoActivity.class, intent(QDGaodeInfoActivity.class).putExtra("info", info));
        assertEquals("Head office", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void locationPickedAndReturned() {
        // Seeds the preferences file named by AMapLocationClient.PREFS with latitude, longitude,
        // address and place name, all stored as strings. commit writes them synchronously, so they
        // are in place before the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(AMapLocationClient.PREFS, 0).edit()
                .putString("latitude", "31.2").putString("longitude", "121.5")
                .putString("address", "1 Main Road").putString("poi_name", "Head office").commit();
        QDGaodeLocationActivity activity = start(QDGaodeLocationActivity.class, intent(QDGaodeLocationActivity.class));
        activity.titleRightText.performClick();
        PoiItem item = shadowOf(activity).getResultIntent().getParcelableExtra("locationInfo");
        assertEquals("Head office", item.getTitle());
        // The returned PoiItem's latitude is compared as a double with a 1e-9 tolerance, so the
        // stored string 31.2 must come back as that number.
        assertEquals(31.2, item.getLatLonPoint().getLatitude(), 1e-9);
    }
}
