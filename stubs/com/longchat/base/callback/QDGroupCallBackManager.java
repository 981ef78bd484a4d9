// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;

import java.util.List;

public class QDGroupCallBackManager extends QDCallBackList<QDGroupCallBack> {
    private static final QDGroupCallBackManager INSTANCE = new QDGroupCallBackManager();

    public static QDGroupCallBackManager getInstance() {
        return INSTANCE;
    }

    public void updateGroupInfo(String groupId, QDGroup group) {
        post(c -> c.updateGroupInfo(groupId, group));
    }

    public void updateNickName(String groupId, String account, String nickName) {
        post(c -> c.updateNickName(groupId, account, nickName));
    }

    public void ownerChange(String groupId, String account) {
        post(c -> c.ownerChange(groupId, account));
    }

    public void managerChange(String groupId, String account, int role) {
        post(c -> c.managerChange(groupId, account, role));
    }

    public void memberJoined(String groupId, List<QDGroupMember> members) {
        post(c -> c.memberJoined(groupId, members));
    }

    public void memberRemoved(String groupId, List<String> accounts) {
        post(c -> c.memberRemoved(groupId, accounts));
    }

    public void muteChange(String groupId, int isMute) {
        post(c -> c.muteChange(groupId, isMute));
    }

    public void memberMuteChange(String groupId, List<String> accounts, int isMute) {
        post(c -> c.memberMuteChange(groupId, accounts, isMute));
    }
}
