/*
 * Runs a secret one-to-one chat on top of QDChatActivity. It loads the stored secret messages for
 * chatId, marks them read, and sends text, audio and images through QDClient's secret message
 * calls. Text sends hand the message object to SecretMessageSendCallback, which changes it and
 * posts a refresh to the adapter. From onCreate until onDestroy the activity is registered with
 * QDMessageCallBackManager, which delivers new messages for this chat and read receipts that mark
 * sent messages read.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDMessageCallBack;
import com.longchat.base.callback.QDMessageCallBackManager;
import com.longchat.base.database.QDFriendDao;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDSessionDao;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDChatAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.SingleClickListener;

public class QDSecretChatActivity extends QDChatActivity implements QDMessageCallBack{

    /**
     * Looked up by chatId in onCreate and may stay null when no stored friend matches.
     */
    public QDFriend friend;

    private void initClickListeners() {
        this.sendButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String content = QDSecretChatActivity.this.inputEdit.getText().toString().trim();
                // Trimmed input that is empty sends nothing, and the field keeps its text.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                QDMessage message = QDClient.getInstance().createSecretTextMessage(QDSecretChatActivity.this.chatId, QDSecretChatActivity.this.chatName, content);
                // The same object goes to the adapter, and the send callback later changes it and
                // passes it to updateMessage.
                QDSecretChatActivity.this.sendSingleMessage(message);
                QDSecretChatActivity.this.inputEdit.setText("");
                QDSecretChatActivity.this.adapter.addMessage(message);
            }
        });
        this.funcImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QDSecretChatActivity.this.context, QDPhotosActivity.class);
                intent.putExtra("isHaveCamera", true);
                intent.putExtra("isOnlyImg", true);
                // Opens the photo picker limited to images, with a camera option, under request
                // code 103.
                startActivityForResult(intent, 103);
            }
        });
    }

    @Override
    public void sendAudioMessage(String audioPath, long duration) {
        // Audio takes msgSubjects[1]; images take mediaParams[0].
        QDMessage message = QDClient.getInstance().createSecretAudioMessage(chatId, chatName, msgSubjects[1], audioPath, duration);
        // The message is added to the adapter before uploadFileMessage, inherited from
        // QDChatActivity, starts the upload.
        adapter.addMessage(message);
        uploadFileMessage(message);
    }

    // If an unread message exists, marks the conversation read and reloads it; otherwise shows the list as given.
    public final void markMessagesRead(List<QDMessage> messages) {
        QDMessage message = null;
        // Reversing changes the caller's list, so the search starts from its last element: for [a
        // read, b unread, c unread] it picks c.
        Collections.reverse(messages);
        for (QDMessage qdMessage : messages) {
            if (qdMessage.getIsRead() == 0) {
                message = qdMessage;
                break;
            }
        }

        if (message != null) {
            // Only the message that was found is passed to setMsgRead; the DAO call then marks
            // this chat's stored secret messages read, and the unread point is reset to 0.
            QDClient.getInstance().setMsgRead(message);
            QDMessageDao.getInstance().setSecretMessageReadByAccount(this.chatId);
            QDSessionDao.getInstance().updateSessionPoint("secret_" + this.chatId, 0);
            // Reloaded from the DAO so the adapter shows the new read flags instead of the
            // reversed list.
            this.adapter.setMessages(QDMessageDao.getInstance().getSecretMessagesByAccount(this.chatId));
        } else {
            // Undoes the earlier reversal so the adapter gets the list in its original order.
            Collections.reverse(messages);
            this.adapter.setMessages(messages);
        }
    }

    @Override
    public void sendSingleMessage(QDMessage message) {
        // Each send gets its own callback bound to this message, so every result updates the right
        // entry.
        QDClient.getInstance().sendSecretMessage(message, new SecretMessageSendCallback(this, message));
    }

    @Override
    public void sendImage(String path) {
        QDMessage message = QDClient.getInstance().createSecretFileMessage(this.chatId, this.chatName, "image", this.msgSubjects[0], path);
        this.adapter.addMessage(message);
        uploadFileMessage(message);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true during the base setup.
        super.isSecret = true;
        super.onCreate(savedInstanceState);
        this.titleRightIcon.setVisibility(View.GONE);
        this.funcImage.setImageResource(R.mipmap.ic_secret_camera);
        this.titleBackText.setText("");
        this.titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_title_white_back, 0, R.drawable.ic_secret_title, 0);
        this.adapter = new QDChatAdapter(context);
        this.adapter.setSecret(true);
        this.messageList.setAdapter(adapter);
        this.friend = QDFriendDao.getInstance().getFriendByAccount(this.chatId);
        // A stored nickname replaces chatName only when it is non-empty and differs ignoring case.
        if (this.friend != null && !this.friend.getNickName().isEmpty() && !this.friend.getNickName().equalsIgnoreCase(this.chatName)) {
            this.chatName = this.friend.getNickName();
        }
        markMessagesRead(QDMessageDao.getInstance().getSecretMessagesByAccount(this.chatId));
        initClickListeners();
        // Paired with removeCallBack in onDestroy; without that the manager could keep calling
        // into a destroyed activity.
        QDMessageCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDMessageCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A chat left with no messages gets its session subject cleared.
        if (adapter.getCount() == 0) {
            QDSessionDao.getInstance().updateSessionSubject("secret_" + this.chatId, "");
        }
    }

    @Override
    public void onReceiveMsg(List<QDMessage> messages, String account) {
        // Only the first message's ctype is checked, and an empty batch is rejected before get(0);
        // the account must match this chat, ignoring case.
        if (messages.size() != 0 && messages.get(0).getCtype() == 4 && account.equalsIgnoreCase(this.chatId)) {
            this.adapter.addMessages(messages);
            QDMessageDao.getInstance().setSecretMessageReadByAccount(account);
            QDSessionDao.getInstance().updateSessionPoint("secret_" + account, 0);
            // The last message of the batch is reported as read for the whole batch.
            QDClient.getInstance().setMsgRead(messages.get(messages.size() - 1));
        }
    }

    @Override
    public void onMessageSetTopOrUnTop(String accountType) {

    }

    @Override
    public void onCmdMessageRead(String ope, String account) {

    }

    @Override
    public void onDeleteMessage(String account, String msgId) {

    }

    @Override
    public void onMessageConfirmed(String msgId) {

    }

    @Override
    public void onMessageRead(String account, int msgNum) {

    }

    @Override
    public void onSecretMessageRead(String account, int msgNum) {
        if (account.equalsIgnoreCase(this.chatId)) {
            List<QDMessage> messages = new ArrayList();
            for (QDMessage message : this.adapter.getMessages()) {
                // Messages with direction 0 and status 1 whose msgNum is at or below the receipt's
                // become status 3; a receipt of 5 updates messages 3 and 5 but not 7.
                if (message.getDirection() == 0 && message.getMsgNum() <= msgNum && message.getStatus() == 1) {
                    message.setStatus(3);
                    // Stores the current time in milliseconds times 1000; 1,000 ms becomes
                    // "1000000".
                    message.setExtData1(String.valueOf(System.currentTimeMillis() * 1000));
                }
                messages.add(message);
            }
            // Every message, changed or not, is copied into a new list that replaces the adapter's
            // list.
            this.adapter.setMessages(messages);
        }
    }

    @Override
    public void onMessageClear() {
        this.adapter.clearMessages();
    }

    @Override
    public void onMessageCanceled(String account, String msgId) {

    }
}
