/*
 * Reuses the friend-selection screen to pick among one group's members: loadContacts lists every
 * member of groupId, without show/hide filtering, type setting or the empty-list exit.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;

import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.database.QDGroupMemberDao;
import com.elbenor.wc.entity.QDContact;

import java.util.List;

import unnamed.ContactListFactory;

/**
 * 群成员列表
 */
public class QDSelectMemberActivity extends QDSelectFriendActivity {
    public String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which calls loadContacts and so needs groupId already set.
        groupId = getIntent().getStringExtra("groupId");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadContacts() {
        List<QDGroupMember> groupMembers = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
        for (QDGroupMember groupMember : groupMembers) {
            QDContact contact = ContactListFactory.createGroupMemberContact(groupMember);
            listedContacts.add(contact);
        }
        adapter.setContacts(listedContacts);
    }
}
