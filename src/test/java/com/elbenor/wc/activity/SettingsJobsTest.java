/*
 * Robolectric tests for the settings screens: sound and do-not-disturb switches, clearing history,
 * the update check, logout, password change, account security, fingerprint and About. The @Before
 * logs every test in as u1. open builds an activity through setup and then idles so server replies
 * land before the test reads the screen. serverConfig edits the fake server's login config and
 * logs in again, because a changed config only reaches the app through a login. Toasts and dialogs
 * are read through ShadowToast and ShadowDialog, and the server's own user record is checked for
 * the token and the password.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.view.QDWarnDialog;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.model.QDLoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * JUnit runs this before each test, so every test starts online as u1, the user whose server
     * record the logout and password tests inspect.
     */
    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    /**
     * Resolves the resource through the application, so assertions compare against the same text
     * the screens show.
     */
    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * The explicit intent names the class itself; setup runs the create, start and resume steps,
     * and idle drains queued replies before the activity is returned.
     */
    static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        TestLogin.idle();
        return activity;
    }

    /** Changes the server's login config, then logs in again so the app gets it. */
    static void serverConfig(String key, String value) {
        // The fake server's config object is changed in place and stays changed for the rest of
        // the test.
        JsonObject config = QDClient.getInstance().getServer().root().getAsJsonObject("config");
        // A null value deletes the key; the About test uses this to take away the unit name.
        if (value == null) {
            config.remove(key);
        } else {
            config.addProperty(key, value);
        }
        // Without this second login the app would keep the config it received at the first login.
        TestLogin.login("alice", "alice123");
    }

    // A switch row writes its setting at once.
    @Test
    public void soundSwitchIsSaved() {
        QDSettingActivity activity = open(QDSettingActivity.class);
        Switch sound = activity.findViewById(R.id.view_voice).findViewById(R.id.sw_form);
        // Reading the value first lets the test pass whatever the stored setting was at the start.
        boolean before = QDSDKConfig.getInstance().isHaveSound();
        sound.performClick();
        assertEquals(!before, QDSDKConfig.getInstance().isHaveSound());
    }

    // Switches in use: with do-not-disturb on, a message arriving in the background posts nothing;
    // off again, with sound off, it posts on a silent channel that vibrates.
    @Test
    public void backgroundMessageFollowsTheQuietSwitches() {
        // The controller is kept so the screen can later be paused and stopped, which moves the
        // app to the background.
        ActivityController<QDSettingActivity> settings = Robolectric.buildActivity(QDSettingActivity.class).setup();
        // Each click toggles its switch. The test relies on do-not-disturb starting off and sound
        // starting on, so these two clicks turn quiet mode on and sound off.
        settings.get().findViewById(R.id.view_disturb).findViewById(R.id.sw_form).performClick();
        settings.get().findViewById(R.id.view_voice).findViewById(R.id.sw_form).performClick();
        settings.pause().stop();
        // Main is started as if straight after login and then stopped, so the message below
        // arrives with no screen in front.
        Robolectric.buildActivity(QDMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().pause().stop();
        QDClient.getInstance().getServer().deliver("u2", "u1", "lunch?");
        TestLogin.idle();
        NotificationManager notices = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // With do-not-disturb on, nothing may be posted.
        assertEquals(0, shadowOf(notices).size());

        // A fresh settings screen: one more click turns do-not-disturb off again, while sound
        // stays off.
        settings = Robolectric.buildActivity(QDSettingActivity.class).setup();
        settings.get().findViewById(R.id.view_disturb).findViewById(R.id.sw_form).performClick();
        settings.pause().stop();
        QDClient.getInstance().getServer().deliver("u2", "u1", "still there?");
        TestLogin.idle();
        // The channel is looked up through the first posted notification's channel id; with sound
        // off it must have no sound but still vibrate.
        NotificationChannel channel = notices.getNotificationChannel(shadowOf(notices).getAllNotifications().get(0).getChannelId());
        assertNull(channel.getSound());
        assertTrue(channel.shouldVibrate());
    }

    // Clear chat history: after confirming, the conversations are gone.
    @Test
    public void clearChatHistoryEmptiesTheConversations() {
        QDClient.getInstance().getServer().deliver("u2", "u1", "lunch?");
        TestLogin.idle();
        assertFalse(QDSessionDao.getInstance().getAllSession().isEmpty());
        QDSettingActivity activity = open(QDSettingActivity.class);
        activity.findViewById(R.id.view_clear_chat_history).performClick();
        // The clear action runs only after the confirm button in the most recent dialog is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(QDSessionDao.getInstance().getAllSession().isEmpty());
        assertEquals(text(R.string.clear_success), ShadowToast.getTextOfLatestToast());
    }

    // Update check: the server's version equal to ours says latest; a newer one offers the upgrade.
    @Test
    public void updateCheckComparesTheServerVersion() {
        QDSettingActivity activity = open(QDSettingActivity.class);
        activity.findViewById(R.id.view_check_update).performClick();
        // The seeded server's version equals the app's own, so no upgrade is offered.
        assertEquals(text(R.string.latest_version), ShadowToast.getTextOfLatestToast());

        // After packver changes, the screen is opened again so it works from the config that the
        // second login brought.
        serverConfig("packver", "1.2.0");
        activity = open(QDSettingActivity.class);
        activity.findViewById(R.id.view_check_update).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QDWarnDialog);
        // The upgrade dialog's title must name the newer version.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString().contains("1.2.0"));
    }

    // Log out: the session ends on the server and the saved login is dropped.
    @Test
    public void logoutEndsTheSession() {
        QDSettingActivity activity = open(QDSettingActivity.class);
        activity.findViewById(R.id.btn_out).performClick();
        TestLogin.idle();
        // Three separate effects: the client is offline, the stored login flag is cleared, and the
        // server's u1 record no longer holds a token.
        assertFalse(QDClient.getInstance().isOnline());
        assertFalse(QDLoginInfo.getInstance().isLogin());
        assertNull(QDClient.getInstance().getServer().user("u1").get("token"));
    }

    // Log out online: once the SDK tells main the session is over, the login screen replaces the task.
    @Test
    public void logoutOpensTheLoginScreen() {
        // Main must exist before the logout so it can receive the SDK's session-over notice; the
        // login intent is then read from main, not from the settings screen.
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QDMainActivity.class).putExtra("isFromLogin", true)).setup().get();
        open(QDSettingActivity.class).findViewById(R.id.btn_out).performClick();
        TestLogin.idle();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(QDLoginActivity.class.getName(), login.getComponent().getClassName());
        // Bitwise test: the flags must include FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    // Change password: each wrong form is refused with its toast; a right one changes it and logs out.
    @Test
    public void passwordChangeChecksThenChanges() {
        QDModifyPwdActivity activity = open(QDModifyPwdActivity.class);
        // Each form is old, new and repeated password, paired by index with the toast it must
        // cause. For example, form 3 has the right old password but two different new ones, so it
        // expects pwd_not_equal; form 4 reuses the old password as the new one.
        String[][] forms = {{"", "", ""}, {"alice123", "", ""}, {"alice123", "n3w", ""},
                {"alice123", "n3w", "n3x"}, {"alice123", "alice123", "alice123"}};
        int[] toasts = {R.string.empty_old_pwd, R.string.empty_new_pwd, R.string.empty_new_pwd_again,
                R.string.pwd_not_equal, R.string.new_pwd_not_equal_old_pwd};
        for (int i = 0; i < forms.length; i++) {
            fill(activity, forms[i]);
            assertEquals(text(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // A wrong old password: the test checks only that the server still stores the old
        // password.
        fill(activity, new String[]{"wrong", "n3w", "n3w"});
        assertEquals("alice123", QDClient.getInstance().getServer().user("u1").get("password").getAsString());

        // A valid form is saved on the server, shows the success toast and leaves the client
        // offline.
        fill(activity, new String[]{"alice123", "n3w", "n3w"});
        assertEquals(text(R.string.modify_pwd_success), ShadowToast.getTextOfLatestToast());
        assertEquals("n3w", QDClient.getInstance().getServer().user("u1").get("password").getAsString());
        assertFalse(QDClient.getInstance().isOnline());
    }

    /**
     * Fills the three fields in the order old, new, repeat, clicks save, then idles so the server
     * round trip finishes before the caller asserts.
     */
    static void fill(QDModifyPwdActivity activity, String[] form) {
        ((EditText) activity.findViewById(R.id.et_old_pwd)).setText(form[0]);
        ((EditText) activity.findViewById(R.id.et_new_pwd)).setText(form[1]);
        ((EditText) activity.findViewById(R.id.et_new_pwd_again)).setText(form[2]);
        activity.findViewById(R.id.btn_save).performClick();
        TestLogin.idle();
    }

    // Account security: a server that bans password changes keeps the screen closed.
    @Test
    public void passwordRowObeysTheServerBan() {
        QDAccountSecurityActivity activity = open(QDAccountSecurityActivity.class);
        activity.findViewById(R.id.view_modify_pwd).performClick();
        assertEquals(QDModifyPwdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The config is edited directly here because cflag needs a numeric value, which
        // serverConfig's String parameter cannot set; the login that follows delivers it.
        QDClient.getInstance().getServer().root().getAsJsonObject("config").addProperty("cflag", 1);
        TestLogin.login("alice", "alice123");
        activity = open(QDAccountSecurityActivity.class);
        activity.findViewById(R.id.view_modify_pwd).performClick();
        assertEquals(text(R.string.server_ban_modify_pwd), ShadowToast.getTextOfLatestToast());
        // A null result means the ban let no screen start.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Fingerprint: a good fingerprint turns it on for good; the next start offers fingerprint login.
    @Test
    public void fingerprintOnIsStored() {
        QDSettingFingerprintActivity activity = open(QDSettingFingerprintActivity.class);
        // The switch click starts enrolment; the callback is then called with true, as a
        // successful fingerprint reading would.
        activity.fingerprintSwitch.performClick();
        activity.fingerprintCallback.onResult(true);
        // A splash opened afterwards must send the user to fingerprint login, which shows the
        // setting was stored.
        QDSplashActivity splash = open(QDSplashActivity.class);
        assertEquals(QDFingerprintLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    // Fingerprint: turning it off asks first; confirming stores it off.
    @Test
    public void fingerprintOffIsConfirmedFirst() {
        // The stored flag is set before the screen opens, so the switch starts in the on position.
        QDSDKConfig.getInstance().setConfigFingerprint(true);
        QDSettingFingerprintActivity activity = open(QDSettingFingerprintActivity.class);
        activity.fingerprintSwitch.performClick();
        // Still true after the click: turning it off is stored only once the dialog is confirmed.
        assertTrue(QDSDKConfig.getInstance().getConfigFingerprint());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertFalse(QDSDKConfig.getInstance().getConfigFingerprint());
    }

    // Art and text: the fingerprint login screen's retry icon has its image; About's feedback row says so.
    @Test
    public void fingerprintIconAndFeedbackRowShow() {
        assertNotNull(open(QDFingerprintLoginActivity.class).iv_fingerprint.getDrawable());
        QDAboutActivity about = open(QDAboutActivity.class);
        assertEquals(text(R.string.about_feedback), ((TextView) about.findViewById(R.id.tv_title3)).getText().toString());
    }

    // About: the authorised unit from the login config, or "unauthorised" without one; the
    // feedback page dials the configured hotline.
    @Test
    public void aboutShowsTheUnitAndFeedbackDials() {
        QDAboutActivity about = open(QDAboutActivity.class);
        // The authorized_unit format string is filled with the unit name that the seeded login
        // config holds.
        assertEquals(about.getString(R.string.authorized_unit, "Elbenor Works"),
                ((TextView) about.findViewById(R.id.tv_authorized)).getText().toString());
        about.findViewById(R.id.tv_title3).performClick();
        // About's started intent is fed to the builder, so the feedback screen starts with
        // whatever extras About gave it.
        QDFeedbackActivity feedback = Robolectric.buildActivity(QDFeedbackActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        feedback.findViewById(R.id.tv_hotline).performClick();
        Intent dial = shadowOf(feedback).getNextStartedActivity();
        // The hotline click must start a dial intent with the configured number as a tel: URI, not
        // place a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        // With scname removed, the same format string is filled with str_unauthorized.
        serverConfig("scname", null);
        about = open(QDAboutActivity.class);
        assertEquals(about.getString(R.string.authorized_unit, about.getString(R.string.str_unauthorized)),
                ((TextView) about.findViewById(R.id.tv_authorized)).getText().toString());
    }
}
