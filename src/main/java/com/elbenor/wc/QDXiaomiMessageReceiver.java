/*
 * Handles callbacks from the MiPush SDK by subclassing PushMessageReceiver. Both command handlers
 * take the first command argument and, when a "register" command reports result code 0, keep it in
 * the shared xiaomiToken field. The a(Context, MiPushCommandMessage) handler also sends that token
 * as a broadcast limited to this app's own package. Before the broadcast, it logs through QDLog
 * that a token arrived.
 */
package com.elbenor.wc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.longchat.base.util.QDLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class QDXiaomiMessageReceiver extends PushMessageReceiver {
    /**
     * Holds the first argument of the latest successful "register" command. Either command handler
     * can set it, and it stays null until one of them does.
     */
    public String xiaomiToken;

    @Override
    public void a(Context context, MiPushMessage message){
        String content = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            String topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            String alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            String userAccount = message.getUserAccount();
        }
    }

    @Override
    public void b(Context context, MiPushMessage message) {
        String content = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            String topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            String alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            String userAccount = message.getUserAccount();
        }
    }

    @Override
    public void d(Context context, MiPushMessage message) {
        String content = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            String topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            String alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            String userAccount = message.getUserAccount();
        }
    }

    @Override
    public void b(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or short argument list gives null instead of throwing. For example, arguments
        // ["tok"] give cmdArg1 "tok" and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Only result code 0 stores the argument, so a failed registration leaves any earlier
            // token in place.
            if (message.getResultCode() == 0L) {
                xiaomiToken = cmdArg1;
            }
        }
    }


    @Override
    public void a(Context context, MiPushCommandMessage message) {

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Putting the literal first means a null command fails the test instead of throwing.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                xiaomiToken = cmdArg1;
                QDLog.e("111", "xiaomi token received");
                // Hand the registration token to the rest of the app.
                Intent intent = new Intent("com.elbenor.wc.xiaomitoken");
                // Restricting the intent to this app's package keeps the token from reaching
                // receivers in other apps.
                intent.setPackage(context.getPackageName());
                // The token goes out as a string extra under "xiaomitoken". Any receiver must use
                // this key and the action above.
                intent.putExtra("xiaomitoken",xiaomiToken);
                // A new broadcast is sent on every successful registration, so listeners receive
                // each fresh token.
                context.sendBroadcast(intent);
            }
        } else {
            if ("set-alias".equals(command)) {
                message.getResultCode();
            } else if ("unset-alias".equals(command)) {
                message.getResultCode();
            } else if ("subscribe-topic".equals(command)) {
                message.getResultCode();
            } else if ("unsubscibe-topic".equals(command)) {
                message.getResultCode();
            } else if ("accept-time".equals(command)) {
                message.getResultCode();
            }
        }

    }
}
