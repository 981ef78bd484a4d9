// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;

import com.longchat.base.bean.QDRelation;

import java.util.List;

// The organisation tree: each row is a department or member (child) under a company or department.
public class QDRelationDao {
    private static final QDRelationDao INSTANCE = new QDRelationDao();

    public static QDRelationDao getInstance() {
        return INSTANCE;
    }

    // The top level of a company: rows with no department.
    public List<QDRelation> getRelationByCompanyId(String companyId) {
        return QDDatabase.list(QDRelation.class,
                "SELECT data FROM relation WHERE company_id = ? AND dept_id = '' ORDER BY rowid", companyId);
    }

    public List<QDRelation> getRelationByDeptId(String deptId) {
        return QDDatabase.list(QDRelation.class, "SELECT data FROM relation WHERE dept_id = ? ORDER BY rowid", deptId);
    }

    public void insertRelation(QDRelation relation) {
        ContentValues values = new ContentValues();
        values.put("company_id", relation.getCompanyId() == null ? "" : relation.getCompanyId());
        values.put("dept_id", relation.getDeptId() == null ? "" : relation.getDeptId());
        values.put("child_id", relation.getChildId());
        QDDatabase.put("relation", values, relation);
    }
}
