// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.longchat.base.database.QDDatabase;
import com.longchat.base.http.QDGson;

// The logged-in user, the servers, the token and the server's config, kept in SharedPreferences by save().
public class QDLoginInfo {
    private static QDLoginInfo instance;
    private static Context loadedFrom;

    // Profile fields shown on user details when the server sent none.
    private static final String DEFAULT_FIELDS = "[{\"title\":\"Mobile\",\"field\":\"mobile\",\"edit\":1,\"view\":1},"
            + "{\"title\":\"Phone\",\"field\":\"phone\",\"edit\":1,\"view\":1},"
            + "{\"title\":\"Email\",\"field\":\"email\",\"edit\":1,\"view\":1},"
            + "{\"title\":\"Job number\",\"field\":\"job_number\",\"edit\":0,\"view\":1},"
            + "{\"title\":\"Position\",\"field\":\"position\",\"edit\":0,\"view\":1}]";

    public static synchronized QDLoginInfo getInstance() {
        // Loaded again when the SDK was initialised with another context.
        if (instance == null || loadedFrom != QDDatabase.getContext()) {
            loadedFrom = QDDatabase.getContext();
            String json = prefs().getString("info", null);
            instance = json == null ? new QDLoginInfo() : QDGson.getGson().fromJson(json, QDLoginInfo.class);
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return QDDatabase.getContext().getSharedPreferences("qd_login_info", Context.MODE_PRIVATE);
    }

    public void save() {
        prefs().edit().putString("info", QDGson.getGson().toJson(this)).apply();
    }

    private String fields;

    public String getFields() {
        return getFields(false);
    }

    // useDefault gives the built-in field list instead of the server's.
    public String getFields(boolean useDefault) {
        return useDefault || fields == null || fields.isEmpty() ? DEFAULT_FIELDS : fields;
    }

    private String account;
    private String userId;
    private String userName;
    private String userIcon;
    private String intro;
    private String email;
    private String mobile;
    private String phone;
    private String orgId;
    private String config = "{}";
    private String levelInfo;
    private String ownDeptInfo;
    private String scname;
    // A fresh install logs in to this machine until the login settings name another server.
    private String loginServer = "localhost";
    private String domain;
    private String mediaServer;
    private String webApiServer;
    private String webFileServer;
    private String token;
    private String loginToken;
    private String verifyToken;
    private String ssid;
    private int sex;
    private int loginPort;
    private long offsetTime;
    private long tokenExpireTime;
    private boolean login;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getLevelInfo() {
        return levelInfo;
    }

    public void setLevelInfo(String levelInfo) {
        this.levelInfo = levelInfo;
    }

    public String getOwnDeptInfo() {
        return ownDeptInfo;
    }

    public void setOwnDeptInfo(String ownDeptInfo) {
        this.ownDeptInfo = ownDeptInfo;
    }

    public String getScname() {
        return scname;
    }

    public void setScname(String scname) {
        this.scname = scname;
    }

    public String getLoginServer() {
        return loginServer;
    }

    public void setLoginServer(String loginServer) {
        this.loginServer = loginServer;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getMediaServer() {
        return mediaServer;
    }

    public void setMediaServer(String mediaServer) {
        this.mediaServer = mediaServer;
    }

    public String getWebApiServer() {
        return webApiServer;
    }

    public String getWebFileServer() {
        return webFileServer;
    }

    public void setWebFileServer(String webFileServer) {
        this.webFileServer = webFileServer;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getLoginPort() {
        return loginPort;
    }

    public void setLoginPort(int loginPort) {
        this.loginPort = loginPort;
    }

    public long getOffsetTime() {
        return offsetTime;
    }

    public void setOffsetTime(long offsetTime) {
        this.offsetTime = offsetTime;
    }

    public long getTokenExpireTime() {
        return tokenExpireTime;
    }

    public void setTokenExpireTime(long tokenExpireTime) {
        this.tokenExpireTime = tokenExpireTime;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
