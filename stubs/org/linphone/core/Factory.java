// Stand-in for the SIP calling SDK (a device and a server that cannot run here), written from the app's calls.
package org.linphone.core;

import android.content.Context;
import android.util.Log;

public class Factory {
    private static final Factory INSTANCE = new Factory();
    private String logTag = "linphone";

    public static Factory instance() {
        return INSTANCE;
    }

    // Used by the app's call service to get its core.
    public Core createCore(Context context) {
        return new Core();
    }

    public void enableLogCollection(LogCollectionState state) {
        Log.i(logTag, "log collection " + state);
    }

    public void setDebugMode(boolean enable, String tag) {
        if (enable) {
            logTag = tag;
        }
    }

    public VideoDefinition createVideoDefinitionFromName(String name) {
        return new VideoDefinition();
    }
}
