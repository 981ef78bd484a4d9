// Stand-in for the SIP calling SDK: one account registered with a SIP server.
package org.linphone.core;

public class ProxyConfig {
    final Core core;
    Address identity;
    AuthInfo authInfo;

    ProxyConfig(Core core) {
        this.core = core;
    }

    public AuthInfo findAuthInfo() {
        return authInfo;
    }

    public Address getIdentityAddress() {
        return identity;
    }

    public void setIdentityAddress(Address identity) {
        this.identity = identity;
    }

    public void edit() {
    }

    // Applying the edited account registers it again.
    public void done() {
        core.register(this);
    }
}
