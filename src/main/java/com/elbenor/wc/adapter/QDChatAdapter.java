/*
 * Holds the chat's messages in items, keyed by msgId. Every add goes through indexOf, so an id
 * already shown is not added twice, and updates, revokes and removals find their row the same way.
 * Selection is kept in two parallel lists, messages and their ids, which removal and revoke prune
 * together; the id list alone decides whether a row's box is checked. getView reuses row views, so
 * each branch resets every view it may change. The time header compares a message with the one
 * above it, so the order of items matters.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.longchat.base.bean.QDMessage;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.model.QDLoginInfo;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDReadStatusActivity;
import com.elbenor.wc.activity.QDUserDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppUtil;
import unnamed.AvatarLoader;
import unnamed.ChatItemFactory;
import unnamed.DateUtil;

/**
 * The chat's message list. Each row has an optional time header, then either a centred tip
 * (revoked messages, commands, sign receipts) or the sender's avatar and the bubble that
 * ChatItemFactory builds for the message type. Sent messages (direction 0) show their sending,
 * failed or read state. In select mode (1) every row shows a check box.
 */
public class QDChatAdapter extends QDListAdapter<QDMessage> {

    /** A header is shown when more than five minutes passed since the message above. */
    public static final long TIME_GAP = 5 * 60 * 1000L;
    /**
     * The type written by markRevoked; getView matches it case-insensitively and draws the row as
     * a tip holding the message text.
     */
    public static final String TYPE_REVOKE = "revoke";

    /**
     * Kept in step with selectedMsgIds by selectMessage, removeMessage, markRevoked and
     * clearMessages.
     */
    public List<QDMessage> selectedMessages = new ArrayList<>();
    public List<String> selectedMsgIds = new ArrayList<>();
    /**
     * Maps an account to a display name; a non-empty entry here wins over the name the message
     * carries.
     */
    public Map<String, String> nickNames;
    /**
     * Maps an account to an avatar and is checked only for received messages.
     */
    public Map<String, String> icons;
    /**
     * Avatar for received messages without a group id, used when icons has no entry for the
     * sender.
     */
    public String chatAvatar;
    /**
     * When true, avatars get no click listener, so no user detail can be opened from the chat.
     */
    public boolean isSecret;
    /**
     * Zero is normal mode; any other value shows the check boxes and stops the long-press menu.
     */
    public int selectMode;

    public QDChatAdapter(Context context) {
        super(context);
    }

    public void setChatAvatar(String chatAvatar) {
        this.chatAvatar = chatAvatar;
    }

    public void setNickNames(Map<String, String> nickNames) {
        this.nickNames = nickNames;
    }

    public void setIcons(Map<String, String> icons) {
        this.icons = icons;
    }

    public void setSecret(boolean secret) {
        this.isSecret = secret;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Returns the backing list itself, so changes the caller makes to it appear after the next
     * notify.
     */
    public List<QDMessage> getMessages() {
        return items;
    }

    public List<QDMessage> getSelectedMessages() {
        return selectedMessages;
    }

    public List<String> getSelectedMsgIds() {
        return selectedMsgIds;
    }

    public void setMessages(List<QDMessage> list) {
        // Clearing first and then going through addUnique also drops repeated ids inside the new
        // list, keeping the first of each.
        items.clear();
        addUnique(list);
        notifyDataSetChanged();
    }

    /**
     * New messages are appended at the end, and ids already loaded are skipped.
     */
    public void addMessages(List<QDMessage> list) {
        addUnique(list);
        notifyDataSetChanged();
    }

    public void addMessage(QDMessage message) {
        if (indexOf(message.getMsgId()) < 0) {
            items.add(message);
        }
        // Notifies even when the id was already present, so a duplicate still causes a redraw.
        notifyDataSetChanged();
    }

    /**
     * Older messages go before the loaded ones, keeping their order.
     */
    public void addHistoryMessages(List<QDMessage> list) {
        // Each message is checked only against the rows already loaded, not against others in the
        // same list.
        List<QDMessage> older = new ArrayList<>();
        for (QDMessage message : list) {
            if (indexOf(message.getMsgId()) < 0) {
                older.add(message);
            }
        }
        // Inserting the block at index 0 keeps the list's own order: loaded [c, d] plus history
        // [a, b] gives [a, b, c, d].
        items.addAll(0, older);
        notifyDataSetChanged();
    }

    /**
     * Messages between an older point and the first loaded one: same as history.
     */
    public void insertMessages(List<QDMessage> list) {
        addHistoryMessages(list);
    }

    public void clearMessages() {
        items.clear();
        selectedMessages.clear();
        selectedMsgIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the message with the same id (a send result, a download state).
     */
    public void updateMessage(QDMessage message) {
        int index = indexOf(message.getMsgId());
        if (index >= 0) {
            // The new object takes the old one's place; the selection lists are left as they are.
            items.set(index, message);
        }
        notifyDataSetChanged();
    }

    public void removeMessage(String msgId) {
        int index = indexOf(msgId);
        if (index >= 0) {
            // The object taken out of items is the one removed from selectedMessages, together
            // with its id.
            QDMessage message = items.remove(index);
            selectedMessages.remove(message);
            selectedMsgIds.remove(msgId);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops the rows whose message is no longer in the database (after a multi-delete).
     */
    public void refreshMessages() {
        Iterator<QDMessage> iterator = items.iterator();
        while (iterator.hasNext()) {
            // Makes one database lookup per loaded message; removing through the iterator lets
            // rows be dropped while walking the list.
            if (QDMessageDao.getInstance().getMessageById(iterator.next().getMsgId()) == null) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the message in the selection.
     */
    public void selectMessage(QDMessage message) {
        String msgId = message.getMsgId();
        // The id list decides the toggle. There is no notify here, so the caller redraws, as the
        // check box listener does.
        if (selectedMsgIds.contains(msgId)) {
            selectedMsgIds.remove(msgId);
            selectedMessages.remove(message);
        } else {
            selectedMsgIds.add(msgId);
            selectedMessages.add(message);
        }
    }

    /**
     * Own revoke. In a one-to-one chat with flag 33554432 the row goes away, otherwise it becomes a
     * tip.
     */
    public void revokeMessage(String msgId, boolean isGroup) {
        // Only a one-to-one chat can lose the row; a group revoke always becomes the
        // self_revoke_msg tip.
        if (AppUtil.hasClientFlag(33554432) && !isGroup) {
            removeMessage(msgId);
            return;
        }
        markRevoked(msgId, context.getResources().getString(R.string.self_revoke_msg));
    }

    /**
     * The other side revoked a message of a one-to-one chat.
     */
    public void cancelMessage(String msgId, boolean isGroup) {
        // Goes the same way as setMessageCanceled, with the same group rule for the name in the
        // tip.
        setMessageCanceled(msgId, isGroup);
    }

    /**
     * A message revoked by its sender; in a group the tip names the sender.
     */
    public void setMessageCanceled(String msgId, boolean isGroup) {
        int index = indexOf(msgId);
        // An unknown id changes nothing and skips the redraw.
        if (index < 0) {
            return;
        }
        QDMessage message = items.get(index);
        // In a group the name comes from getSenderName, so a nickname from setNickNames wins;
        // one-to-one tips use the chat_other_side text instead.
        String name = isGroup ? getSenderName(message) : context.getResources().getString(R.string.chat_other_side);
        markRevoked(msgId, context.getResources().getString(R.string.chat_other_revoke_msg, name));
    }

    /**
     * The receiver signed a sign message.
     */
    public void confirmMessage(String msgId) {
        int index = indexOf(msgId);
        if (index >= 0) {
            // The type "confirmed" sends the row to the sign bubble in createBubble; nothing is
            // redrawn when the id is unknown.
            items.get(index).setType("confirmed");
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final QDMessage message = items.get(position);

        long time = message.getCreateTime();
        // The first row always gets a header, later rows only when the gap passes TIME_GAP: 6
        // minutes after the row above (360000 > 300000 ms) shows it, 4 minutes does not.
        if (position == 0 || time - items.get(position - 1).getCreateTime() > TIME_GAP) {
            holder.timeText.setVisibility(View.VISIBLE);
            // Creation time is in milliseconds; it is turned into seconds and the login's offset
            // is subtracted before formatting.
            holder.timeText.setText(DateUtil.formatTime(context, time / 1000 - QDLoginInfo.getInstance().getOffsetTime()));
        } else {
            holder.timeText.setVisibility(View.GONE);
        }

        // A reused row still holds the previous message's bubble, so it is emptied before either
        // branch runs.
        holder.bubbleLayout.removeAllViews();
        // Revoked messages, commands and sign receipts are a centred tip, not a bubble
        String type = message.getType();
        boolean isRevoked = TYPE_REVOKE.equalsIgnoreCase(type);
        if (isRevoked || "notify".equalsIgnoreCase(type) || "msg_confirmed".equalsIgnoreCase(type)) {
            // Revoked rows show the text set by markRevoked, command and receipt rows show their
            // subject, and an empty tip hides the text view.
            String tip = isRevoked ? message.getText() : message.getSubject();
            holder.tipText.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
            holder.tipText.setText(tip);
            holder.rowLayout.setVisibility(View.GONE);
            // Returns early with rowLayout hidden; the avatar, select and state views are not set
            // for this message.
            return convertView;
        }
        holder.tipText.setVisibility(View.GONE);
        holder.rowLayout.setVisibility(View.VISIBLE);

        // Direction 0 is a message this account sent; it is aligned to the end and uses the right
        // avatar.
        final boolean isSend = message.getDirection() == 0;
        holder.lineLayout.setGravity(isSend ? Gravity.END : Gravity.START);
        holder.contentLayout.setGravity(isSend ? Gravity.END : Gravity.START);

        // Select mode
        holder.selectBox.setVisibility(selectMode != 0 ? View.VISIBLE : View.GONE);
        // The checked state comes from the id list, so a message object replaced by updateMessage
        // still shows as selected.
        holder.selectBox.setChecked(selectedMsgIds.contains(message.getMsgId()));
        // Redraws the whole list after the toggle, since selectMessage does not notify.
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMessage(message);
                notifyDataSetChanged();
            }
        });

        // Avatar and sender name
        ImageView avatar = isSend ? holder.rightAvatar : holder.leftAvatar;
        holder.leftAvatar.setVisibility(isSend ? View.GONE : View.VISIBLE);
        holder.rightAvatar.setVisibility(isSend ? View.VISIBLE : View.GONE);
        final String account = message.getSenderAccount();
        String icon;
        if (isSend) {
            icon = QDLoginInfo.getInstance().getUserIcon();
        } else if (icons != null && icons.containsKey(account)) {
            icon = icons.get(account);
        } else {
            // A received message with no icons entry falls back to chatAvatar in a one-to-one chat
            // and passes null to the loader in a group.
            icon = TextUtils.isEmpty(message.getGroupId()) ? chatAvatar : null;
        }
        AvatarLoader.getInstance().loadAvatar(context, account, getSenderName(message), icon, avatar);
        avatar.setOnClickListener(isSecret ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDUserDetailActivity.class);
                intent.putExtra("userId", account);
                context.startActivity(intent);
            }
        });
        // Sender names appear only on received group messages.
        if (!isSend && !TextUtils.isEmpty(message.getGroupId())) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(getSenderName(message));
        } else {
            holder.nameText.setVisibility(View.GONE);
        }

        // Bubble
        View bubble = createBubble(message);
        holder.bubbleLayout.addView(bubble);
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In select mode the long press is still consumed by returning true, but no menu
                // opens.
                if (selectMode == 0) {
                    ChatItemFactory.showMenu(context, v, message);
                }
                return true;
            }
        });

        // Send state: 0 sending, 1 sent (unread), 2 failed, 3 read
        holder.sendingBar.setVisibility(View.GONE);
        holder.failImage.setVisibility(View.GONE);
        holder.readText.setVisibility(View.GONE);
        // Clears a listener left by a reused group row, so a one-to-one row cannot open the read
        // status screen.
        holder.readText.setOnClickListener(null);
        if (isSend) {
            int status = message.getStatus();
            if (status == 0) {
                holder.sendingBar.setVisibility(View.VISIBLE);
            } else if (status == 2) {
                holder.failImage.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(message.getGroupId())) {
                // Group: who read it is on its own screen
                holder.readText.setVisibility(View.VISIBLE);
                holder.readText.setText(R.string.chat_read_status);
                holder.readText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, QDReadStatusActivity.class);
                        intent.putExtra("message", message);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.readText.setVisibility(View.VISIBLE);
                // In a one-to-one chat status 3 reads as read, and 1 or any other value past the
                // checks above reads as unread.
                holder.readText.setText(status == 3 ? R.string.chat_read : R.string.chat_unread);
            }
        }
        return convertView;
    }

    /**
     * Picks ChatItemFactory's bubble for the message type.
     */
    public final View createBubble(QDMessage message) {
        // A null type becomes empty and falls to the default; matching uses the lower-cased type,
        // so "IMAGE" also gets the image bubble.
        String type = message.getType() == null ? "" : message.getType().toLowerCase();
        switch (type) {
            case "image":
                return ChatItemFactory.createImageView(context, message);
            case "file":
                return ChatItemFactory.createFileView(context, message);
            case "video":
                return ChatItemFactory.createVideoView(context, message);
            case "audio":
                return ChatItemFactory.createVoiceView(context, message);
            case "location":
                return ChatItemFactory.createLocationView(context, message);
            case "custom":
                return ChatItemFactory.createCardView(context, message);
            case "merge":
                return ChatItemFactory.createMergeView(context, message);
            case "form":
                return ChatItemFactory.createFormView(context, message);
            case "sign":
            // confirmMessage sets "confirmed", so a signed message keeps the sign bubble.
            case "confirmed":
                return ChatItemFactory.createSignView(context, message);
            case "netaudio":
            case "netvideo":
                // Call records get a plain text bubble.
                return ChatItemFactory.createTextView(context, message);
            default:
                // Any type not listed above, including an empty one, gets the quote bubble.
                return ChatItemFactory.createQuoteView(context, message);
        }
    }

    public final String getSenderName(QDMessage message) {
        String account = message.getSenderAccount();
        // An empty or missing nickname falls back to the name stored on the message.
        if (nickNames != null && !TextUtils.isEmpty(nickNames.get(account))) {
            return nickNames.get(account);
        }
        return message.getSenderName();
    }

    public final void markRevoked(String msgId, String tip) {
        int index = indexOf(msgId);
        if (index >= 0) {
            QDMessage message = items.get(index);
            // Turning the row into a tip keeps its place and creation time, so the time header
            // rule still sees it.
            message.setType(TYPE_REVOKE);
            message.setText(tip);
            // A revoked message leaves the selection, so a later action on the selection no longer
            // includes it.
            selectedMessages.remove(message);
            selectedMsgIds.remove(msgId);
        }
        notifyDataSetChanged();
    }

    public final void addUnique(List<QDMessage> list) {
        if (list == null) {
            return;
        }
        for (QDMessage message : list) {
            // Because items is checked after each add, repeats within the same list are dropped
            // too.
            if (indexOf(message.getMsgId()) < 0) {
                items.add(message);
            }
        }
    }

    /**
     * A linear scan with TextUtils.equals, so a null id matches a message whose id is null; each
     * add costs O(n), making a batch of m messages O(n·m).
     */
    public final int indexOf(CharSequence msgId) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getMsgId(), msgId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Holds a row's views, looked up once per inflated row, kept in the row's tag and reused by
     * getView.
     */
    public static class ViewHolder {
        public TextView timeText;
        public TextView tipText;
        public LinearLayout rowLayout;
        public LinearLayout lineLayout;
        public CheckBox selectBox;
        public ImageView leftAvatar;
        public ImageView rightAvatar;
        public LinearLayout contentLayout;
        public TextView nameText;
        public LinearLayout bubbleLayout;
        public ProgressBar sendingBar;
        public ImageView failImage;
        public TextView readText;

        public ViewHolder(View view) {
            timeText = view.findViewById(R.id.tv_chat_time);
            tipText = view.findViewById(R.id.tv_chat_tip);
            rowLayout = view.findViewById(R.id.ll_chat_row);
            lineLayout = view.findViewById(R.id.ll_chat_line);
            selectBox = view.findViewById(R.id.cb_chat_select);
            leftAvatar = view.findViewById(R.id.iv_chat_avatar_left);
            rightAvatar = view.findViewById(R.id.iv_chat_avatar_right);
            contentLayout = view.findViewById(R.id.ll_chat_content);
            nameText = view.findViewById(R.id.tv_chat_sender);
            bubbleLayout = view.findViewById(R.id.ll_chat_bubble);
            sendingBar = view.findViewById(R.id.pb_chat_sending);
            failImage = view.findViewById(R.id.iv_chat_fail);
            readText = view.findViewById(R.id.tv_chat_read);
        }
    }
}
