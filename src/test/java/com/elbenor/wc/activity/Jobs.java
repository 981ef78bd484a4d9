package com.elbenor.wc.activity;

import static com.elbenor.wc.TestLogin.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.longchat.base.QDClient;
import com.longchat.base.server.QDServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** What the job tests share: starting a screen as its caller does, and tapping what a person taps. */
class Jobs {

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static Intent chat(Class<?> type, String id, String name) {
        return intent(type).putExtra("chatId", id).putExtra("chatName", name).putExtra("chatAvatar", "");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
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
        shadowOf(list).performItemClick(position);
        idle();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String started(Activity activity) {
        Intent next = next(activity);
        return next == null ? null : next.getComponent().getClassName();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
