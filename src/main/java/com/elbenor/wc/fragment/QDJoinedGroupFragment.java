package com.elbenor.wc.fragment;

import com.longchat.base.bean.QDGroup;
import com.longchat.base.model.QDLoginInfo;

/**
 * The groups the user has joined and does not own; the list itself is QDSelfGroupFragment's.
 */
public class QDJoinedGroupFragment extends QDSelfGroupFragment {

    public static QDJoinedGroupFragment newInstance(boolean isForward) {
        QDJoinedGroupFragment fragment = new QDJoinedGroupFragment();
        fragment.isForward = isForward;
        return fragment;
    }

    @Override
    public boolean accepts(QDGroup group) {
        return !QDLoginInfo.getInstance().getUserId().equals(group.getOwner());
    }
}
