// Stand-in for the SIP calling SDK: the core's listener, with empty defaults.
package org.linphone.core;

public abstract class CoreListenerStub {
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState cstate, String message) {
    }
}
