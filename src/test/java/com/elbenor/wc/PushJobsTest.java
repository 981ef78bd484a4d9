/*
 * Drives the app's push handling by broadcasting the intents the Xiaomi and vivo push clients
 * would deliver, then checks what the app rebroadcasts, starts or toasts. push() sends each intent
 * to this package only and drains the main looper so receivers have run before any assertion;
 * sent() then picks the recorded broadcasts with one action. Broadcasts stay recorded for the
 * whole test, so a later sent() call still sees earlier ones.
 */
package com.elbenor.wc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elbenor.wc.activity.QDAVActivity;
import com.elbenor.wc.activity.QDMainActivity;
import com.elbenor.wc.activity.QDSplashActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Walks every broadcast the application has sent so far, the app's own rebroadcasts included,
     * and keeps those with the given action. With no match it returns an empty list, never null.
     */
    static List<Intent> sent(String action) {
        List<Intent> out = new java.util.ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The comparison is written as action.equals(...), so a broadcast with no action is
            // skipped rather than throwing.
            if (action.equals(intent.getAction())) {
                out.add(intent);
            }
        }
        return out;
    }

    static void push(Intent intent) {
        // setPackage returns the same intent, which then reaches only receivers in this app's
        // package.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Receivers run on the main looper; without idling it their rebroadcasts and toasts would
        // not exist yet.
        ShadowLooper.idleMainLooper();
    }

    // Xiaomi: a successful register hands the token to this app only; a failed one hands nothing.
    @Test
    public void xiaomiTokenIsRebroadcastToThisAppOnly() {
        // Unlike ok below, this register command sets a resultCode, so the app must treat it as
        // failed.
        MiPushCommandMessage failed = new MiPushCommandMessage();
        failed.command = "register";
        failed.commandArguments = Arrays.asList("bad");
        failed.resultCode = 70000001L;
        push(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("key_command", failed));
        assertTrue(sent("com.elbenor.wc.xiaomitoken").isEmpty());

        MiPushCommandMessage ok = new MiPushCommandMessage();
        ok.command = "register";
        ok.commandArguments = Arrays.asList("tok-123");
        push(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("key_command", ok));
        // get(0) takes the first token broadcast; the failed register added none, so this one
        // carries tok-123.
        Intent token = sent("com.elbenor.wc.xiaomitoken").get(0);
        assertEquals("tok-123", token.getStringExtra("xiaomitoken"));
        assertEquals("com.elbenor.wc", token.getPackage());
    }

    // Xiaomi: a tapped notification that carries a call opens the call screen once main is up.
    @Test
    public void xiaomiCallTapOpensTheCallScreen() {
        TestLogin.login("alice", "alice123");
        MiPushMessage message = new MiPushMessage();
        message.extra.put("avdata", "{\"id\":\"r1\",\"target_type\":\"user\",\"users\":[]}");
        // The tap reaches the splash as an intent holding the MiPushMessage under key_message.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), QDSplashActivity.class).putExtra("key_message", message);
        QDSplashActivity splash = Robolectric.buildActivity(QDSplashActivity.class, tap).setup().get();
        // Main is built from the intent the splash started, so the avdata must travel splash to
        // main to the call screen unchanged.
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(QDAVActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("{\"id\":\"r1\",\"target_type\":\"user\",\"users\":[]}", call.getStringExtra("avdata"));
    }

    // vivo: the reg id is rebroadcast; a pass-through message is shown.
    @Test
    public void vivoRegIdIsRebroadcastAndMessagesShown() {
        push(new Intent("com.vivo.pushclient.action.RECEIVE").putExtra("regId", "vivo-9"));
        assertEquals("vivo-9", sent("com.elbenor.wc.vivotoken").get(0).getStringExtra("vivoToken"));
        push(new Intent("com.vivo.pushclient.action.RECEIVE").putExtra("message", "server restart at 22:00"));
        // The toast is the message after a fixed prefix, leading space included.
        assertEquals(" 收到透传通知： server restart at 22:00", ShadowToast.getTextOfLatestToast());
    }
}
