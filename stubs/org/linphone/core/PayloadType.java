// Stand-in for the SIP calling SDK: one codec the core offers.
package org.linphone.core;

public class PayloadType {
    private final String mimeType;
    private boolean enabled = true;

    PayloadType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean enabled() {
        return enabled;
    }

    public void enable(boolean enable) {
        enabled = enable;
    }
}
