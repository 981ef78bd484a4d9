// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.http.QDGson;

import java.util.List;

// Custom emoji: image paths or urls, most recently used first.
public class QDEmojiDao {
    private static final QDEmojiDao INSTANCE = new QDEmojiDao();

    public static QDEmojiDao getInstance() {
        return INSTANCE;
    }

    public List<String> getAllEmoji() {
        return QDDatabase.strings("SELECT path FROM emoji ORDER BY time DESC");
    }

    public void insertEmoji(String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("time", System.currentTimeMillis());
        QDDatabase.db().insertWithOnConflict("emoji", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // An image message's picture: its local file, else its url.
    public void insertEmoji(QDMessage message) {
        String path = message.getFilePath();
        if (TextUtils.isEmpty(path) && !TextUtils.isEmpty(message.getFileInfo())) {
            path = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class).getUrl();
        }
        if (!TextUtils.isEmpty(path)) {
            insertEmoji(path);
        }
    }

    public void updateEmojiTime(List<String> paths) {
        for (String path : paths) {
            insertEmoji(path);
        }
    }

    public void deleteEmoji(List<String> paths) {
        for (String path : paths) {
            QDDatabase.db().delete("emoji", "path = ?", new String[]{path});
        }
    }
}
