// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

public interface QDFileDownLoadCallBack {
    void onDownLoadSuccess(String filePath);
    void onDownLoadFailed(String errMsg);
    void onDownLoading(int progress);
}
