// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.Toast;

import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.model.QDLoginInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class QDUtil {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void deleteGroupSessionAndMessage(String groupId) {
        QDSessionDao.getInstance().deleteSessionById(groupId);
        QDMessageDao.getInstance().deleteMessageByGroupId(groupId);
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    public static String getOwnOrgId() {
        return QDLoginInfo.getInstance().getOrgId();
    }

    // Payloads (collections, tips) travel as Base64 of their UTF-8 text.
    public static String encoderString(String str) {
        return str == null ? "" : Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeString(String str) {
        if (str == null) {
            return "";
        }
        return new String(Base64.decode(str, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
