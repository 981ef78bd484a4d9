/*
 * Walks the app's start: splash routing when logged out, login with a good, wrong or empty
 * password, and the main screen's four tabs. Each login test goes through submit(), which clears
 * the saved login, builds the splash, follows the intent it starts into the login screen, fills
 * both fields, moves the clock past the button's double-tap guard, clicks and drains the looper.
 * Tests then look at the next started activity or the latest toast to tell whether login went
 * through.
 */
package com.elbenor.wc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.elbenor.wc.activity.QDLoginActivity;
import com.elbenor.wc.activity.QDMainActivity;
import com.elbenor.wc.activity.QDSplashActivity;
import com.elbenor.wc.fragment.QDContactFragment;
import com.elbenor.wc.fragment.QDMineFragment;
import com.elbenor.wc.fragment.QDMsgFragment;
import com.elbenor.wc.fragment.QDWorkTestFragment;
import com.longchat.base.model.QDLoginInfo;

import java.time.Duration;

import unnamed.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, login (seed user, wrong password, empty field) and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToLogin() {
        // Without clearing the saved login, the splash could route straight to main.
        QDLoginInfo.getInstance().setLogin(false);
        QDSplashActivity splash = Robolectric.buildActivity(QDSplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(QDLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void seedUserReachesMainWithFourTabs() {
        QDLoginActivity login = submit("alice", "alice123");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(QDMainActivity.class.getName(), next.getComponent().getClassName());
        // Main is built from login's own intent so it gets whatever extras login passes.
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, next).setup().get();
        Class<?>[] tabs = {QDMsgFragment.class, QDContactFragment.class, QDWorkTestFragment.class, QDMineFragment.class};
        // tabs must stay in the same order as main.tabTexts, since index i is used for both.
        for (int i = 0; i < tabs.length; i++) {
            main.tabTexts[i].performClick();
            // The idle lets the fragment transaction commit before the lookup; without it
            // findFragmentByTag could return null.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("tab" + i);
            assertEquals(tabs[i], fragment.getClass());
        }
    }

    @Test
    public void freshInstallLogsInToThisMachine() {
        submit("alice", "alice123");
        // After a fresh-install login the web file server URL must point at this machine.
        assertTrue(AppUtil.getWebFileServerUrl().startsWith("http://localhost:"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        QDLoginActivity login = submit("alice", "wrong");
        assertNull(shadowOf(login).getNextStartedActivity());
        // Exactly one toast: a second one would mean the refusal is reported twice.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void emptyPasswordIsRefused() {
        QDLoginActivity login = submit("alice", "");
        assertNull(shadowOf(login).getNextStartedActivity());
        // Compared with the string resource, so the test holds in any locale.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_password_empty),
                ShadowToast.getTextOfLatestToast());
    }

    /** Opens the login screen through the splash, fills it in and taps login. */
    private QDLoginActivity submit(String account, String password) {
        QDLoginInfo.getInstance().setLogin(false);
        QDSplashActivity splash = Robolectric.buildActivity(QDSplashActivity.class).setup().get();
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        QDLoginActivity login = Robolectric.buildActivity(QDLoginActivity.class, toLogin).setup().get();
        // The fields are set through the activity's public views, not through typing events.
        login.accountEdit.setText(account);
        login.passwordEdit.setText(password);
        // past the double-tap guard of the login button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }
}
