/*
 * Runs on the UI thread after a failed send and continues the chain with the same kind of message,
 * passing an empty path so file sends reuse fileBody.
 */
package com.elbenor.wc.activity;

public class SendErrorRunnable implements Runnable {
    public final SendResultCallback callback;

    public SendErrorRunnable(SendResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback.isFileMessage) {  //发送文件信息
            this.callback.activity.sendFileMessage("");
        } else {  //发送文本  消息
            this.callback.activity.sendTextMessages();
        }
    }
}
