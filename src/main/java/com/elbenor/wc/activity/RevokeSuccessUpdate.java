/*
 * After a revoke succeeds, marks the message as revoked in the chat adapter. If it was the
 * session's latest message, rewrites the session's subject and latest message id. A group message
 * finds its session by group id; otherwise the session is keyed by the other party's account,
 * which depends on whether the current user sent the message.
 */
package com.elbenor.wc.activity;

import android.text.TextUtils;

import com.longchat.base.bean.QDSession;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.model.QDLoginInfo;
import com.elbenor.wc.R;

import unnamed.AppUtil;

public class RevokeSuccessUpdate implements Runnable {
    public final RevokeMessageCallback callback;

    public RevokeSuccessUpdate(RevokeMessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.adapter.revokeMessage(callback.message.getMsgId(), callback.activity.isGroup);

        QDSession session;
        if (TextUtils.isEmpty(callback.message.getGroupId())) {//单聊
            if (callback.message.getSenderAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {// 我发的
                session = QDSessionDao.getInstance().getSessionById(callback.message.getReceiverAccount());
            } else {
                session = QDSessionDao.getInstance().getSessionById(callback.message.getSenderAccount());
            }
        } else {// 群聊
            session = QDSessionDao.getInstance().getSessionById(callback.message.getGroupId());
        }
        // This check is an exact, case-sensitive match on the message id.
        if (TextUtils.equals(session.getMsgId(), callback.message.getMsgId())) {// 撤回的是最后一条消息
            // When this client flag is set in a non-group chat, the subject falls back to the last
            // remaining message, or to empty values if the chat is now empty. Otherwise the
            // subject becomes the self-revoke text.
            if (AppUtil.hasClientFlag(33554432) && !callback.activity.isGroup) {
                if (callback.activity.adapter.getCount() == 0) {
                    QDSessionDao.getInstance().updateSessionSubject(session.getId(), "", "");
                } else {
                    // For example, with three items left, both the subject and the message id come
                    // from index 2.
                    String subject = callback.activity.adapter.getItem(callback.activity.adapter.getCount() - 1).getSubject();
                    QDSessionDao.getInstance().updateSessionSubject(session.getId(), subject, callback.activity.adapter.getItem(callback.activity.adapter.getCount() - 1).getMsgId());
                }
            } else {

                String subject = callback.activity.getResources().getString(R.string.self_revoke_msg);
                QDSessionDao.getInstance().updateSessionSubject(session.getId(), subject, callback.activity.adapter.getItem(callback.activity.adapter.getCount() - 1).getMsgId());
            }
        }
    }
}
