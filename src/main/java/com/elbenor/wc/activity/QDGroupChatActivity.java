/*
 * Group chat screen built on the shared chat activity. onCreate loads this group's stored
 * messages, either the whole history or a window around a given time, and marks them read. It then
 * shows the notice and event banners, starts the member and role lookup, and registers the screen
 * for message, group and meeting callbacks; onDestroy unregisters them. The order of steps
 * matters: markMessagesRead fills the unread-mention fields before updateScrollDownButton's
 * delayed check reads them. Later callbacks and EventBus group events for this chat update the
 * adapter, title, role and whether the input bar is muted.
 */
package com.elbenor.wc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDGroupCallBack;
import com.longchat.base.callback.QDGroupCallBackManager;
import com.longchat.base.callback.QDMeetingCallBack;
import com.longchat.base.callback.QDMeetingCallBackManager;
import com.longchat.base.callback.QDMessageCallBack;
import com.longchat.base.callback.QDMessageCallBackManager;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDAVCmd;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDAtClickSpan;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDChatAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppUtil;
import unnamed.GroupEvent;
import unnamed.SingleClickListener;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;

public class QDGroupChatActivity extends QDChatActivity implements QDMessageCallBack, QDGroupCallBack,
        QDMeetingCallBack {
    /**
     * Local group record; null when the store has none or after the user is removed, which hides
     * the settings icon and input bar, and several handlers check for that.
     */
    public QDGroup group;
    /**
     * Display names and avatars keyed by account, filled from the member table in loadGroupInfo
     * and by updateNickName, then handed to the adapter.
     */
    public Map<String, String> nickNames;
    public Map<String, String> icons;
    /**
     * Current user's role from the member record; 0 is treated as a plain member for mute checks,
     * and ownerChange sets 2 when the user becomes owner.
     */
    public int groupRole;
    public float touchY;
    /**
     * Set by markMessagesRead; atSelfPosition is the mention's index in the list's original order.
     */
    public boolean hasUnreadAtSelf;
    public int atSelfPosition = -1;
    public Handler uiHandler;
    /**
     * Position the mention banner scrolls to: the found mention, or 0 after older messages are
     * inserted at the top.
     */
    public int scrollTarget = -1;
    /**
     * Fetched from the DAO only when no unread mention is found in the loaded list; its time marks
     * where the extra messages start loading.
     */
    public QDMessage lastUnreadAtSelfMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so the flag is already true during the base class setup.
        isGroup = true;
        super.onCreate(savedInstanceState);
        titleNameText.setText(chatName);
        titleNameText.setVisibility(View.VISIBLE);
        adapter = new QDChatAdapter(context);
        adapter.setChatAvatar(chatAvatar);
        messageList.setAdapter(adapter);
        uiHandler = new Handler();
        List<QDMessage> messages;

        // Opened at a given time: up to 5 messages before it are joined with those after it (the
        // after-query gets -1 as its count). pendingScrollPosition is the before-count, so with 3
        // earlier messages found, index 3 is the first message of the after-part.
        if (messageTime != -1) {
            messages = new ArrayList<>();
            List<QDMessage> messages1 = QDMessageDao.getInstance().loadMoreMessageWithGroupIdBeforeTime(chatId, messageTime, 5);
            List<QDMessage> messages2 = QDMessageDao.getInstance().loadMoreMessageWithGroupIdAfterTime(chatId, messageTime, -1);
            messages.addAll(messages1);
            messages.addAll(messages2);
            adapter.setMessages(messages);
            pendingScrollPosition = messages1.size();
        } else {
            messages = QDMessageDao.getInstance().getMessagesByGroupId(chatId);
            adapter.setMessages(messages);
        }

        refreshNotice();

        nickNames = new HashMap<>();
        icons = new HashMap<>();
        // Must run before updateScrollDownButton, whose delayed check reads the mention fields set
        // here; the maps above must also exist before loadGroupInfo's callback fills them.
        markMessagesRead(messages);
        bindGroupListeners();
        updateScrollDownButton();
        group = QDGroupDao.getInstance().getGroupById(chatId);
        // No local group: settings and input are hidden until memberJoined restores them.
        if (group == null) {
            titleRightIcon.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            // Only groups of type 4 get the event banner built from their target info.
            if (group.getType() == 4) {
                setupGroupEvent();
            }
            // Keeps the stored session icon in step with the group's current icon.
            if (!TextUtils.equals(chatAvatar, group.getIcon())) {
                chatAvatar = group.getIcon();
                QDSessionDao.getInstance().updateSessionIcon(chatId, chatAvatar);
            }
            loadGroupInfo();
            loadTopMessages();
        }


        // Marks the notice read, opens the notice screen with the user's role and hides the
        // banner; the pinned-message bar, which refreshNotice may have hidden, comes back only if
        // pinned ids exist.
        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QDMessageDao.getInstance().setNoticeMessageReadByGroupId(chatId);
                Intent intent = new Intent(context, QDGroupNoticeActivity.class);
                intent.putExtra("groupId", chatId);
                intent.putExtra("groupRole", groupRole);
                startActivity(intent);
                noticeView.setVisibility(View.GONE);
                if (topMessageView.getVisibility() == View.GONE) {
                    if (topMessageIds != null && topMessageIds.size() > 0) {
                        topMessageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Each of these three registrations is undone in onDestroy.
        QDMessageCallBackManager.getInstance().addCallBack(this);
        QDGroupCallBackManager.getInstance().addCallBack(this);
        QDMeetingCallBackManager.getInstance().addCallBack(this);
    }


    /**
     * Wires the title settings icon, the send button, the mention banner and the pinned-message
     * bar.
     */
    private void bindGroupListeners() {

        titleRightIcon.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(QDGroupChatActivity.this.context, QDGroupSettingActivity.class);
                intent.putExtra("groupId", chatId);
                startActivity(intent);
            }
        });

        // Trimmed input that is empty sends nothing. Otherwise the text passes through
        // filterBadWords, and the presence of QDAtClickSpan spans in the editable decides between
        // a plain text message and a mention message.
        sendButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                String message = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                message = filterBadWords(message);
                QDMessage qdMessage = null;
                Editable editable = inputEdit.getText();
                QDAtClickSpan[] spans = editable.getSpans(0, inputEdit.length(), QDAtClickSpan.class);
                if (spans.length == 0) {
                    qdMessage = QDClient.getInstance().createGTextMessage(chatId, chatName, message);
                } else {
                    // Each span gets its offsets in the current editable; a span over characters 0
                    // to 5 gets start index 0 and length 5.
                    for (QDAtClickSpan span : spans) {
                        int start = inputEdit.getText().getSpanStart(span);
                        int end = inputEdit.getText().getSpanEnd(span);
                        span.setStartIndex(start);
                        span.setLength(end - start);
                    }
                    qdMessage = QDClient.getInstance().createGAtMessage(chatId, chatName, message, spans);
                }
                // The message returned by attachCiteMessage is the one sent and shown; the input
                // is cleared only after sending.
                QDMessage finalMessage = attachCiteMessage(qdMessage);
                sendGroupMessage(finalMessage);
                inputEdit.setText("");
                adapter.addMessage(finalMessage);
            }
        });

        // Hides itself and smooth-scrolls to scrollTarget, which the delayed check in
        // updateScrollDownButton sets.
        atSelfText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atSelfText.setVisibility(View.GONE);
                messageList.smoothScrollToPosition(scrollTarget);
            }
        });

        // Opens the pinned-message list with the loaded pinned messages and request code 145.
        topMessageView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, QDTopMessageListActivity.class);
                intent.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) topMessages);
                intent.putExtra("groupId", chatId);
                startActivityForResult(intent, 145);
            }
        });

    }

    /**
     * Y of the last ACTION_DOWN on the message list, compared against touchY to detect a downward
     * drag.
     */
    public float touchStartY;

    /**
     * Reverses the caller's list in place, so the scan starts from its old end; the list is left
     * reversed. If an unread message is found, the server gets a read mark for it. Local rows and
     * the session badge are cleared whether or not one is found.
     */
    public final void markMessagesRead(List<QDMessage> messages) {
        Collections.reverse(messages);
        QDMessage lastMessage = null;
        for (QDMessage message : messages) {
            if (message.getIsRead() == 0) {
                lastMessage = message;
                break;
            }
        }
        if (lastMessage != null) {
            // Mentions are looked up only when the screen was not opened at a given time;
            // otherwise the banner stays hidden.
            if (messageTime == -1) {
                int t = messages.size();
                for (int i = 0; i < t; i++) {
                    QDMessage message = messages.get(i);
                    if (message.getIsAtSelf() == 1 && message.getIsRead() == 0) {
                        hasUnreadAtSelf = true;
                        // Converts the reversed index back: with 10 messages and a match at
                        // reversed index 2, atSelfPosition is 7.
                        atSelfPosition = messages.size() - 1 - i;
                        break;
                    }
                }
                if (!hasUnreadAtSelf) {
                    lastUnreadAtSelfMessage = QDMessageDao.getInstance().getLastUnreadAtSelfMessageByGroupId(chatId);
                }
            }
            QDClient.getInstance().setGMsgRead(lastMessage);
        }
        QDMessageDao.getInstance().setMessageReadByGroupId(chatId);
        QDSessionDao.getInstance().updateSessionPoint(chatId, 0);
    }

    /**
     * Returning false keeps normal scrolling, and the listener does nothing while the banner is
     * gone. A drag that moves the touch down by more than 100 pixels from ACTION_DOWN hides the
     * banner.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void updateScrollDownButton() {
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (atSelfText.getVisibility() == View.GONE) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchStartY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        touchY = event.getY();
                        if (touchStartY < touchY && touchY - touchStartY > 100) {
                            atSelfText.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
                return false;
            }
        });

        // After 300 ms the first visible position is read. A loaded mention shows the banner only
        // if it sits above that position: mention at 3 with first visible 8 gives the banner and
        // target 3. A mention known only from the DAO causes messages between its time and the
        // first adapter item's time to be inserted, with target 0.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = messageList.getFirstVisiblePosition();
                if (hasUnreadAtSelf) {
                    if (atSelfPosition < position) {
                        atSelfText.setVisibility(View.VISIBLE);
                        scrollTarget = atSelfPosition;
                    } else {
                        atSelfText.setVisibility(View.GONE);
                    }
                } else {
                    if (lastUnreadAtSelfMessage != null) {
                        scrollTarget = 0;
                        atSelfText.setVisibility(View.VISIBLE);
                        long begin = lastUnreadAtSelfMessage.getCreateTime();
                        long end = adapter.getItem(0).getCreateTime();
                        List<QDMessage> messageList = QDMessageDao.getInstance().loadGroupMessageWithBtAndEt(chatId, begin, end);
                        adapter.insertMessages(messageList);
                    } else {
                        atSelfText.setVisibility(View.GONE);
                    }
                }
            }
        }, 300);
    }

    /**
     * Requests group info from the server; on success members are read from the local member
     * table, not from the callback object.
     */
    public final void loadGroupInfo() {
        QDClient.getInstance().getGroupManager().getGroupInfo(chatId, new QDResultCallBack() {
            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(Object object) {
                List<QDGroupMember> list = QDGroupMemberDao.getInstance().getMembersByGroupId(chatId);
                for (QDGroupMember member : list) {
                    nickNames.put(member.getAccount(), member.getNickName());
                    icons.put(member.getAccount(), member.getIcon());
                    // Accounts are compared ignoring case; the current user's record sets
                    // groupRole and, if muted, the muted input state.
                    if (member.getAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                        groupRole = member.getRole();
                    }
                    if (member.getAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                        if (member.getIsMute() != 0) {
                            showMutedState();
                        }
                    }
                }
                adapter.setNickNames(nickNames);
                adapter.setIcons(icons);
                adapter.notifyDataSetChanged();
                // Group-wide mute applies only to a non-owner whose role is 0; owners and managers
                // keep the input.
                if (group != null && group.getIsMute() != 0 && !group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId()) && groupRole == 0) {
                    showMutedState();
                }
            }
        });
    }

    /**
     * Shows the latest unread notice, or hides the banner when there is none. When the pinned bar
     * and the event banner are both visible, the pinned bar is hidden first to make room.
     */
    public final void refreshNotice() {
        QDMessage noticeMessage = QDMessageDao.getInstance().getUnreadNoticeMessageByGroupId(chatId);
        if (noticeMessage == null) {
            noticeView.setVisibility(View.GONE);
            return;
        }
        if (topMessageView.getVisibility() == View.VISIBLE && eventView.getVisibility() == View.VISIBLE)
            topMessageView.setVisibility(View.GONE);
        noticeView.setVisibility(View.VISIBLE);
        TextView nameText = noticeView.findViewById(R.id.tv_name);
        TextView titleText = noticeView.findViewById(R.id.tv_title);
        ImageView imageView = noticeView.findViewById(R.id.iv_arrow);
        imageView.setImageResource(R.mipmap.ic_clock_close);
        titleText.setText(R.string.group_notice1);
        nameText.setText(noticeMessage.getText());
        // The close arrow marks the notice read and hides it; the pinned bar returns only if there
        // are pinned ids.
        imageView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                QDMessageDao.getInstance().setNoticeMessageReadByGroupId(chatId);
                noticeView.setVisibility(View.GONE);
                if (topMessageView.getVisibility() == View.GONE) {
                    if (topMessageIds != null && topMessageIds.size() > 0) {
                        topMessageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


    }

    /**
     * Parses the group's target info as JSON; a "name" field shows the event banner, and a click
     * opens "url" when present.
     */
    public final void setupGroupEvent() {
        String body = group.getTargetInfo();
        if (!TextUtils.isEmpty(body)) {
            try {
                final JsonObject node = QDGson.getGson().fromJson(body, JsonObject.class);
                if (node != null && node.has("name")) {
                    eventView.setVisibility(View.VISIBLE);
                    TextView nameText = eventView.findViewById(R.id.tv_name);
                    TextView titleText = eventView.findViewById(R.id.tv_title);
                    titleText.setText(R.string.group_event);
                    nameText.setText(node.get("name").getAsString());
                    eventView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (node.has("url"))
                                AppUtil.openLink(context, node.get("url").getAsString());
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Exact inverse of showMutedState: text input back, voice button hidden, and every control
     * enabled.
     */
    public final void showUnmutedState() {
        inputEdit.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        switchImage.setImageResource(R.mipmap.ic_chat_voice);
        voiceButton.setEnabled(true);
        switchImage.setEnabled(true);
        faceImage.setEnabled(true);
        funcImage.setEnabled(true);
        atImage.setEnabled(true);
        replyImage.setEnabled(true);
        voiceButton.setText(R.string.hold_to_talk);
    }

    /**
     * Replaces the text field with a disabled voice button labelled as self-muted and disables the
     * switch, emoji, function, mention and reply controls.
     */
    public final void showMutedState() {
        inputEdit.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
        switchImage.setImageResource(R.mipmap.ic_chat_text);
        voiceButton.setEnabled(false);
        switchImage.setEnabled(false);
        faceImage.setEnabled(false);
        funcImage.setEnabled(false);
        atImage.setEnabled(false);
        replyImage.setEnabled(false);
        voiceButton.setText(R.string.self_mute);
    }

    @Override
    public void onReceiveMsg(List<QDMessage> list, String groupId) {
        if (groupId.equalsIgnoreCase(chatId)) {
            pendingFlag = true;
            adapter.addMessages(list);
            QDClient.getInstance().setGMsgRead(list.get(list.size() - 1));
            for (QDMessage message : list) {
                if (message.getType().equalsIgnoreCase("notify") && message.getExtData().equalsIgnoreCase("group_createnotice")) {
                    refreshNotice();
                }
            }
            scrollToBottom();
        }
    }

    /**
     * When pendingFlag is set, for example by onReceiveMsg, stored messages are marked read and
     * the session badge reset.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pendingFlag) {
            QDMessageDao.getInstance().setMessageReadByGroupId(chatId);
            QDSessionDao.getInstance().updateSessionPoint(chatId, 0);
        }
    }

    /**
     * Replaces the cached group; the title changes only when the name differs ignoring case.
     */
    @Override
    public void updateGroupInfo(String groupId, QDGroup group) {
        if (groupId.equalsIgnoreCase(chatId)) {
            this.group = group;
            if (!chatName.equalsIgnoreCase(group.getName())) {
                chatName = group.getName();
                titleNameText.setText(group.getName());
            }

        }
    }

    /**
     * Updates one member's name and redraws the list with the new map.
     */
    @Override
    public void updateNickName(String groupId, String account, String nickName) {
        if (groupId.equalsIgnoreCase(chatId)) {
            nickNames.put(account, nickName);
            adapter.setNickNames(nickNames);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * If the new owner is the current user, the role becomes 2 and input is unmuted. Otherwise the
     * user's member record is reread, the list redrawn only if the role changed, and input follows
     * the member's own mute flag.
     */
    @Override
    public void ownerChange(String groupId, String account) {
        if (groupId.equalsIgnoreCase(chatId)) {
            if (account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                groupRole = 2;
                showUnmutedState();
                adapter.notifyDataSetChanged();
            } else {
                QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(chatId, QDLoginInfo.getInstance().getUserId());
                if (groupRole != member.getRole()) {
                    adapter.notifyDataSetChanged();
                }
                groupRole = member.getRole();
                if (member.getIsMute() != 0) {
                    showMutedState();
                } else {
                    showUnmutedState();
                }
            }
        }
    }

    /**
     * Only changes to the current user in this chat apply. Role 0 mutes input only when the group
     * is muted, and otherwise leaves it as is; any other role unmutes.
     */
    @Override
    public void managerChange(String groupId, String account, int role) {
        if (account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            if (groupId.equalsIgnoreCase(chatId)) {
                groupRole = role;
                if (groupRole == 0) {
                    if (group != null && group.getIsMute() != 0) {
                        showMutedState();
                    }
                } else {
                    showUnmutedState();
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Body is parsed as JSON. MeetReq is passed to setCallStatus; join and leave notices update
     * the online count text; MeetClose hides that text.
     */
    @Override
    public void onMeetingReceive(QDAVCmd cmd) {
        String type = cmd.getCmdName();
        JsonObject node = QDGson.getGson().fromJson(cmd.getBody(), JsonObject.class);
        if (type.equalsIgnoreCase("MeetReq")) {
            if (node.get("create_uid").getAsString().equals(QDLoginInfo.getInstance().getUserId())) { //本人发的不处理
                return;
            }
            setCallStatus(node);
        } else if (type.equalsIgnoreCase("LeavedNotify") || type.equalsIgnoreCase("JoinedNotify")) {
            String onlinecount = node.get("onlinecount").getAsString();
            onCallingText.setText(getResources().getString(R.string.calling_member_count, onlinecount));
        } else if (type.equalsIgnoreCase("MeetClose")) {
            onCallingText.setVisibility(View.GONE);
        }
    }

    /**
     * The value "-1" makes the code refresh the notice banner; any other value is passed to
     * adapter.removeMessage.
     */
    @Override
    public void onDeleteMessage(String groupId, String account) {
        if (groupId.equalsIgnoreCase(chatId)) {
            if (TextUtils.equals(account, "-1")) {
                refreshNotice();
            } else {
                adapter.removeMessage(account);
            }

        }
    }

    /**
     * When the current user is among the removed accounts, the group is dropped and settings and
     * input are hidden, as in onCreate when no group is stored.
     */
    @Override
    public void memberRemoved(String groupId, List<String> accounts) {
        if (chatId.equalsIgnoreCase(groupId)) {
            if (accounts.contains(QDLoginInfo.getInstance().getUserId())) {
                group = null;
                titleRightIcon.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void memberJoined(String groupId, List<QDGroupMember> members) {
        if (groupId.equalsIgnoreCase(chatId)) {
            if (group == null) {
                group = QDGroupDao.getInstance().getGroupById(groupId);
                titleRightIcon.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts only when the value differs from the cached group, and never changes the owner's input.
     * Mute for a role 0 user disables input; otherwise the member's own mute flag decides.
     */
    @Override
    public void muteChange(String groupId, int isMute) {
        if (chatId.equalsIgnoreCase(groupId) && group != null) {
            if (group.getIsMute() != isMute) {
                group.setIsMute(isMute);
                if (!group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    if (isMute != 0 && groupRole == 0) {
                        showMutedState();
                    } else {
                        QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(chatId, QDLoginInfo.getInstance().getUserId());
                        if (member.getIsMute() != 0) {
                            showMutedState();
                        } else {
                            showUnmutedState();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMessageClear() {
        adapter.clearMessages();
    }

    @Override
    public void onMessageSetTopOrUnTop(String session) {
        if (chatId.equalsIgnoreCase(session)) {
            loadTopMessages();
        }
    }

    @Override
    public void memberMuteChange(String groupId, List<String> list, int isMute) {
        if (chatId.equalsIgnoreCase(groupId)) {
            if (list.contains(QDLoginInfo.getInstance().getUserId())) {
                if (isMute != 0) {
                    showMutedState();
                } else {
                    showUnmutedState();
                }
            }
        }
    }

    @Subscribe
    public void onGroupEvent(GroupEvent event) {
        if (!chatId.equalsIgnoreCase(event.getGroupId()))
            return;
        switch (event.getType()) {
            case 0:
                if (chatId.equalsIgnoreCase(event.getGroup().getId())) {
                    chatName = event.getGroup().getName();
                    titleNameText.setText(chatName);
                }
                break;

            case 6:
                group = null;
                titleRightIcon.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                finish();
                break;
            case 7:
                group.setOwner(event.getAccount());
                groupRole = 0;
                QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(chatId, QDLoginInfo.getInstance().getUserId());
                if (member.getIsMute() != 0) {
                    showMutedState();
                } else {
                    showUnmutedState();
                }
                adapter.notifyDataSetChanged();
                break;
            case 5:
                adapter.clearMessages();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDMessageCallBackManager.getInstance().removeCallBack(this);
        QDGroupCallBackManager.getInstance().removeCallBack(this);
        QDMeetingCallBackManager.getInstance().removeCallBack(this);

    }


    /**
     * Left empty: these read-state callbacks change nothing here, since this screen handles read
     * state through setGMsgRead and the DAO calls.
     */
    @Override
    public void onSecretMessageRead(String messageId, int isRead) {

    }

    @Override
    public void onMessageRead(String receiver, int isRead) {

    }

    @Override
    public void onMessageCanceled(String groupId, String msgId) {
        if (groupId.equalsIgnoreCase(chatId)) {
            adapter.setMessageCanceled(msgId, true);
        }
    }

    @Override
    public void onMessageConfirmed(String msgId) {

    }

    @Override
    public void onCmdMessageRead(String chatId, String msgId) {

    }
}
