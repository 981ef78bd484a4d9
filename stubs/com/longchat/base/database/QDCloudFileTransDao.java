// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;

import com.longchat.base.bean.QDCloudFileTrans;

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
        QDDatabase.put("cloud_trans", values, trans);
    }

    public void deleteTransByMd5(String md5) {
        QDDatabase.db().delete("cloud_trans", "md5 = ?", new String[]{md5});
    }
}
