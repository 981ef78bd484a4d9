/*
 * Lists a group's managers and lets the user appoint or remove them. Managers are read from the
 * local member database, and a header row shows their count against the "memberCount" extra.
 * Appointing opens the member picker for a result and sends the chosen accounts. Removing goes
 * through a warning dialog whose confirm listener reads the account and index saved by
 * showRemoveManagerDialog. changeManager sends either change to the server, then refreshes the
 * list and the count.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.view.QDWarnDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.MemberListAdapter;

public class QDGroupManagerListActivity extends QDBaseActivity {
    private ListView listView;

    /**
     * Owner account from the "owner" extra; it is added to the picker's ban list.
     */
    private String ownerAccount;
    /**
     * Current manager list, shared with the adapter. Removal edits it in place by index, and
     * appointment replaces it with a fresh database read.
     */
    private List<QDGroupMember> managers;
    private String groupId;
    private int memberCount;
    private String memberCountFormat;
    private String removeWarnFormat;

    private TextView countText;

    private MemberListAdapter adapter;

    /**
     * Index and single-account list of the manager being removed. showRemoveManagerDialog sets
     * them and the confirm listener reads them, so opening another dialog overwrites them.
     */
    private int removeIndex;
    private List<String> selectedAccounts;

    private QDWarnDialog.OnConfirmListener removeConfirmListener = new QDWarnDialog.OnConfirmListener() {

        @Override
        public void onConfirm() {
            // action type 0 removes the selected manager
            changeManager(0, selectedAccounts, removeIndex);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 111 is the request code used for the member picker, and the chosen accounts arrive
            // in "selectedIdList".
            if (requestCode == 111) {
                if (data == null) {
                    return;
                }

                ArrayList<String> result = data.getStringArrayListExtra("selectedIdList");
                // action type 1 appoints the selected members
                changeManager(1, result, 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);

        initTitleBar();
        listView = findViewById(R.id.lv_list);
        findViewById(R.id.view_search).setVisibility(View.GONE);

        titleBackText.setText(R.string.group_manager_list);
        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.mipmap.ic_add);

        memberCountFormat = context.getResources().getString(R.string.group_manager_count);
        removeWarnFormat = context.getResources().getString(R.string.remove_manager_warn);

        groupId = getIntent().getStringExtra("groupId");
        ownerAccount = getIntent().getStringExtra("owner");
        memberCount = getIntent().getIntExtra("memberCount", 0);
        managers = QDGroupMemberDao.getInstance().getManagerMembersByGroupId(groupId);

        // Header row above the list. Its text fills the group_manager_count format with
        // managers.size() and memberCount.
        View titleView = LayoutInflater.from(context).inflate(R.layout.item_contact_title, null);
        titleView.setBackgroundColor(Color.parseColor("#F8F8F8"));
        countText = titleView.findViewById(R.id.tv_name);
        titleView.findViewById(R.id.iv_line).setVisibility(View.INVISIBLE);
        countText.setText(String.format(memberCountFormat, managers.size(), memberCount));
        listView.addHeaderView(titleView);

        adapter = new MemberListAdapter(context, true);
        listView.setAdapter(adapter);
        adapter.setMembers(managers);

        titleRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ban list holding the owner and every current manager, passed to the picker as
                // "banIdList".
                ArrayList<String> banIdList = new ArrayList<>();
                banIdList.add(ownerAccount);
                for (QDGroupMember member : managers) {
                    banIdList.add(member.getAccount());
                }

                Intent intent = new Intent(context, QDGroupMemberListActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putStringArrayListExtra("banIdList", banIdList);
                // The picker opens in selectMode 1 with request code 111, and its result is
                // handled in onActivityResult.
                intent.putExtra("selectMode", 1);
                startActivityForResult(intent, 111);
            }
        });
    }

    /**
     * position indexes managers and supplies the name shown in the warning; account is the one
     * sent to the server on confirm.
     */
    public void showRemoveManagerDialog(int position, String account) {
        selectedAccounts = new ArrayList<>(1);
        selectedAccounts.add(account);
        removeIndex = position;
        String name = managers.get(position).getName();

        getWarnDialog().setTitleText(R.string.remove_manager);
        getWarnDialog().setCancelVisible(true);
        getWarnDialog().setContent(String.format(removeWarnFormat, name));
        getWarnDialog().setOnConfirmListener(removeConfirmListener);
        getWarnDialog().showDialog();
    }

    /**
     * Sends a manager change for the group: type 0 removes and type 1 appoints. The accounts are
     * serialized by Gson as a JSON array, for example ["u1"] for one account.
     */
    private void changeManager(final int type, List<String> members, final int position) {
        getWaitingDialog().showDialog();
        QDClient.getInstance().getGroupManager().changeManager(groupId, type,
                QDGson.getGson().toJson(members),
                new QDResultCallBack() {
                    @Override
                    public void onError(String message) {
                        getWaitingDialog().dismissDialog();
                        QDUtil.showToast(context, message);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        getWaitingDialog().dismissDialog();
                        // Removal deletes the row at the saved index locally. Appointment rereads
                        // the managers from the database and gives the new list to the adapter.
                        if (type == 0) {
                            managers.remove(position);
                            adapter.notifyDataSetChanged();
                        } else {
                            managers = QDGroupMemberDao.getInstance().getManagerMembersByGroupId(groupId);
                            adapter.setMembers(managers);
                        }

                        // The header count is refreshed in both cases; for example, removing one
                        // of 3 managers shows 2 against memberCount.
                        countText.setText(String.format(memberCountFormat, managers.size(), memberCount));
                    }
                });
    }
}
