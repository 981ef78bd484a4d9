package unnamed;

import android.text.TextUtils;

import com.elbenor.wc.entity.QDSearchEntity;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.bean.QDUser;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDUserDao;
import com.longchat.base.model.QDLoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the search screens (see QDSearchAllAdapter for the types) and the local search of one
 * chat's messages through the message table.
 */
public class SearchHelper {

    public static QDSearchEntity createDivider() {
        QDSearchEntity entity = new QDSearchEntity();
        entity.setType(0);
        return entity;
    }

    public static QDSearchEntity createTitle(String title) {
        QDSearchEntity entity = new QDSearchEntity();
        entity.setType(1);
        entity.setName(title);
        return entity;
    }

    /** A "more" row; its type (6 to 9) tells the screen which full list to open. */
    public static QDSearchEntity createMore(int type) {
        QDSearchEntity entity = new QDSearchEntity();
        entity.setType(type);
        return entity;
    }

    public static QDSearchEntity fromGroup(QDGroup group) {
        QDSearchEntity entity = new QDSearchEntity();
        entity.setType(2);
        entity.setId(group.getId());
        entity.setName(group.getName());
        entity.setIcon(group.getIcon());
        return entity;
    }

    public static QDSearchEntity fromFriend(QDFriend friend) {
        QDSearchEntity entity = new QDSearchEntity();
        entity.setType(3);
        entity.setId(friend.getAccount());
        entity.setName(friend.getName());
        entity.setIcon(friend.getIcon());
        return entity;
    }

    /** A message hit: type 4 in a group (the group's row), type 5 in a one-to-one chat (the other side's). */
    public static QDSearchEntity fromMessage(QDMessage message) {
        QDSearchEntity entity = new QDSearchEntity();
        if (message.getCtype() == 1) {
            entity.setType(4);
            entity.setId(message.getGroupId());
            QDGroup group = QDGroupDao.getInstance().getGroupById(message.getGroupId());
            entity.setName(group != null ? group.getName() : message.getGroupName());
            entity.setIcon(group != null ? group.getIcon() : null);
        } else {
            entity.setType(5);
            boolean sent = TextUtils.equals(message.getSenderAccount(), QDLoginInfo.getInstance().getUserId());
            entity.setId(sent ? message.getReceiverAccount() : message.getSenderAccount());
            entity.setName(sent ? message.getReceiverName() : message.getSenderName());
            QDUser user = QDUserDao.getInstance().getUserById(entity.getId());
            entity.setIcon(user != null ? user.getAvatar() : null);
        }
        entity.setCount(1);
        entity.setTime(message.getCreateTime());
        entity.setContent(message.getText());
        return entity;
    }

    /** The group's text messages containing the key, newest first, each as a row of the group. */
    public static List<QDSearchEntity> searchGroupMessages(String groupId, String key) {
        List<QDSearchEntity> list = new ArrayList<>();
        for (QDMessage message : QDMessageDao.getInstance().searchGroupMessage(key)) {
            if (TextUtils.equals(message.getGroupId(), groupId)) {
                list.add(fromMessage(message));
            }
        }
        return list;
    }

    /** The one-to-one chat's text messages containing the key, newest first, each as a row of the chat. */
    public static List<QDSearchEntity> searchPersonMessages(String account, String key) {
        List<QDSearchEntity> list = new ArrayList<>();
        for (QDMessage message : QDMessageDao.getInstance().searchMessageBySelfAccount(key)) {
            if (TextUtils.equals(message.getSenderAccount(), account)
                    || TextUtils.equals(message.getReceiverAccount(), account)) {
                list.add(fromMessage(message));
            }
        }
        return list;
    }
}
