// Stand-in for the SIP calling SDK (a device and a server that cannot run here), written from the app's calls.
// It keeps the account, the calls and the microphone state, and reports registration and call states to its
// listeners on the main thread, as the real core does after the server answers. No audio flows.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Invited calls step to StreamsRunning with no callee answering, and all four states arrive
 * together after one delay. Registration succeeds when a stored credential matches the user name
 * and has any non-empty password or hash.
 */
public class Core {
    private static final long SERVER_DELAY = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CoreListenerStub> listeners = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final PayloadType[] videoPayloads = {new PayloadType("VP8"), new PayloadType("H264")};
    private ProxyConfig defaultProxyConfig;
    private boolean micEnabled = true;

    public void addListener(CoreListenerStub listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    public AccountCreator createAccountCreator(String xmlrpcUrl) {
        return new AccountCreator(this);
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void setDefaultProxyConfig(ProxyConfig config) {
        defaultProxyConfig = config;
        if (config != null) {
            if (config.authInfo != null && !authInfos.contains(config.authInfo)) {
                authInfos.add(config.authInfo);
            }
            register(config);
        }
    }

    public void addAuthInfo(AuthInfo info) {
        if (!authInfos.contains(info)) {
            authInfos.add(info);
        }
    }

    public void refreshRegisters() {
        if (defaultProxyConfig != null) {
            register(defaultProxyConfig);
        }
    }

    // An account registers when it has a user and a domain and the core holds a password (or its
    // hash) for that user; otherwise the server refuses it.
    void register(final ProxyConfig config) {
        boolean known = false;
        if (config.identity != null && !TextUtils.isEmpty(config.identity.getUsername())
                && !TextUtils.isEmpty(config.identity.domain)) {
            for (AuthInfo info : authInfos) {
                known |= config.identity.getUsername().equals(info.username)
                        && (!TextUtils.isEmpty(info.password) || !TextUtils.isEmpty(info.ha1));
            }
        }
        final boolean ok = known;
        // Reports Ok or Failed directly, whereas the real core reports Progress first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (CoreListenerStub l : new ArrayList<>(listeners)) {
                    l.onRegistrationStateChanged(Core.this, config,
                            ok ? RegistrationState.Ok : RegistrationState.Failed,
                            ok ? "Registration successful" : "Unauthorized");
                }
            }
        }, SERVER_DELAY);
    }

    public Address interpretUrl(String url) {
        if (url == null) {
            return null;
        }
        String s = url.startsWith("sip:") ? url.substring(4) : url;
        int at = s.indexOf('@');
        Address own = defaultProxyConfig != null ? defaultProxyConfig.identity : null;
        String domain = at >= 0 ? s.substring(at + 1) : own != null ? own.domain : "";
        return new Address(at >= 0 ? s.substring(0, at) : s, domain);
    }

    /**
     * Returns no Call, unlike the real core's inviteAddress, and the call connects without any
     * answer from a callee.
     */
    public void inviteAddress(Address address) {
        if (address == null) {
            return;
        }
        Call call = new Call(this);
        calls.add(call);
        changeState(call, Call.State.OutgoingInit, "Starting outgoing call");
        changeState(call, Call.State.OutgoingProgress, "Outgoing call in progress");
        changeState(call, Call.State.Connected, "Connected");
        changeState(call, Call.State.StreamsRunning, "Streams running");
    }

    private void changeState(final Call call, final Call.State state, final String message) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (call.state == Call.State.Released) {
                    return;
                }
                call.state = state;
                for (CoreListenerStub l : new ArrayList<>(listeners)) {
                    l.onCallStateChanged(Core.this, call, state, message);
                }
            }
        }, state == Call.State.End || state == Call.State.Released ? 0 : SERVER_DELAY);
    }

    void endCall(Call call) {
        if (calls.remove(call)) {
            changeState(call, Call.State.End, "Call terminated");
            changeState(call, Call.State.Released, "Call released");
        }
    }

    public Call getCurrentCall() {
        return calls.size() == 1 ? calls.get(0) : null;
    }

    // Several calls at once make a conference.
    public boolean isInConference() {
        // The real core answers this from conference membership, not from how many calls are open.
        return calls.size() > 1;
    }

    public void terminateConference() {
        terminateAllCalls();
    }

    public void terminateAllCalls() {
        for (Call call : new ArrayList<>(calls)) {
            endCall(call);
        }
    }

    // Shuts the core down: its calls end.
    public void stop() {
        terminateAllCalls();
    }

    public void enableMic(boolean enable) {
        micEnabled = enable;
    }

    public boolean micEnabled() {
        return micEnabled;
    }

    // No video flows here, so the size and the windows change nothing.
    public void setPreferredVideoDefinition(VideoDefinition definition) {
    }

    public PayloadType[] getVideoPayloadTypes() {
        return videoPayloads;
    }

    public void setNativeVideoWindowId(Object window) {
    }

    public void setNativePreviewWindowId(Object window) {
    }

    /**
     * Uploads nothing; the real core sends the collected logs to its log upload server.
     */
    public void uploadLogCollection() {
        Log.i("linphone", "no log server here; logs stay in logcat");
    }
}
