// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import android.os.Handler;
import android.os.Looper;

import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Holds the QDGroupCallBack listeners and hands each event to all of them on the main thread.
public class QDGroupCallBackManager implements QDGroupCallBack {
    private static final QDGroupCallBackManager INSTANCE = new QDGroupCallBackManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<QDGroupCallBack> callBacks = new CopyOnWriteArrayList<>();

    public static QDGroupCallBackManager getInstance() {
        return INSTANCE;
    }

    public void addCallBack(QDGroupCallBack callBack) {
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }
    public void removeCallBack(QDGroupCallBack callBack) {
        callBacks.remove(callBack);
    }

    @Override
    public void updateGroupInfo(final String groupId, final QDGroup group) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack c : callBacks) {
                    c.updateGroupInfo(groupId, group);
                }
            }
        });
    }

    @Override
    public void updateNickName(final String groupId, final String account, final String nickName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack c : callBacks) {
                    c.updateNickName(groupId, account, nickName);
                }
            }
        });
    }

    @Override
    public void ownerChange(final String groupId, final String account) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack c : callBacks) {
                    c.ownerChange(groupId, account);
                }
            }
        });
    }

    @Override
    public void managerChange(final String groupId, final String account, final int role) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack c : callBacks) {
                    c.managerChange(groupId, account, role);
                }
            }
        });
    }

    @Override
    public void memberJoined(final String groupId, final List<QDGroupMember> members) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack c : callBacks) {
                    c.memberJoined(groupId, members);
                }
            }
        });
    }

    @Override
    public void memberRemoved(final String groupId, final List<String> accounts) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack c : callBacks) {
                    c.memberRemoved(groupId, accounts);
                }
            }
        });
    }

    @Override
    public void muteChange(final String groupId, final int isMute) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack c : callBacks) {
                    c.muteChange(groupId, isMute);
                }
            }
        });
    }

    @Override
    public void memberMuteChange(final String groupId, final List<String> accounts, final int isMute) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack c : callBacks) {
                    c.memberMuteChange(groupId, accounts, isMute);
                }
            }
        });
    }
}
