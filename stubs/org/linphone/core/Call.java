// Stand-in for the SIP calling SDK: one call, moved through its states by the core.
package org.linphone.core;

public class Call {
    public enum State {
        OutgoingInit, OutgoingProgress, Connected, StreamsRunning, End, Released
    }

    final Core core;
    State state;

    Call(Core core) {
        this.core = core;
    }

    public void terminate() {
        core.endCall(this);
    }
}
