package com.elbenor.wc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDLoginCallBack;
import com.longchat.base.model.QDSystemOption;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.LaunchStateManager;

/** Logs a seed user in on the server stand-in, as the splash and login screens do, before a screen starts. */
public class TestLogin {

    public static void login(String account, String password) {
        QDClient.getInstance().init(RuntimeEnvironment.getApplication());
        // a password login to this machine's server, as from the login screen (not a fingerprint one
        // left by an earlier test)
        QDSystemOption option = new QDSystemOption();
        option.setServer("localhost");
        QDClient.getInstance().setOption(option);
        QDClient.getInstance().login(account, password, new QDLoginCallBack() {
            public void onLoginSuccess() {
            }

            public void onLoginFailed(int code, String msg) {
                throw new AssertionError("login failed: " + msg);
            }

            public void onLostConnect() {
            }

            public void onProcess(String process) {
            }

            public void onComplete() {
            }
        });
        idle();
        // the splash has run: screens opened now do not hand over to it
        LaunchStateManager.getInstance().setState(1);
    }

    /** A new process: the SDK starts again, offline, over the kept server state, database and saved login. */
    public static void relaunch() {
        QDClient.getInstance().init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            public Context getApplicationContext() {
                return this;
            }
        });
    }

    /** Runs the replies waiting on the main thread; the clock moves past the double-tap guard. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
