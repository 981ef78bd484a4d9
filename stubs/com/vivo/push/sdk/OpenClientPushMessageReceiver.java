// Stand-in for a phone maker's push service (no push server here), written from the app's receiver:
// a broadcast with "regId" reaches onReceiveRegId, one with "message" reaches onTransmissionMessage.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra("regId");
        if (regId != null) {
            onReceiveRegId(context, regId);
        }
        String message = intent.getStringExtra("message");
        if (message != null) {
            onTransmissionMessage(context, new UnvarnishedMessage(message));
        }
    }

    public abstract void onReceiveRegId(Context context, String regId);

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }
}
