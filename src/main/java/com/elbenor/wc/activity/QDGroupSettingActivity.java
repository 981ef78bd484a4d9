/*
 * Shows and edits the settings of one chat group: its members, name, description, nickname, QR
 * code, background, notice, files, the mute and pin switches, clearing history, complaints, and
 * exit or disband. onCreate loads the group, its members and its conversation from local DAOs by
 * the "groupId" extra, then builds every settings row and registers for group callbacks and
 * EventBus group events. Those callbacks and events refresh the shared fields (group, selfMember,
 * members) and the rows that depend on them. Member add and remove go out through
 * startActivityForResult and return in onActivityResult, while clear and exit or disband go
 * through one shared action sheet.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDConversation;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.callback.QDGroupCallBack;
import com.longchat.base.callback.QDGroupCallBackManager;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDConversationDao;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppUtil;
import unnamed.ChooserDialog;
import org.greenrobot.eventbus.EventBus;
import unnamed.FormRowHolder;
import unnamed.GroupEvent;
import unnamed.GroupMemberAdapter;
import unnamed.ItemClickListener;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for every settings row and as a group callback, so server-side
 * membership and role changes reach this screen while it is open.
 */
public class QDGroupSettingActivity extends QDBaseActivity implements View.OnClickListener,
        QDGroupCallBack {
    public GridView memberGrid;
    public GroupMemberAdapter memberAdapter;
    public TextView moreText;
    public TextView clearHistoryText;
    public TextView exitText;
    public View nameView;
    public View scanView;
    public View descView;
    public View nicknameView;
    public View managerView;
    public View msgDisturbView;
    public View msgTopView;
    public View historyView;
    public View noticeView;
    public View fileView;
    public View complaintView;
    public View backgroundView;
    public TextView nicknameText;
    public ImageView nicknameImage;
    public TextView nameText;
    public ImageView qrImage;
    public TextView descText;

    /**
     * Replaced wholesale by several callbacks and events, so other code must read it again rather
     * than keep an old reference.
     */
    public QDGroup group;
    /**
     * The current user's membership, used for role checks. Role 0 hides the manage row and the
     * nickname arrow, and any other role shows them. After onCreate it is never null.
     */
    public QDGroupMember selfMember;
    public String groupId;
    /**
     * Usually holds only the rows shown in the grid, because refreshMembers swaps in a trimmed
     * sublist. Grid click positions are counted against this list, not the full member list.
     */
    public List<QDGroupMember> members;

    /**
     * The local conversation record for this group, looked up with type 1. It may be null, and
     * both the switch setup and updateTitleDrawable allow for that.
     */
    public QDConversation conversation;
    public String clearHistoryWarn;
    public String exitWarn;
    public String disbandWarn;
    public String sureText;
    public String sureClearText;
    /**
     * One dialog shared by clear history and exit or disband. The caller sets the message and its
     * single item before showing it.
     */
    public ChooserDialog actionSheet;
    /**
     * The listener tells the two uses apart only by which item text was picked. That is why each
     * caller puts just one item, either sureClearText or sureText, into the dialog.
     */
    public ChooserDialog.OnPhotoPickListener actionListener = new
            ChooserDialog.OnPhotoPickListener() {
                @Override
                public void onPick(String item, int which) {
                    // Clearing history deletes the group's messages and blanks the session subject
                    // locally, with no server call. It then posts a group event of type 5 so other
                    // screens can react.
                    if (item.equalsIgnoreCase(sureClearText)) {
                        QDMessageDao.getInstance().deleteMessageByGroupId(groupId);
                        QDSessionDao.getInstance().updateSessionSubject(groupId, "");
                        GroupEvent groupEvent = new GroupEvent();
                        groupEvent.setGroupId(groupId);
                        groupEvent.setType(5);
                        EventBus.getDefault().post(groupEvent);
                    } else if (item.equalsIgnoreCase(sureText)) {
                        QDResultCallBack callBack = new QDResultCallBack() {
                            @Override
                            public void onError(String errorString) {
                                getWaitingDialog().dismissLoading();
                                QDUtil.showToast(context, errorString);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                getWaitingDialog().dismissLoading();
                                QDUtil.deleteGroupSessionAndMessage(groupId);
                                GroupEvent groupEvent = new GroupEvent();
                                groupEvent.setGroupId(groupId);
                                groupEvent.setType(6);
                                EventBus.getDefault().post(groupEvent);
                                QDGroupSettingActivity.this.finish();
                            }
                        };
                        getWaitingDialog().showLoading();
                        // The owner cannot leave, so an owner disbands the whole group and anyone
                        // else exits. For example, if the owner id equals the logged-in user id,
                        // deleteGroup is called.
                        if (group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance()
                                .getUserId())) {
                            QDClient.getInstance().getGroupManager().deleteGroup(groupId, callBack);
                        } else {
                            QDClient.getInstance().getGroupManager().exitGroup(groupId, callBack);
                        }
                    }
                }
            };

    @Override
    public void memberJoined(String groupId, List<QDGroupMember> members) {
        if (groupId.equalsIgnoreCase(group.getId())) {
            List<QDGroupMember> aMembers = QDGroupMemberDao.getInstance().getMembersByGroupId
                    (groupId);
            // The grid and the title count both come from the freshly loaded list.
            members = aMembers;
            refreshMembers();
            titleBackText.setText(getResources().getString(R.string.chat_group_title,
                    String.valueOf(aMembers.size())));
        }
    }

    /**
     * The title is set before refreshMembers trims members, so it shows the full member count. If
     * the removed ids include the current user, the screen closes.
     */
    @Override
    public void memberRemoved(String groupId, List<String> memberIds) {
        if (groupId.equalsIgnoreCase(group.getId())) {
            members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
            titleBackText.setText(getResources().getString(R.string.chat_group_title,
                    String.valueOf(members.size())));
            refreshMembers();
            if (memberIds.contains(QDLoginInfo.getInstance().getUserId())) {
                finish();
            }
        }
    }

    /**
     * Reloads the list and redraws the grid so the changed nickname shows up. The title count is
     * left as it is.
     */
    @Override
    public void updateNickName(String groupId, String memberId, String nickName) {
        if (groupId.equalsIgnoreCase(group.getId())) {
            members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
            refreshMembers();
        }
    }

    /**
     * Only the group reference and the adapter are updated here. The name and description rows are
     * refreshed through group events instead.
     */
    @Override
    public void updateGroupInfo(String groupId, QDGroup aGroup) {
        if (group.getId().equalsIgnoreCase(groupId)) {
            group = aGroup;
            memberAdapter.setGroup(group);
        }
    }

    @Override
    public void memberMuteChange(String groupId, List<String> memberIds, int isMute) {

    }

    @Override
    public void muteChange(String groupId, int isMute) {
        if (groupId.equalsIgnoreCase(group.getId())) {
            group.setIsMute(isMute);
        }
    }

    /**
     * Compares against the owner stored before the change, and only overwrites it at the end. The
     * former owner drops to role 0 and the new owner gets role 2. If group.setOwner ran first, the
     * old-owner test would fail for the former owner.
     */
    @Override
    public void ownerChange(String groupId, String ownerId) {
        if (groupId.equalsIgnoreCase(group.getId())) {
            members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
            // Role changes only when the current user is the former owner or the new owner. Other
            // members' roles stay as they are.
            if (group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId()) ||
                    ownerId.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                if (group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    selfMember.setRole(0);
                } else {
                    selfMember.setRole(2);
                }
                memberAdapter.setSelfMember(selfMember);
                if (selfMember.getRole() == 0) {
                    managerView.setVisibility(View.GONE);
                    nicknameImage.setVisibility(View.INVISIBLE);
                } else {
                    managerView.setVisibility(View.VISIBLE);
                    nicknameImage.setVisibility(View.VISIBLE);
                    qrImage.setVisibility(View.VISIBLE);
                }
            }
            refreshMembers();
            group.setOwner(ownerId);
        }
    }

    /**
     * type is written straight into the current user's role when the changed member is this user,
     * so type 0 hides the manage row just as role 0 does in onCreate.
     */
    @Override
    public void managerChange(String groupId, String memberId, int type) {
        if (groupId.equalsIgnoreCase(group.getId())) {
            members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
            // The title is set from the full reloaded list before refreshMembers trims it.
            if (memberId.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                selfMember.setRole(type);
                memberAdapter.setSelfMember(selfMember);
                if (selfMember.getRole() == 0) {
                    managerView.setVisibility(View.GONE);
                    nicknameImage.setVisibility(View.INVISIBLE);
                } else {
                    managerView.setVisibility(View.VISIBLE);
                    nicknameImage.setVisibility(View.VISIBLE);
                    qrImage.setVisibility(View.VISIBLE);
                }
            }
            titleBackText.setText(getResources().getString(R.string.chat_group_title,
                    String.valueOf(members.size())));
            refreshMembers();
        }
    }

    /**
     * Receives group events posted from this screen and from others. The type decides which fields
     * and rows are refreshed. Events for other groups are ignored.
     */
    @Subscribe
    public void onGroupEvent(GroupEvent event) {
        if (!group.getId().equalsIgnoreCase(event.getGroupId())) {
            return;
        }
        switch (event.getType()) {
            case 0:
                group = event.getGroup();
                nameText.setText(group.getName());
                titleBackText.setText(getResources().getString(R.string.chat_group_title,
                        String.valueOf(group.getUserCount())));
                QDSessionDao.getInstance().updateSessionNameById(group.getId(), group.getName());
                break;
            case 1:
                group = event.getGroup();
                descText.setText(group.getDescription());
                break;
            case 3:
                group = event.getGroup();
                break;
            // A change to the invite type only patches the field on the existing group and passes
            // it to the adapter, unlike cases 0, 1 and 3, which replace the whole group.
            case 8:
                group.setInviteType(event.getInviteType());
                memberAdapter.setGroup(group);
                break;
            // A nickname change updates the current user's own row if it matches. It then patches
            // the matching grid cell in place. position stays -1 when the member is not among the
            // visible cells, for example past the trimmed grid, and then nothing is patched.
            case 2:
                QDGroupMember member = event.getMember();
                if (selfMember.getAccount().equalsIgnoreCase(member.getAccount())) {
                    selfMember.setNameSp(member.getNameSp());
                    selfMember.setNickName(member.getNickName());
                    nicknameText.setText(member.getNickName());
                }
                List<QDGroupMember> aMembers = memberAdapter.getMembers();
                int position = -1;
                for (int i = 0; i < aMembers.size(); i++) {
                    QDGroupMember aMember = aMembers.get(i);
                    if (aMember.getAccount().equalsIgnoreCase(member.getAccount())) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    memberAdapter.updateMemberName(position, member.getNickName(), member.getNameSp());
                }
                break;
            // The title count is derived rather than reloaded: for example, a group count of 20
            // plus 3 newly added members shows 23.
            case 4:
                members.addAll(event.getMembers());
                refreshMembers();
                titleBackText.setText(getResources().getString(R.string.chat_group_title,
                        String.valueOf(group.getUserCount() + event.getMembers().size())));
                break;
            // Handles ownership being handed away from the current user. The user becomes role 0,
            // the manage row and nickname arrow are hidden, and the exit row switches from disband
            // to exit.
            case 7:
                group.setOwner(event.getOwnerId());
                members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
                selfMember.setRole(0);
                memberAdapter.setSelfMember(selfMember);
                memberAdapter.setMembers(members);
                managerView.setVisibility(View.GONE);
                nicknameImage.setVisibility(View.INVISIBLE);
                exitText.setText(R.string.exit_group);
                break;
        }
    }

    /**
     * Finishes both member pickers. Request code 109 comes from openMemberPicker and adds members.
     * Request code 110 comes from the "remove" grid cell and removes members. On success the list
     * is reloaded, the title gets the full count, and the grid is refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The chosen ids are sent as a JSON array built by Gson, for example the list a, b
            // becomes ["a","b"].
            ArrayList<String> memberIdList = data.getStringArrayListExtra("selectedIdList");
            getWaitingDialog().showLoading();
            QDResultCallBack callBack = new QDResultCallBack() {
                @Override
                public void onError(String errorString) {
                    getWaitingDialog().dismissLoading();
                    QDUtil.showToast(context, errorString);
                }

                @Override
                public void onSuccess(Object result) {
                    getWaitingDialog().dismissLoading();
                    members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
                    titleBackText.setText(getResources().getString(R.string
                                    .chat_group_title,
                            String.valueOf(members.size())));
                    refreshMembers();
                }
            };
            if (requestCode == 109) {
                QDClient.getInstance().getGroupManager().addMember(groupId, QDGson.getGson().toJson
                        (memberIdList), callBack);
            } else if (requestCode == 110) {
                QDClient.getInstance().getGroupManager().removeMember(groupId, QDGson.getGson().toJson
                        (memberIdList), callBack);
            }
        }
    }

    /**
     * Routes each row to its target screen. Most pass the group id, and the notice, file and
     * description screens also get the user's role so they can decide what may be edited.
     */
    @Override
    public void onClick(View v) {
        Intent anIntent;
        switch (v.getId()) {
            case R.id.tv_more:
                anIntent = new Intent(context, QDGroupMemberListActivity.class);
                anIntent.putExtra("groupId", group.getId());
                startActivity(anIntent);
                break;
            // The exit row reuses the action sheet with the disband warning for the owner and the
            // exit warning otherwise. Both show the same confirm item, and the listener picks the
            // action.
            case R.id.tv_exit:
                if (group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    actionSheet.setMessage(disbandWarn);
                } else {
                    actionSheet.setMessage(exitWarn);
                }
                actionSheet.setItems(new String[]{sureText});
                actionSheet.showDialog();
                break;
            case R.id.view_background:
                anIntent = new Intent(context, QDSetChatBackgroundActivity.class);
                anIntent.putExtra("chatId", groupId);
                anIntent.putExtra("isGroup", true);
                startActivity(anIntent);
                break;
            case R.id.view_manager:
                anIntent = new Intent(context, QDGroupManagerActivity.class);
                anIntent.putExtra("groupId", group.getId());
                startActivity(anIntent);
                break;
            case R.id.tv_clear_history:
                actionSheet.setMessage(clearHistoryWarn);
                actionSheet.setItems(new String[]{sureClearText});
                actionSheet.showDialog();
                break;
            case R.id.view_history:
                anIntent = new Intent(context, QDGroupSearchActivity.class);
                anIntent.putExtra("chatId", group.getId());
                anIntent.putExtra("isGroup", true);
                startActivity(anIntent);
                break;
            case R.id.view_notice:
                anIntent = new Intent(context, QDGroupNoticeActivity.class);
                anIntent.putExtra("groupId", group.getId());
                anIntent.putExtra("groupRole", selfMember.getRole());
                startActivity(anIntent);
                break;
            case R.id.view_file:
                anIntent = new Intent(context, QDGroupFileActivity.class);
                anIntent.putExtra("groupId", group.getId());
                anIntent.putExtra("groupRole", selfMember.getRole());
                startActivity(anIntent);
                break;
            // The complaint page address is built from the web file server URL with the target
            // type, the group id and the URI-encoded group name as query parameters, and then
            // opened as a link.
            case R.id.view_complaint:
                String complainUrl = AppUtil
                        .getWebFileServerUrl() +
                        "/connect/complaint/create" +
                        "?target_type=group" +
                        "&target_id=" + groupId +
                        "&target_name=" + Uri.encode(group.getName()) +
                        "&token=" +
                        "[token]";
                AppUtil.openLink(context, complainUrl);
                break;
            case R.id.view_scan:
                anIntent = new Intent(context, QDQrcodeActivity.class);
                anIntent.putExtra("group", group);
                startActivity(anIntent);
                break;
            case R.id.view_nickname:
                anIntent = new Intent(context, QDGroupSetNicknameActivity.class);
                anIntent.putExtra("groupId", group.getId());
                anIntent.putExtra("groupNickname", nicknameText.getText().toString());
                anIntent.putExtra("groupIcon", group.getIcon());
                startActivity(anIntent);
                break;
            // Only a member with a nonzero role can open the rename screen, matching the name row
            // being hidden for role 0 in setupNameItem.
            case R.id.view_name:
                if (selfMember != null && selfMember.getRole() != 0) {
                    anIntent = new Intent(context, QDGroupSetNameActivity.class);
                    anIntent.putExtra("groupId", group.getId());
                    anIntent.putExtra("groupName", group.getName());
                    anIntent.putExtra("groupIcon", group.getIcon());
                    startActivity(anIntent);
                }
                break;
            case R.id.view_desc:
                anIntent = new Intent(context, QDGroupSetDescActivity.class);
                anIntent.putExtra("groupId", group.getId());
                anIntent.putExtra("groupDesc", group.getDescription());
                anIntent.putExtra("groupRole", selfMember.getRole());
                startActivity(anIntent);
                break;
        }
    }

    /**
     * Order matters here: the group must exist before anything else runs, and selfMember is
     * searched for before bindViews. The adapter is created only after the views exist, and
     * registration comes last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        initTitleBar();

        groupId = getIntent().getStringExtra("groupId");
        group = QDGroupDao.getInstance().getGroupById(groupId);
        // An unknown group id closes the screen at once, so none of the later setup or
        // registration runs.
        if (group == null) {
            QDUtil.showToast(context, R.string.group_not_exist);
            finish();
            return;
        }
        members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
        conversation = QDConversationDao.getInstance().getConversationByIdAndType(groupId, 1);
        sureClearText = context.getResources().getString(R.string.sure_clear);
        clearHistoryWarn = context.getResources().getString(R.string.clear_history_warn);
        disbandWarn = context.getResources().getString(R.string.disbanded_group_warn);
        exitWarn = context.getResources().getString(R.string.exit_group_warn);
        sureText = context.getResources().getString(R.string.str_sure);
        // Finds the current user by exact account match. If the user is not in the list,
        // selfMember stays null until the fallback below.
        for (QDGroupMember member : members) {
            if (member.getAccount().equals(QDLoginInfo.getInstance().getUserId())) {
                selfMember = member;
                break;
            }
        }

        // bindViews runs while selfMember may still be null. setupNameItem treats null like role 0
        // and hides the name content.
        bindViews();
        // A placeholder built from the login info, so later code can read selfMember without null
        // checks.
        if (selfMember == null) {
            selfMember = new QDGroupMember();
            selfMember.setAccount(QDLoginInfo.getInstance().getUserId());
            selfMember.setName(QDLoginInfo.getInstance().getUserName());
            selfMember.setIcon(QDLoginInfo.getInstance().getUserIcon());
            selfMember.setGroupId(groupId);
        }
        if (selfMember.getRole() == 0) {
            managerView.setVisibility(View.GONE);
            nicknameImage.setVisibility(View.INVISIBLE);
        } else {
            nicknameImage.setVisibility(View.VISIBLE);
            qrImage.setVisibility(View.VISIBLE);
        }
        // The exit row's label depends on ownership: the owner sees disband and others see exit.
        if (group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            exitText.setText(R.string.disbanded_group);
        } else {
            exitText.setText(R.string.exit_group);
        }

        // Groups of type 1 or 3 get no exit or disband row.
        if (group.getType() == 3 || group.getType() == 1) {
            exitText.setVisibility(View.GONE);
        }

        updateTitleDrawable();

        context.getResources().getString(R.string.people_count);
        titleBackText.setText(getResources().getString(R.string.chat_group_title,
                String.valueOf(members.size())));
        // The adapter needs selfMember and group at creation, so it is built only after both are
        // settled. refreshMembers then fills it.
        memberAdapter = new GroupMemberAdapter(context, selfMember, group);
        memberGrid.setAdapter(memberAdapter);
        refreshMembers();
        nameText.setText(group.getName());
        descText.setText(group.getDescription());
        if (TextUtils.isEmpty(selfMember.getNickName())) {
            nicknameText.setText(selfMember.getName());
        } else {
            nicknameText.setText(selfMember.getNickName());
        }
        // Registration happens last, only for a group that exists. onDestroy undoes both
        // registrations.
        EventBus.getDefault().register(this);
        QDGroupCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        QDGroupCallBackManager.getInstance().removeCallBack(this);
    }

    /**
     * Adds the no-disturb icon at the end of the title when the conversation's no-disturbing style
     * is 1, and otherwise shows only the back icon.
     */
    public final void updateTitleDrawable() {
        if (conversation != null && conversation.getNoDisturbingStyle() == 1) {
            titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap
                    .ic_title_white_back, 0, R.drawable.ic_disturb_white, 0);
        } else {
            titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap
                    .ic_title_white_back, 0, 0, 0);
        }
    }

    /**
     * Finds every row, lets each setup method fill its row, then wires the clicks. The setup
     * methods assign nameText, qrImage, descText, nicknameText and nicknameImage, so those fields
     * are null until this has run.
     */
    public final void bindViews() {
        moreText = findViewById(R.id.tv_more);
        memberGrid = findViewById(R.id.grid_view);
        nameView = findViewById(R.id.view_name);
        scanView = findViewById(R.id.view_scan);
        descView = findViewById(R.id.view_desc);
        nicknameView = findViewById(R.id.view_nickname);
        backgroundView = findViewById(R.id.view_background);
        managerView = findViewById(R.id.view_manager);
        msgDisturbView = findViewById(R.id.view_msg_disturb);
        msgTopView = findViewById(R.id.view_msg_top);
        historyView = findViewById(R.id.view_history);
        noticeView = findViewById(R.id.view_notice);
        fileView = findViewById(R.id.view_file);
        clearHistoryText = findViewById(R.id.tv_clear_history);
        exitText = findViewById(R.id.tv_exit);
        complaintView = findViewById(R.id.view_complaint);

        // Client flag 128 hides the chat background row. The row is still set up and wired.
        if (AppUtil.hasClientFlag(128)) {
            backgroundView.setVisibility(View.GONE);
        }
        setupNameItem();
        setupQrItem();
        setupDescItem();
        setupNicknameItem();
        setupBackgroundItem();
        setupManageItem();
        setupDisturbItem();
        setupTopItem();
        setupHistoryItem();
        setupComplaintItem();
        initActionSheet();
        setupNoticeItem();
        setupFileItem();

        managerView.setOnClickListener(this);
        moreText.setOnClickListener(this);
        scanView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        descView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        clearHistoryText.setOnClickListener(this);
        exitText.setOnClickListener(this);
        historyView.setOnClickListener(this);
        fileView.setOnClickListener(this);
        noticeView.setOnClickListener(this);
        complaintView.setOnClickListener(this);
        // The grid shows the members first, followed by two action cells. With 13 members shown,
        // position 13 opens the add picker, position 14 opens the remove list, and 0 to 12 open a
        // user's details.
        memberGrid.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                if (position == members.size()) {
                    openMemberPicker();
                } else if (position == members.size() + 1) {
                    // The owner and the current user are always excluded from removal, and the
                    // owner appears only once even when the owner is the current user.
                    ArrayList<String> banList = new ArrayList<>(1);
                    banList.add(group.getOwner());
                    if (!group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                        banList.add(QDLoginInfo.getInstance().getUserId());
                    }
                    Intent anIntent = new Intent(context, QDGroupMemberListActivity.class);
                    anIntent.putExtra("groupId", groupId);
                    anIntent.putStringArrayListExtra("banIdList", banList);
                    anIntent.putExtra("selectMode", 1);
                    startActivityForResult(anIntent, 110);
                } else {
                    QDGroupMember member = memberAdapter.getItem(position);
                    Intent intent = new Intent(context, QDUserDetailActivity.class);
                    intent.putExtra("userId", member.getAccount());
                    startActivity(intent);
                }
            }
        });
    }

    public final void setupFileItem() {
        FormRowHolder fileItem = new FormRowHolder(fileView);
        fileItem.titleText.setText(R.string.group_file);
        fileItem.contentLayout.setVisibility(View.VISIBLE);
        fileItem.arrowImage.setVisibility(View.INVISIBLE);
    }

    public final void setupNoticeItem() {
        FormRowHolder noticeItem = new FormRowHolder(noticeView);
        noticeItem.titleText.setText(R.string.group_notice);
        noticeItem.contentLayout.setVisibility(View.VISIBLE);
    }

    public final void setupComplaintItem() {
        FormRowHolder complaintItem = new FormRowHolder(complaintView);
        complaintItem.titleText.setText("投诉");
        complaintItem.contentLayout.setVisibility(View.VISIBLE);
        complaintItem.arrowImage.setVisibility(View.INVISIBLE);
    }

    public final void setupHistoryItem() {
        FormRowHolder historyItem = new FormRowHolder(historyView);
        historyItem.titleText.setText(R.string.search_chat_history);
        historyItem.contentLayout.setVisibility(View.VISIBLE);
        historyItem.arrowImage.setVisibility(View.INVISIBLE);
    }

    /**
     * The switch starts checked for any no-disturbing style other than 0, and a null conversation
     * counts as off. Toggling sends style 1 or 0 to the server.
     */
    public final void setupDisturbItem() {
        final FormRowHolder disturbItem = new FormRowHolder(msgDisturbView);
        disturbItem.titleText.setText(R.string.msg_disturb);
        disturbItem.switchView.setVisibility(View.VISIBLE);
        disturbItem.arrowImage.setVisibility(View.INVISIBLE);
        if (conversation == null || conversation.getNoDisturbingStyle() == 0) {
            disturbItem.switchView.setChecked(false);
        } else {
            disturbItem.switchView.setChecked(true);
        }
        disturbItem.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saveNoDisturbing(1);
                } else {
                    saveNoDisturbing(0);
                }
            }
        });
    }

    /**
     * Pinning works like the no-disturb switch but writes "is_top". A null conversation starts
     * unchecked.
     */
    public final void setupTopItem() {
        FormRowHolder topItem = new FormRowHolder(msgTopView);
        topItem.titleText.setText(R.string.msg_top);
        topItem.switchView.setVisibility(View.VISIBLE);
        if (conversation == null || conversation.getIsTop() == 0) {
            topItem.switchView.setChecked(false);
        } else {
            topItem.switchView.setChecked(true);
        }
        topItem.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saveTop(1);
                } else {
                    saveTop(0);
                }
            }
        });
    }

    public final void setupManageItem() {
        FormRowHolder managerItem = new FormRowHolder(managerView);
        managerItem.titleText.setText(R.string.group_manage);
        managerItem.contentLayout.setVisibility(View.VISIBLE);
        managerItem.arrowImage.setVisibility(View.INVISIBLE);
    }

    public final void setupBackgroundItem() {
        FormRowHolder backgroundItem = new FormRowHolder(backgroundView);
        backgroundItem.titleText.setText(R.string.set_chat_background);
        backgroundItem.contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The row's value text becomes descText, which onCreate and the group events fill in.
     */
    public final void setupDescItem() {
        FormRowHolder descItem = new FormRowHolder(descView);
        descItem.titleText.setText(R.string.group_desc);
        descItem.contentLayout.setVisibility(View.VISIBLE);
        descText = descItem.valueText;
    }

    /**
     * The row's arrow becomes qrImage, which is shown for nonzero roles.
     */
    public final void setupQrItem() {
        FormRowHolder qrItem = new FormRowHolder(scanView);
        qrItem.titleText.setText(R.string.qr_code);
        qrItem.contentLayout.setVisibility(View.VISIBLE);
        qrItem.iconView.setBackgroundResource(R.mipmap.ic_qr_code);
        qrImage = qrItem.arrowImage;
    }

    /**
     * The nickname value and arrow are kept so role changes can hide the arrow and events can
     * update the text.
     */
    public final void setupNicknameItem() {
        FormRowHolder nicknameItem = new FormRowHolder(nicknameView);
        nicknameItem.titleText.setText(R.string.group_nickname);
        nicknameItem.contentLayout.setVisibility(View.VISIBLE);
        nicknameText = nicknameItem.valueText;
        nicknameImage = nicknameItem.arrowImage;
    }

    public final void setupNameItem() {
        FormRowHolder nameItem = new FormRowHolder(nameView);
        nameItem.titleText.setText(R.string.group_name);
        nameItem.contentLayout.setVisibility(View.VISIBLE);
        nameText = nameItem.valueText;
        // A null selfMember or role 0 hides the row's content, so plain members cannot see or open
        // the rename target.
        if (selfMember == null || selfMember.getRole() == 0) {
            nameItem.contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Trims members to what the grid shows and hands it to the adapter. Because members is
     * overwritten with a sublist, callers that need the full count read it before calling this or
     * reload from the DAO.
     */
    public final void refreshMembers() {
        moreText.setVisibility(View.GONE);
        // Managers see fewer members in the grid; the rest is reached through "more"
        int visibleMemberCount = 13;
        int totalCount = members.size();
        // For example, with 20 members a nonzero role keeps 13 and role 0 keeps 15. With 14
        // members, a nonzero role is trimmed to 13 while role 0 keeps all 14. Either way "more" is
        // shown only when trimming happened.
        if (selfMember != null && selfMember.getRole() != 0) {
            if (totalCount > visibleMemberCount) {
                // members is replaced by a view of its first entries, so after this call it holds
                // at most 13 or 15 members. The grid click positions see this trimmed list.
                members = members.subList(0, visibleMemberCount);
                moreText.setVisibility(View.VISIBLE);
            }
        } else {
            if (totalCount > visibleMemberCount + 2) {
                members = members.subList(0, visibleMemberCount + 2);
                moreText.setVisibility(View.VISIBLE);
            }
        }
        memberAdapter.setMembers(members);
    }

    /**
     * Every current member is put on the ban list from a fresh DAO read, not from the trimmed
     * field, so members past the visible grid also cannot be picked again.
     */
    public final void openMemberPicker() {
        ArrayList<String> banList = new ArrayList<>();
        for (QDGroupMember member : QDGroupMemberDao.getInstance().getMembersByGroupId(groupId)) {
            banList.add(member.getAccount());
        }
        Intent anIntent = new Intent(context, QDSelectContactActivity.class);
        anIntent.putExtra("selectMode", 1001);
        anIntent.putStringArrayListExtra("banIdList", banList);
        startActivityForResult(anIntent, 109);
    }

    /**
     * Sends 1 or 0 from the pin switch. saveConversation adds the target group.
     */
    public final void saveTop(int isTop) {
        Map<String, Object> params = new HashMap<>();
        params.put("is_top", isTop);
        saveConversation(params);
    }

    public final void saveNoDisturbing(int style) {
        Map<String, Object> params = new HashMap<>();
        params.put("no_disturbing_style", style);
        saveConversation(params);
    }

    /**
     * Completes the given settings with conversation type 1, the same type used to look up the
     * conversation in onCreate, plus this group's id. The map passed in is changed in place.
     */
    public final void saveConversation(Map<String, Object> params) {
        params.put("conversion_type", 1);
        params.put("conversion_id", groupId);
        // The server result replaces conversation and refreshes the title icon. Errors are
        // shown as a toast.
        QDClient.getInstance().getSelfManager().setConversation(params, new
                QDResultCallBack<QDConversation>() {
                    @Override
                    public void onSuccess(QDConversation result) {
                        conversation = result;
                        updateTitleDrawable();
                    }

                    @Override
                    public void onError(String errorString) {
                        QDUtil.showToast(context, errorString);
                    }
                });
    }

    /**
     * The dialog is cancelable and sends each pick to actionListener. The message and items are
     * set later by each caller.
     */
    public final void initActionSheet() {
        ChooserDialog.ShareDialogBuilder builder = new ChooserDialog.ShareDialogBuilder();
        builder.setContext(context);
        builder.setCancelable(true);
        builder.setOnPickListener(actionListener);
        actionSheet = builder.build();
    }
}
