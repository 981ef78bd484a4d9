// Stand-in for the X5 web view SDK over android.webkit.WebView (see WebView).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
