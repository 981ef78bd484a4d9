// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

// The session list changed.
public interface QDSessionCallBack {
    void onRefresh();
}
