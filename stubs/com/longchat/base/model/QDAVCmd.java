// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.model;

public class QDAVCmd {
    private String cmdName;
    private String body;

    public String getCmdName() {
        return cmdName;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
