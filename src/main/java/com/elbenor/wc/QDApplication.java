/*
 * Starts the client and the share helper when the process starts, then keeps three pieces of state
 * that screens read through getters. The push token and its provider are set by a receiver
 * listening to two broadcast actions. The entry code changes only through setEntry. A count of
 * started activities goes up in onActivityStarted and down in onActivityStopped. The receiver and
 * the lifecycle callbacks are registered in onCreate, so none of this state changes before
 * onCreate has run.
 */
package com.elbenor.wc;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.longchat.base.QDClient;
import com.elbenor.wc.utils.QDWXShare;

/**
 * The application: starts the client, keeps the push token the push receivers broadcast, how the
 * app was entered and how many of its activities are in the foreground.
 */
public class QDApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static final int PUSH_TYPE_XIAOMI = 1;
    public static final int PUSH_TYPE_VIVO = 2;

    /**
     * Stays empty until a token broadcast arrives; after one arrives it holds whatever
     * getStringExtra returned, which is null if the broadcast had no such extra.
     */
    public String pushId = "";
    public int pushType;
    /**
     * 1 launcher, 2 Xiaomi push message ("key_message"), 5 vivo push and 6 a notification of the
     * app, both carrying "avdata".
     */
    public int entry = 1;
    public int activeCount;

    /**
     * The filter admits only the Xiaomi and vivo actions, so any action that is not the Xiaomi one
     * is the vivo one and is read through the vivo extra.
     */
    public BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.elbenor.wc.xiaomitoken".equals(intent.getAction())) {
                pushId = intent.getStringExtra("xiaomitoken");
                pushType = PUSH_TYPE_XIAOMI;
            } else {
                pushId = intent.getStringExtra("vivoToken");
                pushType = PUSH_TYPE_VIVO;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        QDClient.getInstance().init(this);
        QDWXShare.init(this);
        IntentFilter filter = new IntentFilter("com.elbenor.wc.xiaomitoken");
        filter.addAction("com.elbenor.wc.vivotoken");
        registerReceiver(tokenReceiver, filter);
        registerActivityLifecycleCallbacks(this);
    }

    public String getPushId() {
        return pushId;
    }

    public int getPushType() {
        return pushType;
    }

    public int getEntry() {
        return entry;
    }

    public void setEntry(int entry) {
        this.entry = entry;
    }

    public int getActiveCount() {
        return activeCount;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Above zero while at least one activity is between onStart and onStop; each stop undoes
        // one start, so zero means none of the app's activities is started.
        activeCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
