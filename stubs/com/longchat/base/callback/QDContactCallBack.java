// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

// The contacts (friends, applications, organisation) changed.
public interface QDContactCallBack {
    void onRefresh();
}
