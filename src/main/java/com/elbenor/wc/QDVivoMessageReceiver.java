/*
 * Handles Vivo push callbacks. It passes the registration id on to the app as a broadcast, and
 * shows each pass-through message as a long toast and logs it at debug level.
 */
package com.elbenor.wc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.longchat.base.util.QDLog;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class QDVivoMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regId) {
        QDLog.e("QDVivoMessageReceiver", "the regId is: " + regId);
        // The registration id is rebroadcast on the com.elbenor.wc.vivotoken action under
        // "vivoToken".
        Intent i = new Intent("com.elbenor.wc.vivotoken");
        // Setting the package limits delivery to receivers within this app's own package.
        i.setPackage(context.getPackageName());
        i.putExtra("vivoToken", regId);
        context.sendBroadcast(i);
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage  message) {
        super.onTransmissionMessage(context, message);
        Toast.makeText(context, " 收到透传通知： " + message.getMessage(), Toast.LENGTH_LONG).show();
        Log.d("QDVivoMessageReceiver", " onTransmissionMessage= " + message.getMessage());
    }
}
