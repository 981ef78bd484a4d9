/*
 * Tests the file picker, the image preview's QR reading, video download, document display and the
 * music player. Native graphics mode gives real bitmaps, which the QR test needs to encode a code
 * and read it back. Files are written to the app cache or to external storage, and screens are
 * built from the intents that real callers would send. Results are read from the shadows' result
 * intents, the latest dialog and the next started activity.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import unnamed.QrCodeEncoder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileJobsTest {

    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    /**
     * Clicks the first row whose label equals the name. File items are labelled by file name, and
     * any other item by String.valueOf. It fails if no row matches.
     */
    static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String label = item instanceof File ? ((File) item).getName() : String.valueOf(item);
            if (label.equals(name)) {
                TestLogin.idle(); // past the double-tap guard
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    // Phone storage: a folder opens, back goes up instead of closing, and a file is picked by its path.
    @Test
    public void phoneFileIsPickedByPath() throws Exception {
        // Creates Documents/report.pdf in external storage, so the phone list shows the folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        folder.mkdirs();
        File report = new File(folder, "report.pdf");
        Files.write(report.toPath(), "pdf".getBytes());
        QDFilesActivity activity = Robolectric.buildActivity(QDFilesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDFilesActivity.class)).setup().get();
        // The phone file fragment's root view is itself the ListView. The same list is reused as
        // it moves between folders.
        ListView list = (ListView) activity.phoneFileFragment.getView();
        tapRow(list, "Documents");
        // Pressed while inside Documents, back must move up to the parent instead of finishing the
        // activity, so the folder row can be tapped again.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        tapRow(list, "Documents");
        tapRow(list, "report.pdf");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked file comes back under "filePath" as its absolute path.
        assertEquals(report.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("filePath"));
    }

    // From chat: a file received in a chat is offered and picked as that message.
    @Test
    public void chatFileIsPickedAsItsMessage() throws Exception {
        JsonObject file = new JsonObject();
        file.addProperty("type", "file");
        file.addProperty("subject", "[file]");
        // fileInfo is a JSON string nested inside the message object, holding the name, the size
        // and a server path.
        file.addProperty("fileInfo", "{\"name\":\"budget.xlsx\",\"size\":5,\"url\":\"/files/f1/budget.xlsx\"}");
        // The message id that deliver returns is used later to check that the picked message is
        // this one.
        String id = QDClient.getInstance().getServer().deliver("u2", "u1", file).get("msgId").getAsString();
        TestLogin.idle();
        QDFilesActivity activity = Robolectric.buildActivity(QDFilesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDFilesActivity.class).putExtra("isFromChat", true)).setup().get();
        // The second idle() lets the chat-file list load after setup.
        TestLogin.idle();
        ViewPager pager = activity.messageFileFragment.getView().findViewById(R.id.view_pager);
        // The first page of the pager is a ListView of file messages, and it must hold only the
        // one delivered.
        ListView messages = (ListView) pager.getChildAt(0);
        assertEquals(1, messages.getAdapter().getCount());
        messages.performItemClick(null, 0, 0);
        // From chat, the pick returns the whole message as a parcelable, not a file path.
        QDMessage picked = shadowOf(activity).getResultIntent().getParcelableExtra("message");
        assertEquals(id, picked.getMsgId());
    }

    static View laidOutImage(QDPreviewImgActivity activity) {
        RecyclerView list = activity.findViewById(R.id.lv_list);
        // Measures and lays out the list at an exact 720 by 1280 so that position 0 gets a bound
        // view holder. Without layout, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * Walks the tree depth first and clicks a TextView whose text matches. contentEquals compares
     * styled text by its characters.
     */
    static void tapText(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                child.performClick();
                return;
            }
            if (child instanceof ViewGroup) {
                tapText((ViewGroup) child, text);
            }
        }
    }

    // Preview: a long press on an image holding a QR card offers to read it, which opens the add-friend
    // request; a secret image offers nothing.
    @Test
    public void previewReadsTheQrCodeOfAnImage() throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        // Encodes a contact card for u4 as a 300 by 300 QR code and writes it as a PNG.
        Bitmap code = QrCodeEncoder.createQrCode("{\"app\":1,\"id\":\"u4\",\"name\":\"Dan Wu\",\"avatar\":\"\"}", 300, 300, null);
        try (FileOutputStream out = new FileOutputStream(card)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> images = new ArrayList<>();
        images.add(card.getPath());
        QDPreviewImgActivity activity = Robolectric.buildActivity(QDPreviewImgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDPreviewImgActivity.class)
                        .putStringArrayListExtra("imgList", images).putExtra("position", 0)).setup().get();
        // A long press on the laid-out image opens a sheet dialog. The sheet's option to read the
        // QR code is found by its text.
        laidOutImage(activity).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        tapText((ViewGroup) sheet.getWindow().getDecorView(), activity.getString(R.string.recognition_qr_code));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(QDAddContactActivity.class.getName(), add.getComponent().getClassName());
        // Reading the code starts the add-contact screen for the id inside the card.
        assertEquals("u4", add.getStringExtra("userId"));

        QDPreviewImgActivity secret = Robolectric.buildActivity(QDPreviewImgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDPreviewImgActivity.class)
                        .putStringArrayListExtra("imgList", images).putExtra("isSecret", true)).setup().get();
        laidOutImage(secret).performLongClick();
        // With isSecret, a long press opens no new dialog, so the latest dialog is still the
        // earlier sheet, and nothing is started.
        assertSame(sheet, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(secret).getNextStartedActivity());
    }

    // Video from a link: it is fetched into the video folder with the same bytes, then played from
    // there; a link the server does not have is reported and the player closes.
    @Test
    public void linkedVideoIsFetchedThenPlayed() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), "frames".getBytes());
        // Stores the clip on the server. The returned id forms the link the player is given.
        String id = QDClient.getInstance().getServer().putFile(clip);
        QDPlayVideoActivity activity = Robolectric.buildActivity(QDPlayVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDPlayVideoActivity.class)
                        .putExtra("filePath", "http://localhost/files/" + id + "/clip.mp4")).setup().get();
        TestLogin.idle();
        // After the idle(), the clip must be in the video folder under the link's file name, with
        // the same bytes, and the player must use that local path.
        File local = new File(unnamed.AppPaths.VIDEO_DIR + "clip.mp4");
        assertEquals("frames", new String(Files.readAllBytes(local.toPath())));
        assertEquals(local.getPath(), shadowOf((android.widget.VideoView) activity.findViewById(R.id.video_view)).getVideoPath());

        QDPlayVideoActivity missing = Robolectric.buildActivity(QDPlayVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDPlayVideoActivity.class)
                        .putExtra("filePath", "http://localhost/files/none/gone.mp4")).setup().get();
        TestLogin.idle();
        // A link the server lacks is reported by toasting the link itself, and the player
        // finishes.
        assertEquals("http://localhost/files/none/gone.mp4", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    // Documents: a kind the reader shows opens in it; another kind goes to the open-with page.
    @Test
    public void readerHandsOnWhatItCannotShow() throws Exception {
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "hello".getBytes());
        QDFileDisplayActivity reader = Robolectric.buildActivity(QDFileDisplayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDFileDisplayActivity.class).putExtra("filePath", notes.getPath())).setup().get();
        // A text file stays open in the reader, with its file name as the title.
        assertFalse(reader.isFinishing());
        assertEquals("notes.txt", reader.titleBackText.getText().toString());

        File archive = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs.zip");
        Files.write(archive.toPath(), "zip".getBytes());
        QDFileDisplayActivity other = Robolectric.buildActivity(QDFileDisplayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDFileDisplayActivity.class).putExtra("filePath", archive.getPath())).setup().get();
        // A zip finishes the reader at once and starts the open-with page, which shows the file
        // name.
        assertTrue(other.isFinishing());
        Intent third = shadowOf(other).getNextStartedActivity();
        assertEquals(QDFileDisplayThirdActivity.class.getName(), third.getComponent().getClassName());
        QDFileDisplayThirdActivity page = Robolectric.buildActivity(QDFileDisplayThirdActivity.class, third).setup().get();
        assertEquals("logs.zip", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
    }

    // Music: a track opened from the file page keeps its clock with the player, starts over from the
    // start at its end, and play still answers after the screen was left and came back.
    @Test
    public void musicClockFollowsTheTrack() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        Files.write(song.toPath(), "audio".getBytes());
        // the stand-in player keeps its position through stop(), where a real one starts a re-prepared
        // track at 0
        ShadowMediaPlayer.MediaInfo track = new ShadowMediaPlayer.MediaInfo(5000, 0);
        // A 5000 ms track with no preparation delay. The event at 5000 ms puts the position back
        // to 0 when the track ends.
        track.scheduleEventAtOffset(5000, (player, shadow) -> shadow.setCurrentPosition(0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), track);
        QDFileDisplayThirdActivity page = Robolectric.buildActivity(QDFileDisplayThirdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDFileDisplayThirdActivity.class).putExtra("filePath", song.getPath())).setup().get();
        // The open button on the open-with page starts the music player for the track.
        page.findViewById(R.id.btn_open).performClick();
        // not made visible: there every redraw moves the looper clock a frame, so a playing screen
        // never lets the looper go idle
        ActivityController<QDPlayMusicActivity> controller = Robolectric.buildActivity(QDPlayMusicActivity.class,
                shadowOf(page).getNextStartedActivity()).create().start().resume();
        QDPlayMusicActivity activity = controller.get();
        TextView time = activity.findViewById(R.id.tv_time);
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        // After one second the clock reads "00:01".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", time.getText().toString());

        // Another 4010 ms brings the total to 5010, just past the 5000 ms end. The bar and the
        // clock must then be back at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4010));
        assertEquals(0, bar.getProgress());
        assertEquals("00:00", time.getText().toString());

        // Pausing and resuming the screen, then toggling play twice, must leave a running clock,
        // so one more second reads "00:01".
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View play = activity.findViewById(R.id.iv_play);
        play.performClick(); // pause
        play.performClick(); // play
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", time.getText().toString());
    }
}
