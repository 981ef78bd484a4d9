// Stand-in for the SIP calling SDK: a sip:user@domain address.
package org.linphone.core;

/**
 * Username is mutable; domain is fixed and package-visible.
 */
public class Address {
    private String username;
    final String domain;

    Address(String username, String domain) {
        this.username = username;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "sip:" + username + "@" + domain;
    }
}
