/*
 * Tests single contact screens in isolation, with alice signed in before each test. Each screen is
 * started with the extras its usual caller would pass. Its outcome is then read from the result
 * intent, from a local DAO, from an adapter count or from the SDK config.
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
import android.widget.ListView;
import android.widget.SeekBar;

import com.elbenor.wc.TestLogin;
import com.elbenor.wc.R;
import com.longchat.base.QDClient;
import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.database.QDFriendDao;
import com.longchat.base.model.QDLabel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    @Test
    public void nicknameSavedAndReturned() {
        // as QDUserDetailActivity starts it for request 131
        QDSetNicknameActivity activity = start(QDSetNicknameActivity.class,
                intent(QDSetNicknameActivity.class).putExtra("userId", "u2").putExtra("nickname", ""));
        activity.nameInput.setText("Bobby");
        // Saving goes through the title's right text. The idle() lets the save reach QDFriendDao,
        // and the new nickname is then checked both in the result and in the friend record.
        activity.titleRightText.performClick();
        idle();
        assertEquals("Bobby", shadowOf(activity).getResultIntent().getStringExtra("nickname"));
        assertEquals("Bobby", QDFriendDao.getInstance().getFriendByAccount("u2").getNickName());
    }

    @Test
    public void selfInfoEditedAndReturned() {
        // as QDBaseActivity.startSelfInfoEditor starts it for request 127
        Intent intent = intent(QDUpdateSelfInfoActivity.class).putExtra("info", "Alice Grant")
                .putExtra("mode", "name").putExtra("title", "Name");
        QDUpdateSelfInfoActivity activity = start(QDUpdateSelfInfoActivity.class, intent);
        activity.infoInput.setText("Alice G");
        activity.titleRightText.performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Alice G", result.getStringExtra("info"));
        // The result echoes the "mode" extra alongside the new text, so the caller can tell which
        // field was edited.
        assertEquals("name", result.getStringExtra("mode"));
    }

    @Test
    public void labelAddedToTheList() {
        // Creates one label holding u2 and idles, so the list opens with exactly one row.
        QDClient.getInstance().getFriendManager().addLabel("Team", Collections.singletonList("u2"), null);
        idle();
        QDLabelListActivity activity = start(QDLabelListActivity.class, intent(QDLabelListActivity.class));
        assertEquals(1, activity.adapter.getCount());
        activity.titleRightIcon.performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        // The add screen receives the existing titles, so it can refuse duplicates.
        assertEquals("Team", add.getStringArrayListExtra("labelTitleList").get(0));
        QDLabel label = new QDLabel();
        label.setTitle("Family");
        // Returns a new label as the add screen would. The count rises to 2 with no idle() in
        // between, so the returned label is added to the adapter directly.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("label", label));
        assertEquals(2, activity.adapter.getCount());
    }

    @Test
    public void blackListEntryRemoved() {
        // Blacklists u3, so the screen opens with one row.
        QDClient.getInstance().getFriendManager().setBlack("u3", null);
        QDBlackListActivity activity = start(QDBlackListActivity.class, intent(QDBlackListActivity.class));
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        // The row views are created by the shadow so that the action inside row 0 can be clicked.
        // The idle() lets the removal finish before the count is checked.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.tv_action).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void textSizeKept() {
        QDTypefaceSettingActivity activity = start(QDTypefaceSettingActivity.class, intent(QDTypefaceSettingActivity.class));
        ((SeekBar) activity.findViewById(R.id.sb_size)).setProgress(4);
        assertEquals(22f, QDSDKConfig.getInstance().getMsgTextSize(), 0f);
        assertTrue(activity.sampleText.getTextSize() > 0);
    }
}
