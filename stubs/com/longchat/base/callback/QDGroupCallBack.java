// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;

import java.util.List;

public interface QDGroupCallBack {
    void updateGroupInfo(String groupId, QDGroup group);
    void updateNickName(String groupId, String account, String nickName);
    void ownerChange(String groupId, String account);
    void managerChange(String groupId, String account, int role);
    void memberJoined(String groupId, List<QDGroupMember> members);
    void memberRemoved(String groupId, List<String> accounts);
    void muteChange(String groupId, int isMute);
    void memberMuteChange(String groupId, List<String> accounts, int isMute);
}
