package com.elbenor.wc.entity;

import java.util.List;

/**
 * A company the signed-in user belongs to, with the user's departments in it.
 */
public class QDSelfCompany {

    private String id;
    private String name;
    private List<QDSelfDept> deptList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<QDSelfDept> getDeptList() {
        return deptList;
    }

    public void setDeptList(List<QDSelfDept> deptList) {
        this.deptList = deptList;
    }
}
