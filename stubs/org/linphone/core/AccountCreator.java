// Stand-in for the SIP calling SDK: builds an account from user, password and domain.
package org.linphone.core;

public class AccountCreator {
    private final Core core;
    private String username;
    private String password;
    private String domain;
    private TransportType transport = TransportType.Udp;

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

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    public ProxyConfig createProxyConfig() {
        ProxyConfig config = new ProxyConfig(core);
        config.identity = new Address(username, domain);
        config.transport = transport;
        AuthInfo info = new AuthInfo();
        info.setUsername(username);
        info.setPassword(password);
        config.authInfo = info;
        return config;
    }
}
