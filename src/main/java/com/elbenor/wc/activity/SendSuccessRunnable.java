/*
 * Runs on the UI thread after a successful send and asks the activity for the next text or file
 * message, passing an empty path so files reuse the uploaded body.
 */
package com.elbenor.wc.activity;

public class SendSuccessRunnable implements Runnable {
    public final SendResultCallback callback;

    public SendSuccessRunnable(SendResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback.isFileMessage) {
            //发送遍历文件的消息
            this.callback.activity.sendFileMessage("");
        } else {
            //发送遍历文本的消息
            this.callback.activity.sendTextMessages();
        }
    }
}
