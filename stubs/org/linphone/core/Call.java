// Stand-in for the SIP calling SDK: one call, moved through its states by the core.
package org.linphone.core;

public class Call {
    public enum State {
        OutgoingInit, OutgoingProgress, Connected, StreamsRunning, End, Released
    }

    final Core core;
    final Address remote;
    State state;

    Call(Core core, Address remote) {
        this.core = core;
        this.remote = remote;
    }

    public State getState() {
        return state;
    }

    public void terminate() {
        core.endCall(this);
    }
}
