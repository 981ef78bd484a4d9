package com.elbenor.wc.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.elbenor.wc.R;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.config.QDSDKConfig;

/**
 * The notification of a new message while the app is in the background. One notification per
 * chat: a newer message of the same chat replaces it. Tapping it opens that chat. Sound and
 * vibration follow the user's settings; with do-not-disturb on, none is shown.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "message";

    /** A message of a one-to-one chat (ctype 0). */
    public static void showTextNotification(Context context, QDMessage message) {
        Intent intent = new Intent().setClassName(context, "com.elbenor.wc.activity.QDPersonChatActivity");
        intent.putExtra("chatId", message.getSenderAccount());
        intent.putExtra("chatName", message.getSenderName());
        notify(context, message.getSenderAccount(), message.getSenderName(), message.getSubject(), intent);
    }

    /** A message of a group chat (ctype 1): the group is the title, the sender leads the text. */
    public static void showMediaNotification(Context context, QDMessage message) {
        Intent intent = new Intent().setClassName(context, "com.elbenor.wc.activity.QDGroupChatActivity");
        intent.putExtra("chatId", message.getGroupId());
        intent.putExtra("chatName", message.getGroupName());
        notify(context, message.getGroupId(), message.getGroupName(),
                message.getSenderName() + ": " + message.getSubject(), intent);
    }

    private static void notify(Context context, String chatId, String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || QDSDKConfig.getInstance().isHaveMute()) {
            return;
        }
        boolean sound = QDSDKConfig.getInstance().isHaveSound();
        boolean vibrate = QDSDKConfig.getInstance().isHaveVibrate();
        // From Android 8 the channel, fixed once made, sounds and vibrates: one channel per setting.
        String channelId = CHANNEL_ID + (sound ? "_sound" : "") + (vibrate ? "_vibrate" : "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.qd_new_message), NotificationManager.IMPORTANCE_HIGH);
            if (!sound) {
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            manager.createNotificationChannel(channel);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        int id = chatId == null ? 0 : chatId.hashCode();
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.qd_new_message) : title)
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(context, id, intent, flags))
                .build();
        manager.notify(id, notification);
    }
}
