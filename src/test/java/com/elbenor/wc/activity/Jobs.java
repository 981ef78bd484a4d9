/*
 * Shared helpers for the job tests: they build intents, start activities with Robolectric, tap
 * views and list rows, and read what the app showed or started. The helpers that act (start,
 * click, clickRow, pullDown, pick) each call TestLogin.idle() before they return, so the caller's
 * next assert runs after that action has been handled.
 */
package com.elbenor.wc.activity;

import static com.elbenor.wc.TestLogin.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.longchat.base.QDClient;
import com.longchat.base.server.QDServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** What the job tests share: starting a screen as its caller does, and tapping what a person taps. */
class Jobs {

    /**
     * An explicit intent against the application context, with no extras.
     */
    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * The extras a chat screen is opened with: the chat id, a display name and an empty avatar.
     */
    static Intent chat(Class<?> type, String id, String name) {
        return intent(type).putExtra("chatId", id).putExtra("chatName", name).putExtra("chatAvatar", "");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible, so its
        // views exist when this returns.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static QDServer server() {
        return QDClient.getInstance().getServer();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void clickRow(AdapterView<?> list, int position) {
        // Goes through the shadow, so the list's item click listener runs with this position as if
        // the row had been tapped.
        shadowOf(list).performItemClick(position);
        idle();
    }

    /** Drags a finger down this view and lifts it, as a pull to refresh. */
    static void pullDown(View view) {
        // All four events share one down time and event time. Only y changes: 10, 210, 410, 610
        // for down, move, move, up, at x 10.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, 10 + i * 200, 0));
        }
        idle();
    }

    /** Taps the row of the latest dialog (an action sheet) that shows this text. */
    static void pick(String text) {
        // Needs a dialog on screen. It throws if no view in the dialog shows the text, and it taps
        // the first match.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    static Intent next(Activity activity) {
        // Takes the next started intent off the queue, so a second call returns the one after it,
        // or null when there are none.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String started(Activity activity) {
        Intent next = next(activity);
        // Null when the activity started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
