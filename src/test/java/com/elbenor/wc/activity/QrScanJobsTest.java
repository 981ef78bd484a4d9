/*
 * Robolectric checks of the QR card, scan and scan-result screens, signed in as bob with the
 * camera permission granted. A card's QR image is saved as a PNG and fed to the scan screen as an
 * album pick. The pick goes through the static CameraHelper.selectedPhotos list and a faked picker
 * result, and the screen's decision is read from the next activity it starts or from its result.
 * Saving and sharing a card draw the measured user-info view to a file under AppPaths.imageDir.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.entity.Photo;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.database.QDGroupDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.CameraHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanJobsTest {

    @Before
    public void login() {
        TestLogin.login("bob", "bob123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The picked photo is handed over through this static list, so it is emptied before each
        // test to keep earlier picks from being scanned.
        CameraHelper.selectedPhotos.clear();
    }

    /** Saves the card's QR image as a photo, as a screenshot of it would be. */
    static String savedCard(QDQrcodeActivity card) throws Exception {
        // Reads the bitmap the card screen put into its QR image view.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 stores the pixels without loss, so the saved code decodes as
            // drawn.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Scans a picked album image on the scan screen and returns the screen. */
    static QDScanActivity scanImage(String path, Intent start) {
        QDScanActivity scan = Robolectric.buildActivity(QDScanActivity.class,
                start.setClass(RuntimeEnvironment.getApplication(), QDScanActivity.class)).setup().get();
        // The title bar's right button starts the album picker for a result; that started intent
        // is replayed below.
        scan.findViewById(R.id.tv_title_right).performClick();
        Photo photo = new Photo();
        photo.setPath(path);
        CameraHelper.selectedPhotos.add(photo);
        // Answers the picker's own intent with RESULT_OK and an empty intent, because the photo
        // itself travels through CameraHelper.selectedPhotos.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        return scan;
    }

    // A group's QR card, scanned from the album, leads to the request to join that group.
    @Test
    public void groupCardScanLeadsToTheJoinRequest() throws Exception {
        QDGroup group = QDGroupDao.getInstance().getGroupById("g2");
        QDQrcodeActivity card = Robolectric.buildActivity(QDQrcodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDQrcodeActivity.class).putExtra("group", group)).setup().get();
        // No isBack extra is set, so a recognised code leads on to another screen instead of being
        // returned.
        QDScanActivity scan = scanImage(savedCard(card), new Intent());
        Intent join = shadowOf(scan).getNextStartedActivity();
        assertEquals(QDAddContactActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("g2", join.getStringExtra("userId"));
        assertEquals(1, join.getIntExtra("mode", 0));
        // The scan screen closes once it has forwarded to the join request.
        assertTrue(scan.isFinishing());
    }

    // The frame's own album button opens the one-image picker, as the title bar's does.
    @Test
    public void framesAlbumButtonOpensThePicker() {
        QDScanActivity scan = Robolectric.buildActivity(QDScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDScanActivity.class)).setup().get();
        scan.findViewById(R.id.zxing_select_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(QDPhotosActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Pins the request code and the one-image limit, so both album buttons must start the same
        // pick.
        assertEquals(103, pick.requestCode);
        assertEquals(1, pick.intent.getIntExtra("limit", 0));
    }

    // An image without a code is not recognised; a page that asked for a scan gets nothing back.
    @Test
    public void imageWithoutCodeIsNotRecognised() throws Exception {
        File blank = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(blank)) {
            // A new 100 by 100 bitmap has no code in it, so the scan must fail.
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        QDScanActivity scan = scanImage(blank.getPath(), new Intent().putExtra("isBack", true));
        assertEquals(scan.getString(R.string.zxing_qr_can_not_recognized), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        // With isBack set, a failed scan closes the screen with RESULT_CANCELED instead of
        // returning text.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }

    // My card saved to the phone: the toast, and the picture on disk.
    @Test
    public void myCardIsSavedToThePhone() {
        QDQrcodeActivity card = Robolectric.buildActivity(QDQrcodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDQrcodeActivity.class)).setup().visible().get();
        View info = card.findViewById(R.id.cl_user_info);
        // Measuring the info block at exactly 600 by 800 gives it a size to draw from before the
        // save renders it.
        info.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Share option 0 saves to the phone; the next test uses option 1, which sends the card on.
        card.onShareOptionSelected(0);
        assertEquals(card.getString(R.string.bitmap_save_success), ShadowToast.getTextOfLatestToast());
        // The expected file name joins the user id and name with an underscore, here "u2_Bob
        // Marsh.png".
        assertTrue(new File(unnamed.AppPaths.imageDir + "u2_Bob Marsh.png").length() > 0);
    }

    // A group's card shared after my own was saved: the group's card is drawn and sent, not my saved one.
    @Test
    public void groupCardSharedIsNotMyOwnCard() {
        QDQrcodeActivity mine = Robolectric.buildActivity(QDQrcodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDQrcodeActivity.class)).setup().visible().get();
        mine.findViewById(R.id.cl_user_info).measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Saving bob's own card first puts his picture on disk, so a share that wrongly reused it
        // would be caught.
        mine.onShareOptionSelected(0);
        QDQrcodeActivity card = Robolectric.buildActivity(QDQrcodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDQrcodeActivity.class)
                        .putExtra("group", QDGroupDao.getInstance().getGroupById("g2"))).setup().visible().get();
        card.findViewById(R.id.cl_user_info).measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        card.onShareOptionSelected(1);
        // Sharing starts a screen carrying the picture's path as "filePath".
        String shared = shadowOf(card).getNextStartedActivity().getStringExtra("filePath");
        assertNotEquals(unnamed.AppPaths.imageDir + "u2_Bob Marsh.png", shared);
        assertTrue(new File(shared).length() > 0);
    }

    // Scan result text: copying puts it on the clipboard; a link offers a visit.
    @Test
    public void scanResultCopiesTheText() {
        QDScanResultActivity activity = Robolectric.buildActivity(QDScanResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDScanResultActivity.class).putExtra("info", "WIFI:S:office;;")).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_visit).getVisibility());
        activity.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WIFI:S:office;;", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // This toast is a literal string, not a string resource, so the check compares it as
        // written.
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());

        QDScanResultActivity link = Robolectric.buildActivity(QDScanResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDScanResultActivity.class).putExtra("info", "https://elbenor.test/a")).setup().get();
        // An https address makes the visit button visible.
        assertEquals(View.VISIBLE, link.findViewById(R.id.btn_visit).getVisibility());
    }
}
