// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.model;

public class QDSystemOption {
    private String server;
    private String domain;
    private String pushId;
    private int port;
    private int loginFlag;
    private int pushType;
    private boolean entry;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setLoginFlag(int loginFlag) {
        this.loginFlag = loginFlag;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setEntry(boolean entry) {
        this.entry = entry;
    }
}
