// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.bean;

public class QDRelation {
    private String companyId;
    private String deptId;
    private String childId;
    private String childName;
    private String childIcon;
    private String childDeptInfo;
    private String childSecLevelInfo;
    private int type;
    private int childCount;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChildIcon() {
        return childIcon;
    }

    public void setChildIcon(String childIcon) {
        this.childIcon = childIcon;
    }

    public String getChildDeptInfo() {
        return childDeptInfo;
    }

    public void setChildDeptInfo(String childDeptInfo) {
        this.childDeptInfo = childDeptInfo;
    }

    public String getChildSecLevelInfo() {
        return childSecLevelInfo;
    }

    public void setChildSecLevelInfo(String childSecLevelInfo) {
        this.childSecLevelInfo = childSecLevelInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
