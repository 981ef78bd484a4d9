/*
 * Creates the SIP core when the service is created and publishes the service through a static
 * field that the static accessors read. instance is set only after the core exists, so isReady
 * returning true means getCore returns a core. onDestroy clears instance before ending calls and
 * stopping the core.
 */
package com.elbenor.wc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.linphone.core.Core;
import org.linphone.core.Factory;

/**
 * Holds the SIP core for calls. Screens start it and wait for isReady before taking the core.
 */
public class LinphoneService extends Service {

    private static volatile LinphoneService instance;
    private Core core;

    public static boolean isReady() {
        return instance != null;
    }

    public static Core getCore() {
        return instance == null ? null : instance.core;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        core = Factory.instance().createCore(this);
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system restarts the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        core.terminateAllCalls();
        core.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; screens reach the core through the static accessors.
        return null;
    }
}
