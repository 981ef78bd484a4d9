// Stand-in for the SIP calling SDK: builds an account from user, password and domain.
package org.linphone.core;

public class AccountCreator {
    private final Core core;
    private String username;
    private String password;
    private String domain;

    AccountCreator(Core core) {
        this.core = core;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    // The stand-in server takes any transport.
    public void setTransport(TransportType transport) {
    }

    public ProxyConfig createProxyConfig() {
        ProxyConfig config = new ProxyConfig(core);
        config.identity = new Address(username, domain);
        AuthInfo info = new AuthInfo();
        info.setUsername(username);
        info.setPassword(password);
        config.authInfo = info;
        return config;
    }
}
