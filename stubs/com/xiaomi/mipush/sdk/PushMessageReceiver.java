// Stand-in for a phone maker's push service (no push server here), written from the app's receiver:
// the broadcast receiver base whose callbacks the app overrides. A broadcast carrying a MiPushMessage under
// "key_message" reaches a(Context, MiPushMessage); one carrying a MiPushCommandMessage under "key_command"
// reaches a(Context, MiPushCommandMessage). The other callbacks are for notification events, which only the
// service raises.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra("key_message");
        if (message instanceof MiPushMessage) {
            a(context, (MiPushMessage) message);
        }
        Serializable command = intent.getSerializableExtra("key_command");
        if (command instanceof MiPushCommandMessage) {
            a(context, (MiPushCommandMessage) command);
        }
    }

    // A pass-through message arrived.
    public void a(Context context, MiPushMessage message) {
    }

    // A notification was shown.
    public void b(Context context, MiPushMessage message) {
    }

    // A notification was tapped.
    public void d(Context context, MiPushMessage message) {
    }

    // The result of a command.
    public void a(Context context, MiPushCommandMessage message) {
    }

    // The result of the "register" command.
    public void b(Context context, MiPushCommandMessage message) {
    }
}
