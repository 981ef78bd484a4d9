// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

public interface QDResultCallBack<T> {
    void onSuccess(T result);
    void onError(String errMsg);
}
