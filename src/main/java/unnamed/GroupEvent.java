package unnamed;

import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;

import java.util.List;

/**
 * A change to a group, posted on the event bus for the open group screens. The type (also read
 * as the action) tells what changed: 0 name, 1 description, 2 a member's nickname, 3 mute or
 * managers, 4 members added, 5 history cleared, 6 left or disbanded, 7 new owner, 8 invite type.
 */
public class GroupEvent {
    private int type;
    private String groupId;
    private QDGroup group;
    private QDGroupMember member;
    private List<QDGroupMember> members;
    private String userId;
    private int inviteType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return type;
    }

    public void setAction(int action) {
        this.type = action;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public QDGroup getGroup() {
        return group;
    }

    public void setGroup(QDGroup group) {
        this.group = group;
    }

    public void setData(QDGroup group) {
        this.group = group;
    }

    public void setData(QDGroupMember member) {
        this.member = member;
    }

    public QDGroupMember getMember() {
        return member;
    }

    public List<QDGroupMember> getMembers() {
        return members;
    }

    public void setMembers(List<QDGroupMember> members) {
        this.members = members;
    }

    /** The new owner's account of a type 7 event. */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return userId;
    }

    public String getOwnerId() {
        return userId;
    }

    public int getInviteType() {
        return inviteType;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }
}
