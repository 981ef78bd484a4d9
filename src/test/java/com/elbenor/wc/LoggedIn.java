package com.elbenor.wc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDLoginCallBack;
import com.longchat.base.model.QDSystemOption;

import unnamed.LaunchStateManager;

/** Logs a seed user in as the login screen does, so screens pass the launch and online checks. */
public final class LoggedIn {

    public static void as(String account, String password) {
        QDSystemOption option = new QDSystemOption();
        option.setServer("localhost");
        QDClient.getInstance().setOption(option);
        QDClient.getInstance().login(account, password, new QDLoginCallBack() {
            public void onLoginSuccess() {
            }

            public void onLoginFailed(int code, String msg) {
                throw new AssertionError(msg);
            }

            public void onLostConnect() {
            }

            public void onProcess(String process) {
            }

            public void onComplete() {
            }
        });
        // A second on, so the first tap is not taken for a double tap at boot time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LaunchStateManager.getInstance().setState(1);
    }
}
