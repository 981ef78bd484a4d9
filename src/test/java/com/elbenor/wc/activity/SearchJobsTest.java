/*
 * Robolectric tests for the global search screen and the to-do search screen. Each test logs in
 * through TestLogin and, where it needs a hit, first has the fake server deliver a message. It
 * then types a query, fires the keyboard's search action and calls idle so queued work finishes
 * before results are read. The global search test finds results by type and id through row, clicks
 * them and checks the intent that was started. The to-do tests read the list's row views after
 * populateItems.
 */
package com.elbenor.wc.activity;

import static com.elbenor.wc.TestLogin.idle;
import static com.elbenor.wc.activity.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.entity.QDSearchEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Area I: global search and the to-do search. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Scans the adapter from the top and returns the first index whose entity matches both the
     * type and the id. With no match it throws AssertionError, so a missing hit fails the test
     * with the type and id in the message.
     */
    private static int row(QDSearchAllActivity activity, int type, String id) {
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            QDSearchEntity entity = activity.adapter.getItem(i);
            if (entity.getType() == type && id.equals(entity.getId())) {
                return i;
            }
        }
        throw new AssertionError("no result " + type + " " + id);
    }

    @Test
    public void searchFindsPeopleGroupsAndMessages() {
        TestLogin.login("alice", "alice123");
        server().deliver("u2", "u1", "hands up for the release");
        idle();
        QDSearchAllActivity activity = start(QDSearchAllActivity.class, intent(QDSearchAllActivity.class));
        activity.searchInput.setText("hands");
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // The return value is ignored. The call only asserts that a type 2 result for g1 exists,
        // since the group search test below shows g1's name contains the query "hands".
        row(activity, 2, "g1");
        // The type 5 row for u2 comes from the delivered message, and clicking it must open the
        // one-to-one chat screen.
        clickRow(activity.resultList, row(activity, 5, "u2"));
        Intent chat = next(activity);
        assertEquals(QDPersonChatActivity.class.getName(), chat.getComponent().getClassName());
        // A second query on the same screen: the search action replaces the earlier results, so
        // the type 3 row for u2 can be looked up fresh.
        activity.searchInput.setText("bob");
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        clickRow(activity.resultList, row(activity, 3, "u2"));
        assertEquals("u2", next(activity).getStringExtra("userId"));
    }

    @Test
    public void groupSearchHitOpensTheGroup() {
        TestLogin.login("alice", "alice123");
        server().deliver("u3", "g1", "agenda for friday");
        idle();
        QDGroupSearchActivity activity = start(QDGroupSearchActivity.class,
                intent(QDGroupSearchActivity.class).putExtra("chatId", "g1").putExtra("isGroup", true));
        activity.searchInput.setText("agenda");
        // There is no search action or idle before this click, so the test relies on the group
        // search listing its hit as soon as the text changes.
        clickRow(activity.resultList, 0);
        Intent chat = next(activity);
        assertEquals("g1", chat.getStringExtra("chatId"));
        assertEquals("All hands", chat.getStringExtra("chatName"));
    }

    @Test
    public void toDoFoundAndMarkedDone() {
        TestLogin.login("bob", "bob123");
        // The index extra is passed as 0 to both to-do tests.
        QDSearchInboxActivity activity = start(QDSearchInboxActivity.class, intent(QDSearchInboxActivity.class).putExtra("index", 0));
        activity.searchInput.setText("leave");
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        // Robolectric does not lay out list rows by itself; populateItems creates the child views
        // so getChildAt(0) is not null.
        shadowOf(list).populateItems();
        click(list.getChildAt(0).findViewById(R.id.tv_member_action));
        assertEquals(string(R.string.deal_had_completed), toast());
        // The server's inbox record with gid i1 must now have status 1.
        assertEquals(1, server().findBy("inbox", "gid", "i1").get("status").getAsInt());
    }

    // A to-do row reads its title and its first body line, the label before the value.
    @Test
    public void toDoRowReadsTitleAndFirstLine() {
        TestLogin.login("bob", "bob123");
        QDSearchInboxActivity activity = start(QDSearchInboxActivity.class, intent(QDSearchInboxActivity.class).putExtra("index", 0));
        activity.searchInput.setText("expense");
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        ListView list = activity.findViewById(R.id.lv_list);
        shadowOf(list).populateItems();
        assertEquals("Expense report", ((TextView) list.getChildAt(0).findViewById(R.id.tv_member_name)).getText().toString());
        // The first body line joins its label and value with two spaces, as the expected string
        // shows.
        assertEquals("From  Dave Okafor", ((TextView) list.getChildAt(0).findViewById(R.id.tv_member_desc)).getText().toString());
    }
}
