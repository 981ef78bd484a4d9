/*
 * Tests the custom emoji screen and the quick-reply settings. The emoji tests drive the album
 * picker, QDPhotosActivity, and pass its result back to the emoji screen by hand, then check
 * QDEmojiDao. The quick-reply tests add phrases through a dialog fragment and check both the list
 * and the saved string from AppUtil.loadReply(). Setup clears the saved replies and the static
 * photo selection, so no test sees another's state.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.entity.Photo;
import com.elbenor.wc.fragment.QDAddQuickReplyDialogFragment;
import com.longchat.base.database.QDEmojiDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import unnamed.AppUtil;
import unnamed.CameraHelper;

@RunWith(RobolectricTestRunner.class)
public class EmojiReplyJobsTest {

    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
        // Removes the saved replies; with none saved, loadReply() returns "-1".
        new File(unnamed.AppPaths.DRAFT_DIR + "reply.txt").delete();
        // selectedPhotos is static. Without clearing it, a photo picked in an earlier test would
        // be returned again.
        CameraHelper.selectedPhotos.clear();
    }

    static <T extends Activity> T open(Class<T> type) {
        // Builds the activity from an explicit intent and runs it through setup(), so it is
        // created, started and resumed.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    // Add an emoji: the album's pick is kept as a custom emoji and counted in the title.
    @Test
    public void pickedImageBecomesACustomEmoji() {
        QDAddCustomEmojiActivity activity = open(QDAddCustomEmojiActivity.class);
        ((GridView) activity.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, pick.getIntExtra("limit", 0));
        QDPhotosActivity photos = Robolectric.buildActivity(QDPhotosActivity.class, pick).setup().get();
        Photo photo = new Photo();
        photo.setPath("/sdcard/DCIM/cat.png");
        CameraHelper.selectedPhotos.add(photo);
        // The photo is placed in the shared selection as if it had been picked, and "done" makes
        // the picker finish with it.
        photos.findViewById(R.id.tv_title_done).performClick();
        // Robolectric does not route a finished activity's result back to its caller, so the
        // picker's result code and intent are handed over here.
        shadowOf(activity).receiveResult(pick, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertEquals(Arrays.asList("/sdcard/DCIM/cat.png"), QDEmojiDao.getInstance().getAllEmoji());
        // The title counts the stored emoji, so after one pick it reads with the count "1".
        assertEquals(activity.getString(R.string.add_custom_emoji, "1"), activity.titleBackText.getText().toString());
    }

    // Add an emoji by tapping a picture in the album (limit 1): the tapped picture is kept.
    @Test
    public void tappedImageBecomesACustomEmoji() throws Exception {
        QDAddCustomEmojiActivity activity = open(QDAddCustomEmojiActivity.class);
        ((GridView) activity.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        QDPhotosActivity photos = Robolectric.buildActivity(QDPhotosActivity.class, pick).setup().get();
        File cat = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.png");
        // The picture is created on disk before it is listed.
        cat.createNewFile();
        MatrixCursor media = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        media.addRow(new Object[]{cat.getPath()});
        // Feeds the picker a cursor with a single DATA row, standing in for the media query's
        // results.
        photos.onLoadFinished(null, media);
        RecyclerView grid = photos.findViewById(R.id.lv_list);
        // Laying out the RecyclerView makes it create the child views, so the first photo can be
        // tapped.
        grid.layout(0, 0, 600, 800);
        // With a limit of 1, tapping the photo alone finishes the picker with a result; no "done"
        // click is needed.
        grid.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        shadowOf(activity).receiveResult(pick, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertEquals(Arrays.asList(cat.getPath()), QDEmojiDao.getInstance().getAllEmoji());
    }

    // Delete: with nothing picked nothing happens; the picked emoji goes, and the caller is told.
    @Test
    public void deleteRemovesOnlyThePickedEmoji() {
        QDEmojiDao.getInstance().insertEmoji("/sdcard/a.png");
        QDEmojiDao.getInstance().insertEmoji("/sdcard/b.png");
        QDAddCustomEmojiActivity activity = open(QDAddCustomEmojiActivity.class);
        // Enters selection mode. The first delete, with nothing picked, must leave both emoji in
        // place.
        activity.findViewById(R.id.tv_title_right).performClick();
        activity.findViewById(R.id.tv_del).performClick();
        assertEquals(2, QDEmojiDao.getInstance().getAllEmoji().size());
        // Reads the path at position 1 before deleting it, so the test can check that exactly that
        // path is gone.
        String picked = (String) ((GridView) activity.findViewById(R.id.grid_view)).getAdapter().getItem(1);
        TestLogin.idle();
        ((GridView) activity.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
        activity.findViewById(R.id.tv_del).performClick();
        List<String> left = QDEmojiDao.getInstance().getAllEmoji();
        assertEquals(1, left.size());
        assertFalse(left.contains(picked));
        // Leaving the screen reports RESULT_OK, so the caller knows the emoji changed.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    static void addReply(QDQuickReplySettingActivity activity, String text) {
        // Opens the add dialog. The idle() lets the fragment transaction run, so its view exists
        // before it is looked up by tag.
        activity.findViewById(R.id.btn_add).performClick();
        TestLogin.idle();
        View dialog = ((QDAddQuickReplyDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(QDAddQuickReplyDialogFragment.class.getSimpleName())).getView();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(text);
        dialog.findViewById(R.id.tv_sure).performClick();
        // Lets whatever the sure button posted run before the caller checks the list and the saved
        // string.
        TestLogin.idle();
    }

    // Quick replies: a new phrase is listed and saved after the defaults; a blank one is refused.
    @Test
    public void quickReplyIsAddedAndSaved() {
        QDQuickReplySettingActivity activity = open(QDQuickReplySettingActivity.class);
        int defaults = activity.replies.size();
        // A blank phrase of spaces only is refused with a toast, and nothing is saved.
        addReply(activity, "  ");
        assertEquals(activity.getString(R.string.warn_content_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("-1", AppUtil.loadReply());
        addReply(activity, "On my way");
        assertEquals(defaults + 1, ((ListView) activity.findViewById(R.id.lv_list)).getAdapter().getCount());
        // Each saved phrase is followed by "|", so the new one ends the string as "|On my way|".
        assertTrue(AppUtil.loadReply().endsWith("|On my way|"));

        QDQuickReplySettingActivity reopened = open(QDQuickReplySettingActivity.class);
        // A fresh screen reads the saved list, in which the new phrase comes right after the
        // defaults.
        assertEquals("On my way", reopened.replies.get(defaults));
    }

    // Quick replies: the picked phrases are deleted after confirming, and the rest kept.
    @Test
    public void pickedQuickRepliesAreDeleted() {
        QDQuickReplySettingActivity activity = open(QDQuickReplySettingActivity.class);
        String first = activity.replies.get(0);
        int count = activity.replies.size();
        // Enters selection mode and picks the first phrase. The deletion happens only after the
        // dialog is confirmed.
        activity.findViewById(R.id.tv_title_right).performClick();
        ((ListView) activity.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        activity.findViewById(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(count - 1, activity.replies.size());
        // Looks for the phrase followed by its "|" separator, so a longer phrase that merely
        // starts with the same text does not count.
        assertFalse(AppUtil.loadReply().contains(first + "|"));
        assertEquals(count - 1, open(QDQuickReplySettingActivity.class).replies.size());
    }
}
