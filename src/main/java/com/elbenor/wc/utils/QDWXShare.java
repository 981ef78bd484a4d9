/*
 * Builds a plain-text ACTION_SEND intent aimed at WeChat's share screen for a chat or for Moments,
 * and starts it from the application context. Both the installed check and the start depend on
 * appContext, which init sets. Api reads it as a static field, so every instance shares it, and
 * getInstance creates the single instance lazily.
 */
package com.elbenor.wc.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.longchat.base.model.QDAccHistoryModel;

/**
 * Shares to WeChat through its share screens, where WeChat is installed. The application calls
 * init at start; before that WeChat counts as not installed.
 */
public class QDWXShare {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String SHARE_TO_CHAT = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String SHARE_TO_MOMENTS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private static QDWXShare instance;
    private static Context appContext;
    private final Api api = new Api();

    public static void init(Context context) {
        // The application context is kept so that it outlives any activity that calls init.
        appContext = context.getApplicationContext();
    }

    public static synchronized QDWXShare getInstance() {
        if (instance == null) {
            instance = new QDWXShare();
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }

    /** Shares the page's title and link to a chat (toChat) or to Moments. */
    public void shareWebPage(String url, QDAccHistoryModel content, boolean toChat) {
        if (!api.isWXAppInstalled()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        // The text is the title, a line break, then the url: title T and url U give "T\nU".
        intent.putExtra(Intent.EXTRA_TEXT, content.getTitle() + "\n" + url);
        intent.setClassName(WECHAT_PACKAGE, toChat ? SHARE_TO_CHAT : SHARE_TO_MOMENTS);
        // Needed because the start comes from the application context rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the named share screen does not resolve, the class is dropped and the intent is
        // limited to WeChat's package only, so the system chooses among WeChat's matching screens.
        if (intent.resolveActivity(appContext.getPackageManager()) == null) {
            intent.setComponent(null);
            intent.setPackage(WECHAT_PACKAGE);
        }
        try {
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // WeChat has no share screen for text
        }
    }

    public static class Api {
        /**
         * Asks the package manager for WeChat's package; before init it always answers false.
         */
        public boolean isWXAppInstalled() {
            if (appContext == null) {
                return false;
            }
            try {
                appContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
