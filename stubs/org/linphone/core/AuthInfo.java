// Stand-in for the SIP calling SDK: the credentials of one account.
package org.linphone.core;

public class AuthInfo {
    String username;
    String password;
    String ha1;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHa1(String ha1) {
        this.ha1 = ha1;
    }

    // The stand-in server checks no digest algorithm.
    public void setAlgorithm(String algorithm) {
    }
}
