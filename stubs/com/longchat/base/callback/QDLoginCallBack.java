// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

public interface QDLoginCallBack {
    void onLoginSuccess();
    void onLoginFailed(int code, String msg);
    void onLostConnect();
    void onProcess(String process);
    void onComplete();
}
