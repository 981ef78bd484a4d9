// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The client's one local database, and the application context the SDK keeps.
 * QDClient.init(Context) calls QDDatabase.init(context) first; QDLoginInfo and QDSDKConfig
 * read their SharedPreferences through getContext().
 */
public class QDDatabase extends SQLiteOpenHelper {
    private static Context appContext;
    private static QDDatabase instance;

    private QDDatabase(Context context) {
        super(context, "qd_client.db", null, 1);
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null) {
            instance = new QDDatabase(appContext);
        }
    }

    public static Context getContext() {
        return appContext;
    }

    static SQLiteDatabase db() {
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
