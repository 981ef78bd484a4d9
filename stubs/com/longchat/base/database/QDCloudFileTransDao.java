// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;

import com.longchat.base.bean.QDCloudFileTrans;

import java.util.List;

// Cloud-disk uploads and downloads in progress, by the file's md5.
public class QDCloudFileTransDao {
    private static final QDCloudFileTransDao INSTANCE = new QDCloudFileTransDao();

    public static QDCloudFileTransDao getInstance() {
        return INSTANCE;
    }

    public QDCloudFileTrans getTransById(String md5) {
        return QDDatabase.one(QDCloudFileTrans.class, "SELECT data FROM cloud_trans WHERE md5 = ?", md5);
    }

    public void insertTrans(QDCloudFileTrans trans) {
        ContentValues values = new ContentValues();
        values.put("md5", trans.getMd5());
        values.put("direction", trans.getDirection());
        QDDatabase.put("cloud_trans", values, trans);
    }

    // Direction 0 lists downloads, 1 uploads, newest first.
    public List<QDCloudFileTrans> getTransList(int direction) {
        return QDDatabase.list(QDCloudFileTrans.class,
                "SELECT data FROM cloud_trans WHERE direction = ? ORDER BY rowid DESC", String.valueOf(direction));
    }

    public void deleteTransByDirection(int direction) {
        QDDatabase.db().delete("cloud_trans", "direction = ?", new String[]{String.valueOf(direction)});
    }

    public void deleteTransByMd5(String md5) {
        QDDatabase.db().delete("cloud_trans", "md5 = ?", new String[]{md5});
    }
}
