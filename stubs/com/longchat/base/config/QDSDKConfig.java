// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.longchat.base.database.QDDatabase;

// The app's switches, kept in SharedPreferences.
public class QDSDKConfig {
    private static final QDSDKConfig INSTANCE = new QDSDKConfig();

    public static QDSDKConfig getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return QDDatabase.getContext().getSharedPreferences("qd_sdk_config", Context.MODE_PRIVATE);
    }

    private void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean isHaveSound() {
        return prefs().getBoolean("sound", true);
    }

    public void setConfigSound(boolean sound) {
        put("sound", sound);
    }

    public boolean isHaveVibrate() {
        return prefs().getBoolean("vibrate", true);
    }

    public void setConfigVibrate(boolean vibrate) {
        put("vibrate", vibrate);
    }

    public boolean isHaveMute() {
        return prefs().getBoolean("mute", false);
    }

    public void setConfigMute(boolean mute) {
        put("mute", mute);
    }

    // Earpiece (hook) mode for voice playback and calls.
    public boolean isHaveHook() {
        return prefs().getBoolean("hook", false);
    }

    public void setConfigHook(boolean hook) {
        put("hook", hook);
    }

    public boolean getConfigFingerprint() {
        return prefs().getBoolean("fingerprint", false);
    }

    public void setConfigFingerprint(boolean fingerprint) {
        put("fingerprint", fingerprint);
    }

    // Application sessions shown merged into one entry of the session list.
    public boolean isAppMerge() {
        return prefs().getBoolean("app_merge", false);
    }

    public void setAppMerge(boolean appMerge) {
        put("app_merge", appMerge);
    }

    // Set when a task has been dealt with.
    public void setConfigNewDealMsg(boolean newDealMsg) {
        put("new_deal_msg", newDealMsg);
    }

    public String getWorkId() {
        return prefs().getString("work_id", "");
    }

    public void setWorkId(String workId) {
        prefs().edit().putString("work_id", workId).apply();
    }

    public float getMsgTextSize() {
        return prefs().getFloat("msg_text_size", 16f);
    }

    public void setMsgTextSize(float size) {
        prefs().edit().putFloat("msg_text_size", size).apply();
    }

    // 0 default typeface, 1 and 2 the bundled fonts.
    public int getConfigTypeface() {
        return prefs().getInt("typeface", 0);
    }

    // Index into the chat text colours (0..4).
    public int getConfigTextColor() {
        return prefs().getInt("text_color", 0);
    }
}
