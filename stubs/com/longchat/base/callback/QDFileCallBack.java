// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

public interface QDFileCallBack<T> {
    void onUploadSuccess(T result);
    void onUploadFailed(String errMsg);
    void onUploading(String id, int progress);
}
