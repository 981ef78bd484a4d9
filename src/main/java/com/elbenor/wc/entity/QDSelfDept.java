package com.elbenor.wc.entity;

/**
 * One of the signed-in user's departments; path is "id,name" segments joined by ';'.
 */
public class QDSelfDept {

    private String deptId;
    private String deptName;
    private String path;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
