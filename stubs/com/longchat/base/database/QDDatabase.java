// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.longchat.base.http.QDGson;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's one local database, and the application context the SDK keeps.
 * QDClient.init(Context) calls QDDatabase.init(context) first; QDLoginInfo and QDSDKConfig
 * read their SharedPreferences through getContext().
 * Each row keeps its bean as JSON in "data", next to the columns the DAOs filter and sort on.
 */
public class QDDatabase extends SQLiteOpenHelper {
    private static Context appContext;
    private static QDDatabase instance;

    private QDDatabase(Context context) {
        super(context, "qd_client.db", null, 1);
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || app != appContext) {
            appContext = app;
            instance = new QDDatabase(app);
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
        db.execSQL("CREATE TABLE message (msg_id TEXT PRIMARY KEY, chat_id TEXT, ctype INTEGER, type TEXT,"
                + " direction INTEGER, is_read INTEGER, is_at_self INTEGER, ext_data TEXT, read_time INTEGER,"
                + " create_time INTEGER, text TEXT, data TEXT)");
        db.execSQL("CREATE INDEX message_chat ON message (chat_id, create_time)");
        db.execSQL("CREATE TABLE session (id TEXT PRIMARY KEY, type INTEGER, is_top INTEGER, create_time INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE user (id TEXT PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE friend (account TEXT PRIMARY KEY, name_sp TEXT, data TEXT)");
        db.execSQL("CREATE TABLE grp (id TEXT PRIMARY KEY, name TEXT, target_id TEXT, type INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE group_member (group_id TEXT, account TEXT, role INTEGER, data TEXT,"
                + " PRIMARY KEY (group_id, account))");
        db.execSQL("CREATE TABLE apply (id TEXT, target_id TEXT, type INTEGER, is_read INTEGER, create_time INTEGER,"
                + " data TEXT, PRIMARY KEY (id, target_id))");
        db.execSQL("CREATE TABLE relation (company_id TEXT, dept_id TEXT, child_id TEXT, data TEXT,"
                + " PRIMARY KEY (company_id, dept_id, child_id))");
        db.execSQL("CREATE TABLE emoji (path TEXT PRIMARY KEY, time INTEGER)");
        db.execSQL("CREATE TABLE cloud_trans (md5 TEXT PRIMARY KEY, direction INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE conversation (id TEXT, type INTEGER, data TEXT, PRIMARY KEY (id, type))");
        db.execSQL("CREATE TABLE source_message (msg_id TEXT PRIMARY KEY, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Rows of "SELECT data FROM ..." as beans.
    static <T> List<T> list(Class<T> type, String sql, String... args) {
        List<T> list = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                list.add(QDGson.getGson().fromJson(c.getString(0), type));
            }
        } finally {
            c.close();
        }
        return list;
    }

    static <T> T one(Class<T> type, String sql, String... args) {
        List<T> list = list(type, sql, args);
        return list.isEmpty() ? null : list.get(0);
    }

    static List<String> strings(String sql, String... args) {
        List<String> list = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return list;
    }

    static int count(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    // The argument for "LIKE ? ESCAPE '\\'" that finds key anywhere, taking % and _ literally.
    static String like(String key) {
        return "%" + key.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }

    // Inserts or replaces a row whose bean goes in "data".
    static void put(String table, ContentValues values, Object bean) {
        values.put("data", QDGson.getGson().toJson(bean));
        db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
