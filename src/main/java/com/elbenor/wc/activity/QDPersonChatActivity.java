/*
 * One-to-one chat screen built on QDChatActivity. onCreate works out whether the chat is the fixed
 * system account, the self chat (isSelf) or a normal contact, sets up the title bar and input area
 * to match, loads the history and marks it read. New messages reach the list by three routes: the
 * local broadcast receiver, onReceiveMsg from the client callbacks, and messages the user sends.
 * The receiver, callbacks and typing timer are set up in onCreate and released in onDestroy, and
 * pendingFlag makes onPause mark the chat read again.
 */
package com.elbenor.wc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.bean.QDUser;
import com.longchat.base.callback.QDMessageCallBack;
import com.longchat.base.callback.QDMessageCallBackManager;
import com.longchat.base.callback.QDUserInfoCallBack;
import com.longchat.base.callback.QDUserInfoCallBackManager;
import com.longchat.base.database.QDFriendDao;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.database.QDUserDao;
import com.elbenor.wc.adapter.QDChatAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppUtil;
import unnamed.SingleClickListener;
import org.greenrobot.eventbus.Subscribe;

/**
 * 单聊天界面
 */
public class QDPersonChatActivity extends QDChatActivity implements QDMessageCallBack, QDUserInfoCallBack {
            
    /**
     * True when chatId equals the fixed system account id, ignoring case; such chats get no input
     * area, status text or settings icon.
     */
    public boolean isSystemChat;
    
    /**
     * Guards both registering and unregistering so that each happens at most once.
     */
    public boolean isReceiverRegistered;
    
    public QDFriend friend;
    public QDUser user;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        isSystemChat = chatId.equalsIgnoreCase("viradmin_sys");
        friend = QDFriendDao.getInstance().getFriendByAccount(chatId);
        // A non-empty friend nickname that differs from the passed chat name replaces it.
        if(friend != null && !friend.getNickName().isEmpty() && !friend.getNickName().equalsIgnoreCase(chatName)){
            chatName = friend.getNickName();
            titleNameText.setText(chatName);
        }
        // Non-system chats use the stored user and write a changed avatar back to the session;
        // when no user is stored, the info is requested and onGetUserInfo completes the setup.
        if(!isSystemChat){
            typingHandler = new Handler();
            user = QDUserDao.getInstance().getUserById(chatId);
            if(user != null){
                if(!TextUtils.equals(chatAvatar, user.getAvatar())){
                    chatAvatar = user.getAvatar();
                    QDSessionDao.getInstance().updateSessionIcon(chatId, chatAvatar);
                }
            }else{
                QDClient.getInstance().getUserInfo(chatId);
            }
        }
        titleNameText.setText(chatName);
        titleNameText.setVisibility(View.VISIBLE);
        
        adapter = new QDChatAdapter(context);
        adapter.setChatAvatar(chatAvatar);
        messageList.setAdapter(adapter);
        
        if(isSystemChat){
            titleStatusText.setVisibility(View.GONE);
            titleRightIcon.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }else{
            if(isSelf){
                titleStatusText.setVisibility(View.GONE);
                titleRightIcon.setVisibility(View.GONE);
                replyImage.setVisibility(View.GONE);
                titleNameText.setText(com.elbenor.wc.R.string.self_pc);
            }else{
                // Without user data the status, settings icon and input area stay hidden until
                // onGetUserInfo receives the user.
                if(user == null){
                    titleStatusText.setVisibility(View.GONE);
                    titleRightIcon.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }else {
                    titleStatusText.setVisibility(View.VISIBLE);
                    titleStatusText.setText(AppUtil.getUserStatusText(context, chatId));
                    titleRightIcon.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        
        // This local list shadows the inherited messageList view for the rest of onCreate.
        List<QDMessage> messageList = null;
        if(isSelf){
            messageList = QDMessageDao.getInstance().getMessageBySelfPc();
        }else{
            // Opening at a given time loads up to 5 messages before it plus the page after it
            // (limit argument -1), and pendingScrollPosition points at the first message of that
            // second page; for example, 3 earlier messages give position 3.
            if(messageTime != -1){
                messageList = new ArrayList<>();
                List<QDMessage> pageOne = QDMessageDao.getInstance().loadMoreMessageWithAccountBeforeTime(chatId, messageTime, 5);
                List<QDMessage> pageTwo = QDMessageDao.getInstance().loadMoreMessageWithAccountAfterTime(chatId, messageTime, -1);
                messageList.addAll(pageOne);
                messageList.addAll(pageTwo);
                pendingScrollPosition = pageOne.size();
            }else{
                messageList = QDMessageDao.getInstance().getMessagesByAccount(chatId);
            }
        }
        adapter.setMessages(messageList);
        markMessagesRead(messageList);
        
        bindPersonListeners();
        
        registerMessageReceiver();
        
        // Registered after the history is loaded; both managers need the matching removeCallBack
        // calls in onDestroy.
        QDMessageCallBackManager.getInstance().addCallBack(this);
        QDUserInfoCallBackManager.getInstance().addCallBack(this);
        QDClient.getInstance().subscribeStatus(chatId);
    }

    /**
     * Created only for non-system chats, so code that uses it must check isSystemChat or null
     * first.
     */
    public Handler typingHandler;

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMessageReceiver();
        QDMessageCallBackManager.getInstance().removeCallBack(this);
        QDUserInfoCallBackManager.getInstance().removeCallBack(this);
        // Drops any pending typing reset so it cannot touch the views after destruction.
        if(typingHandler != null){
            typingHandler.removeCallbacks(typingResetTask);
        }
    }

    @Subscribe
    public void onEvent(String event){
        // Only the clearHistory event, matched ignoring case, empties the list.
        if(event.equalsIgnoreCase("clearHistory")){
            adapter.clearMessages();
        }
    }
    
    /**
     * 注册聊天消息接收广播
     */
    public final void registerMessageReceiver() {
        if(!isReceiverRegistered){
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.qd.longchat.avend");
            // From Android 13 on, the receiver is registered as not exported, so other apps cannot
            // deliver to it; older versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(messageReceiver, filter);
            }
            isReceiverRegistered = true;
        }
    }
    
    public final void unregisterMessageReceiver(){
        if(isReceiverRegistered){
            // unregisterReceiver throws for a receiver that is not registered, and the flag avoids
            // that.
            unregisterReceiver(messageReceiver);
            isReceiverRegistered = false;
        }
    }
    
    private void bindPersonListeners() {

        sendButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Trimmed input that is empty sends nothing; otherwise the text is filtered,
                // wrapped as a text message for chatId, sent, added to the list, and the input is
                // cleared.
                String text = inputEdit.getText().toString().trim();
                if(TextUtils.isEmpty(text)) return;
                text = filterBadWords(text);
                QDMessage message = QDClient.getInstance().createTextMessage(chatId, chatName, text);
                // The result of attachCiteMessage is what gets sent and added to the list.
                message = attachCiteMessage(message);
                sendSingleMessage(message);
                inputEdit.setText("");
                adapter.addMessage(message);
            }
        });
        
        titleRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, QDPersonSettingActivity.class);
                intent.putExtra("chatId", chatId);
                intent.putExtra("chatName", chatName);
                intent.putExtra("chatAvatar", chatAvatar);
                startActivity(intent);
            }
        });
    }

    /**
     * Reverses the given list in place, so the loop scans from its old last element and finds the
     * last unread message in the original order. Only that message is reported read to the client,
     * while every message of chatId is marked read locally and the session badge is set to 0.
     */
    public final void markMessagesRead(List<QDMessage> messages){
        Collections.reverse(messages);
        QDMessage firstUnreadMessage = null;
        for (QDMessage message : messages) {
            if(message.getIsRead() == 0){
                firstUnreadMessage = message;
                break;  
            }
        }
        if(firstUnreadMessage != null){
            QDClient.getInstance().setMsgRead(firstUnreadMessage);
        }
        QDMessageDao.getInstance().setMessageReadByAccount(chatId);
        QDSessionDao.getInstance().updateSessionPoint(chatId, 0);
    }

    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            QDMessage message = intent.getParcelableExtra("message");
            // Accepts a message when chatId is its sender or its receiver, ignoring case; messages
            // from other chats are ignored.
            if(message != null && 
                    (message.getSenderAccount().equalsIgnoreCase(chatId) 
                    || message.getReceiverAccount().equalsIgnoreCase(chatId))){
                adapter.addMessage(message);
            }
        }
    };


    @Override
    public void onMessageConfirmed(String localId) {
        adapter.confirmMessage(localId);
    }

    @Override
    public void onMessageRead(String account, int msgNum) {
        if(chatId.equalsIgnoreCase(account)){
            List<QDMessage> messageList = new ArrayList<>();
            for (QDMessage message : adapter.getMessages()) {
                // Only messages with direction 0, status 1 and a number up to msgNum become status
                // 3; for example, msgNum 10 updates message 8 but not message 12. The list is
                // rebuilt in the same order and set on the adapter again.
                if(message.getDirection() == 0 
                        && message.getMsgNum() <= msgNum
                            && message.getStatus() == 1){
                    message.setStatus(3);
                }
                messageList.add(message);
            }
            adapter.setMessages(messageList);
        }
    }

    @Override
    public void onSecretMessageRead(String account, int msgNum) {

    }

    @Override
    public void onMessageSetTopOrUnTop(String account) {

    }

    @Override
    public void onMessageClear() {
        adapter.clearMessages();
    }

    @Override
    public void onMessageCanceled(String account, String localId) {
        if(account.equalsIgnoreCase(chatId)){
            // Cancels by localId, passing false, and only for this chat.
            adapter.cancelMessage(localId, false);
        }
    }

    @Override
    public void onDeleteMessage(String account, String localId) {

    }

    @Override
    public void onGetUserInfo(QDUser user) {
        // Only a user whose id matches chatId replaces this.user and can update the avatar, yet
        // the views below are refreshed from this.user on every call.
        if (user != null && user.getId().equalsIgnoreCase(chatId)) {
            this.user = user;
            if(!TextUtils.equals(chatAvatar, user.getAvatar())){
                chatAvatar = user.getAvatar();
                QDSessionDao.getInstance().updateSessionIcon(chatId, chatAvatar);
            }
        }
        if(this.user == null){
            titleStatusText.setVisibility(View.GONE);
            titleRightIcon.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }else{
            // The user's name fills the title only while it is empty, so a nickname or chat name
            // already shown is kept.
            if(TextUtils.isEmpty(titleNameText.getText().toString())){
                titleNameText.setText(this.user.getName());
            }
            titleStatusText.setVisibility(View.VISIBLE);
            titleStatusText.setText(AppUtil.getUserStatusText(context, chatId));
            titleRightIcon.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserStatusChange(String userId, int status) {
        if(userId.equalsIgnoreCase(chatId)){
            titleStatusText.setText(AppUtil.getUserStatusTextById(context, status));
        }
    }

    @Override
    public void onUserInfoChange(String account) {

    }

    @Override
    public void onReceiveMsg(List<QDMessage> list, String account) {
        if(account.equalsIgnoreCase(chatId)){
            // Empty lists are ignored, and a batch whose first message has ctype 4 is skipped
            // entirely.
            if(list.size() == 0) return;
            if(list.get(0).getCtype() == 4){
                return;
            }
            // Flags the chat so onPause clears its unread state; only the last message of the
            // batch is reported read to the client.
            pendingFlag = true;
            adapter.addMessages(list);
            QDClient.getInstance().setMsgRead(list.get(list.size() - 1));
            scrollToBottom();
        }
    }

    /**
     * Restores the normal status text when no new writing command has arrived within the delay.
     */
    public Runnable typingResetTask = new Runnable() {
        @Override
        public void run() {
            if(!isSystemChat){
                titleStatusText.setText(AppUtil.getUserStatusText(context, chatId));
            }
        }
    };

    @Override
    public void onCmdMessageRead(String cmd, String fromId) {
        // Each writing command from this partner restarts the 5000 ms timer, so the fixed typing
        // text stays while commands keep coming and gives way to the real status 5 seconds after
        // the last one.
        if(cmd.equalsIgnoreCase("writing") && fromId.equalsIgnoreCase(chatId)){
            if(!isSystemChat){
                typingHandler.removeCallbacks(typingResetTask);
                typingHandler.postDelayed(typingResetTask, 5000);
                titleStatusText.setText("\u6b63\u5728\u8f93\u5165...");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is never reset here, so once onReceiveMsg has added messages, every later pause
        // marks the chat read and clears the session badge again.
        if(pendingFlag){
            QDMessageDao.getInstance().setMessageReadByAccount(chatId);
            QDSessionDao.getInstance().updateSessionPoint(chatId, 0);
        }
    }
}
