// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;

import com.longchat.base.bean.QDMessage;
import com.longchat.base.model.QDLoginInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Chat messages. ctype: 0 person, 1 group, 3 application (senderAccount is the app's code),
 * 4 secret. direction: 0 sent by this user, 1 received. createTime is ms * 1000.
 * Chat pages hold 20 messages, oldest first (newest last, as a chat shows them).
 */
public class QDMessageDao {
    private static final QDMessageDao INSTANCE = new QDMessageDao();
    private static final int PAGE = 20;
    // A read secret message is deleted this long after it was read (in createTime units).
    private static final long SECRET_LIFE = 30 * 1000 * 1000L;

    public static QDMessageDao getInstance() {
        return INSTANCE;
    }

    // The chat a message belongs to: the group, the app, or the other person.
    private static String chatId(QDMessage m) {
        if (m.getCtype() == 1) {
            return m.getGroupId();
        }
        if (m.getCtype() == 3) {
            return m.getSenderAccount();
        }
        return m.getDirection() == 0 ? m.getReceiverAccount() : m.getSenderAccount();
    }

    public void insertMessage(QDMessage message) {
        ContentValues values = new ContentValues();
        values.put("msg_id", message.getMsgId());
        values.put("chat_id", chatId(message));
        values.put("ctype", message.getCtype());
        values.put("type", message.getType());
        values.put("direction", message.getDirection());
        values.put("is_read", message.getIsRead());
        values.put("is_at_self", message.getIsAtSelf());
        values.put("ext_data", message.getExtData());
        long readTime = 0;
        try {
            readTime = Long.parseLong(message.getExtData1());
        } catch (NumberFormatException ignored) {
        }
        values.put("read_time", readTime);
        values.put("create_time", message.getCreateTime());
        values.put("text", message.getText());
        QDDatabase.put("message", values, message);
    }

    public void updateMessage(QDMessage message) {
        insertMessage(message);
    }

    public QDMessage getMessageById(String msgId) {
        return QDDatabase.one(QDMessage.class, "SELECT data FROM message WHERE msg_id = ?", msgId);
    }

    // The newest `limit` messages of a chat before `time` (all when limit < 0), oldest first.
    private List<QDMessage> before(int ctype, String chatId, long time, int limit) {
        List<QDMessage> list = QDDatabase.list(QDMessage.class, "SELECT data FROM message WHERE ctype = ? AND chat_id = ?"
                + " AND create_time < ? ORDER BY create_time DESC LIMIT ?",
                String.valueOf(ctype), chatId, String.valueOf(time), String.valueOf(limit));
        Collections.reverse(list);
        return list;
    }

    // The oldest `limit` messages of a chat from `time` on (all when limit < 0), oldest first.
    private List<QDMessage> after(int ctype, String chatId, long time, int limit) {
        return QDDatabase.list(QDMessage.class, "SELECT data FROM message WHERE ctype = ? AND chat_id = ?"
                + " AND create_time >= ? ORDER BY create_time LIMIT ?",
                String.valueOf(ctype), chatId, String.valueOf(time), String.valueOf(limit));
    }

    private List<QDMessage> where(String condition, boolean newestFirst, String... args) {
        return QDDatabase.list(QDMessage.class, "SELECT data FROM message WHERE " + condition
                + " ORDER BY create_time" + (newestFirst ? " DESC" : ""), args);
    }

    private QDMessage newest(String condition, String... args) {
        return QDDatabase.one(QDMessage.class, "SELECT data FROM message WHERE " + condition
                + " ORDER BY create_time DESC LIMIT 1", args);
    }

    private static String self() {
        return QDLoginInfo.getInstance().getUserId();
    }

    public List<QDMessage> getMessagesByAccount(String account) {
        return before(0, account, Long.MAX_VALUE, PAGE);
    }

    public List<QDMessage> loadMoreMessageWithAccountBeforeTime(String account, long time) {
        return before(0, account, time, PAGE);
    }

    public List<QDMessage> loadMoreMessageWithAccountBeforeTime(String account, long time, int limit) {
        return before(0, account, time, limit);
    }

    public List<QDMessage> loadMoreMessageWithAccountAfterTime(String account, long time, int limit) {
        return after(0, account, time, limit);
    }

    // Messages between this user's own devices.
    public List<QDMessage> getMessageBySelfPc() {
        return before(0, self(), Long.MAX_VALUE, PAGE);
    }

    public List<QDMessage> loadMoreMessageWithSelfBeforeTime(long time) {
        return before(0, self(), time, PAGE);
    }

    public List<QDMessage> getMessagesByGroupId(String groupId) {
        return before(1, groupId, Long.MAX_VALUE, PAGE);
    }

    public List<QDMessage> loadMoreMessageWithGroupIdBeforeTime(String groupId, long time) {
        return before(1, groupId, time, PAGE);
    }

    public List<QDMessage> loadMoreMessageWithGroupIdBeforeTime(String groupId, long time, int limit) {
        return before(1, groupId, time, limit);
    }

    public List<QDMessage> loadMoreMessageWithGroupIdAfterTime(String groupId, long time, int limit) {
        return after(1, groupId, time, limit);
    }

    // From begin up to (not including) end, oldest first.
    public List<QDMessage> loadGroupMessageWithBtAndEt(String groupId, long begin, long end) {
        return where("ctype = 1 AND chat_id = ? AND create_time >= ? AND create_time < ?", false,
                groupId, String.valueOf(begin), String.valueOf(end));
    }

    public List<QDMessage> getMessageByAppCode(String appCode) {
        return before(3, appCode, Long.MAX_VALUE, PAGE);
    }

    public List<QDMessage> loadMoreMessageWithAppCodeBeforeTime(String appCode, long time) {
        return before(3, appCode, time, PAGE);
    }

    public List<QDMessage> getSecretMessagesByAccount(String account) {
        return before(4, account, Long.MAX_VALUE, PAGE);
    }

    public List<QDMessage> loadMoreSecretMessageWithAccountBeforeTime(String account, long time) {
        return before(4, account, time, PAGE);
    }

    public QDMessage getLastUnreadMessageByAppCode(String appCode) {
        return newest("ctype = 3 AND chat_id = ? AND is_read = 0", appCode);
    }

    public QDMessage getLastUnreadAtSelfMessageByGroupId(String groupId) {
        return newest("ctype = 1 AND chat_id = ? AND is_read = 0 AND is_at_self = 1", groupId);
    }

    // The group's newest unread "new notice" message.
    public QDMessage getUnreadNoticeMessageByGroupId(String groupId) {
        return newest("ctype = 1 AND chat_id = ? AND is_read = 0 AND type = 'notify' AND ext_data = 'group_createnotice'",
                groupId);
    }

    // Search results and file lists are newest first; the image lists of a chat are in chat order.
    public List<QDMessage> getAtSelfMessageByGroupId(String groupId) {
        return where("ctype = 1 AND chat_id = ? AND is_at_self = 1", true, groupId);
    }

    public List<QDMessage> getFileMessageByGroupId(String groupId) {
        return where("ctype = 1 AND chat_id = ? AND type = 'file'", true, groupId);
    }

    public List<QDMessage> getFileMessageByAccountDesc(String account) {
        return where("ctype = 0 AND chat_id = ? AND type = 'file'", true, account);
    }

    // Files received in any chat.
    public List<QDMessage> getFileMessageListIn() {
        return where("direction = 1 AND type = 'file'", true);
    }

    public List<QDMessage> getImageMessageByAccount(String account) {
        return where("ctype = 0 AND chat_id = ? AND type = 'image'", false, account);
    }

    public List<QDMessage> getImageMessageByAccountDesc(String account) {
        return where("ctype = 0 AND chat_id = ? AND type = 'image'", true, account);
    }

    public List<QDMessage> getImageMessageByGroupId(String groupId) {
        return where("ctype = 1 AND chat_id = ? AND type = 'image'", false, groupId);
    }

    public List<QDMessage> getImageMessageByGroupIdDesc(String groupId) {
        return where("ctype = 1 AND chat_id = ? AND type = 'image'", true, groupId);
    }

    public List<QDMessage> searchGroupMessage(String key) {
        return where("ctype = 1 AND text LIKE ? ESCAPE '\\'", true, QDDatabase.like(key));
    }

    // Text of this user's one-to-one chats.
    public List<QDMessage> searchMessageBySelfAccount(String key) {
        return where("ctype = 0 AND text LIKE ? ESCAPE '\\'", true, QDDatabase.like(key));
    }

    private void setRead(List<QDMessage> messages, boolean startSecretClock) {
        for (QDMessage m : messages) {
            m.setIsRead(1);
            if (startSecretClock && (m.getExtData1() == null || m.getExtData1().isEmpty())) {
                m.setExtData1(String.valueOf(System.currentTimeMillis() * 1000));
            }
            updateMessage(m);
        }
    }

    public void setMessageReadByAccount(String account) {
        setRead(where("ctype = 0 AND chat_id = ? AND is_read = 0", false, account), false);
    }

    public void setMessageReadByGroupId(String groupId) {
        setRead(where("ctype = 1 AND chat_id = ? AND is_read = 0", false, groupId), false);
    }

    public void setMessageReadByAppCode(String appCode) {
        setRead(where("ctype = 3 AND chat_id = ? AND is_read = 0", false, appCode), false);
    }

    public void setNoticeMessageReadByGroupId(String groupId) {
        setRead(where("ctype = 1 AND chat_id = ? AND is_read = 0 AND type = 'notify' AND ext_data = 'group_createnotice'",
                false, groupId), false);
    }

    // Reading received secret messages starts their clock (extData1, the read time).
    public void setSecretMessageReadByAccount(String account) {
        setRead(where("ctype = 4 AND chat_id = ? AND direction = 1 AND is_read = 0", false, account), true);
    }

    // Deletes secret messages read more than SECRET_LIFE ago.
    public void deleteMessageTimeOut() {
        long limit = System.currentTimeMillis() * 1000 - SECRET_LIFE;
        QDDatabase.db().delete("message", "ctype = 4 AND read_time > 0 AND read_time < ?",
                new String[]{String.valueOf(limit)});
    }

    public void deleteMessageByMsgId(String msgId) {
        QDDatabase.db().delete("message", "msg_id = ?", new String[]{msgId});
    }

    public void deleteMessageByMsgIdList(Collection<String> msgIds) {
        for (String msgId : new ArrayList<>(msgIds)) {
            deleteMessageByMsgId(msgId);
        }
    }

    public void deleteMessageByAccount(String account) {
        QDDatabase.db().delete("message", "ctype = 0 AND chat_id = ?", new String[]{account});
    }

    public void deleteMessageByGroupId(String groupId) {
        QDDatabase.db().delete("message", "ctype = 1 AND chat_id = ?", new String[]{groupId});
    }

    public void deleteTable() {
        QDDatabase.db().delete("message", null, null);
    }
}
