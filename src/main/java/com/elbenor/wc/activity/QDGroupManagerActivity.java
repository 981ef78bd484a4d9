/*
 * Lets the user change a group's settings: the join-confirmation and public switches, one bit of
 * the group flag, the invite type, and links to the manager list, mute and ownership transfer
 * screens. onCreate reads the group from the local database by the "groupId" extra before
 * initViews, because setting up the rows reads it. Changes go to the server through QDClient's
 * group manager. The cached QDGroup changes only after the server answers, either directly or
 * through a GroupEvent that this activity also receives on EventBus. It registers on EventBus at
 * the end of onCreate and unregisters in onDestroy.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDLog;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import org.greenrobot.eventbus.EventBus;
import unnamed.FormRowHolder;
import unnamed.GroupEvent;
import org.greenrobot.eventbus.Subscribe;

public class QDGroupManagerActivity extends QDBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private View managerView;
    private View newJoinView;
    private View muteView;
    private View transView;
    private View inviteGroupView, inviteType01View, inviteType02View, inviteType03View;
    private ImageView inviteType01Check, inviteType02Check, inviteType03Check;

    private Switch confirmSwitch;
    private Switch publicSwitch;

    /**
     * Cached group. Action 3 events replace it, and successful flag or invite type updates change
     * it in place.
     */
    private QDGroup group;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_manager);

        initTitleBar();
        // Must run before initViews, which reads the group for the flag switch and the invite
        // icons.
        group = QDGroupDao.getInstance().getGroupById(getIntent().getStringExtra("groupId"));
        initViews();

        titleBackText.setText(R.string.group_manage);

        // Switch states are set before their listeners are attached below, so these calls send no
        // updates to the server.
        if (group.getIsRequest() == 0) {
            confirmSwitch.setChecked(false);
        }
        else {
            confirmSwitch.setChecked(true);
        }

        if (group.getIsPublic() == 0) {
            publicSwitch.setChecked(false);
        }
        else {
            publicSwitch.setChecked(true);
        }

        // Ownership transfer is offered only to the owner, with accounts compared
        // case-insensitively.
        if (!group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            transView.setVisibility(View.GONE);
        }

        confirmSwitch.setOnCheckedChangeListener(this);
        publicSwitch.setOnCheckedChangeListener(this);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ignores events for other groups. Action 3 carries a whole updated group, as posted by
     * updateGroupSetting, and replaces the cached one. Action 7 closes the screen. Other actions,
     * such as the 8 posted by setInviteType2, do nothing here.
     */
    @Subscribe
    public void onGroupEvent(GroupEvent event)
    {
        if (!group.getId().equalsIgnoreCase(event.getGroupId())) {
            return;
        }

        switch (event.getAction()) {
            case 3:
                group = event.getGroup();
                break;

            case 7:
                finish();
                break;
        }

    }

    /**
     * Header row above the three invite choices; it shows only a title.
     */
    private void initInviteGroupItem()
    {
        FormRowHolder holder = new FormRowHolder(inviteGroupView);
        holder.titleText.setText(R.string.invite_to_group);
        holder.arrowView.setVisibility(View.GONE);
    }

    /**
     * Each invite row keeps its check icon in a field so that updateInviteTypeIcons can mark the
     * selected row.
     */
    private void initInviteType01Item()
    {
        FormRowHolder holder = new FormRowHolder(inviteType01View);
        holder.titleText.setText(R.string.invite_type01);
        holder.arrowView.setVisibility(View.GONE);
        inviteType01Check = holder.checkIcon;
    }

    private void initInviteType02Item()
    {
        FormRowHolder holder = new FormRowHolder(inviteType02View);
        holder.titleText.setText(R.string.invite_type02);
        holder.arrowView.setVisibility(View.GONE);
        inviteType02Check = holder.checkIcon;
    }

    private void initInviteType03Item()
    {
        FormRowHolder holder = new FormRowHolder(inviteType03View);
        holder.titleText.setText(R.string.invite_type03);
        holder.arrowView.setVisibility(View.GONE);
        holder.divider.setVisibility(View.INVISIBLE);
        inviteType03Check = holder.checkIcon;
    }

    private void initManagerItem()
    {
        FormRowHolder holder = new FormRowHolder(managerView);
        holder.titleText.setText(R.string.group_manager_list);
        holder.arrowView.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.INVISIBLE);
    }

    /**
     * Switch for bit 2 of the group flag. Adding or subtracting 2 only when the bit is in the
     * opposite state leaves the other bits untouched.
     */
    private void initNewJoinItem()
    {
        FormRowHolder holder = new FormRowHolder(newJoinView);
        holder.titleText.setText(R.string.group_new_join);

        holder.switchButton.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.INVISIBLE);
        // bit 2 of the group flag is driven by this switch
        holder.switchButton.setChecked((group.getFlag() & 2) != 0);
        holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                int flag = 0;
                if (isChecked) {
                    // The bit is already set, so there is nothing to send. This also stops a
                    // second request when onError below resets the switch, because the cached flag
                    // still matches the old position.
                    if ((group.getFlag() & 2) != 0) {
                        return;
                    }

                    // Example: flag 5 (binary 101) has bit 2 clear and becomes 7; unchecking from
                    // 7 gives 5 again.
                    flag = group.getFlag() + 2;
                }
                else {
                    if ((group.getFlag() & 2) == 0) {
                        return;
                    }

                    flag = group.getFlag() - 2;
                }

                final int finalFlag = flag;
                QDClient.getInstance().getGroupManager().updateGroupFlag(group.getId(), flag, new QDResultCallBack()
                {
                    @Override
                    public void onSuccess(Object result)
                    {
                        // The cached flag changes only after the server accepts. On error it keeps
                        // its old value and the switch returns to its old position.
                        group.setFlag(finalFlag);
                    }

                    @Override
                    public void onError(String message)
                    {
                        // Resetting the switch calls this listener again, which returns early
                        // because the cached flag was not changed.
                        buttonView.setChecked(!isChecked);
                        QDUtil.showToast(context, message);
                    }
                });
            }
        });
    }

    private void initTransItem()
    {
        FormRowHolder holder = new FormRowHolder(transView);
        holder.titleText.setText(R.string.group_trans);
        holder.arrowView.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.INVISIBLE);
    }

    private void initMuteItem()
    {
        FormRowHolder holder = new FormRowHolder(muteView);
        holder.titleText.setText(R.string.group_mute);

        holder.arrowView.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.INVISIBLE);
    }

    /**
     * Finds each row, fills it in, hides the invite rows for non-owners and attaches click
     * handling. group must already be loaded.
     */
    public void initViews()
    {
        managerView = findViewById(R.id.view_manager);
        newJoinView = findViewById(R.id.view_new);
        muteView = findViewById(R.id.view_mute);
        transView = findViewById(R.id.view_trans);
        confirmSwitch = findViewById(R.id.confirm_switch);
        publicSwitch = findViewById(R.id.public_switch);

        inviteGroupView = findViewById(R.id.view_invite_group);
        inviteType01View = findViewById(R.id.view_group_invite_type01);
        inviteType02View = findViewById(R.id.view_group_invite_type02);
        inviteType03View = findViewById(R.id.view_group_invite_type03);

        initManagerItem();
        initNewJoinItem();
        initMuteItem();
        initTransItem();


        initInviteGroupItem();
        initInviteType01Item();
        initInviteType02Item();
        initInviteType03Item();
        // Invite settings are owner-only. Their rows still get icons and listeners but stay
        // hidden.
        if (!group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            inviteGroupView.setVisibility(View.GONE);
            inviteType01View.setVisibility(View.GONE);
            inviteType02View.setVisibility(View.GONE);
            inviteType03View.setVisibility(View.GONE);
        }
        updateInviteTypeIcons();

        managerView.setOnClickListener(this);
        muteView.setOnClickListener(this);
        transView.setOnClickListener(this);

        inviteType01View.setOnClickListener(this);
        inviteType02View.setOnClickListener(this);
        inviteType03View.setOnClickListener(this);
    }

    /**
     * Clears all three checks, then marks the row that matches the invite type: 0 marks row 02, 1
     * marks row 01 and any other value marks row 03. This matches the values onClick sends for
     * each row.
     */
    private void updateInviteTypeIcons()
    {
        inviteType02Check.setImageResource(0);
        inviteType01Check.setImageResource(0);
        inviteType03Check.setImageResource(0);
        if (group.getInviteType() == 0) {
            inviteType02Check.setImageResource(R.drawable.ic_dagou_blue);
        }
        else if (group.getInviteType() == 1) {
            inviteType01Check.setImageResource(R.drawable.ic_dagou_blue);
        }
        else {
            inviteType03Check.setImageResource(R.drawable.ic_dagou_blue);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked)
    {
        QDLog.e("111", "view is:" + view.getId() + ", isChecked is:" + isChecked);
        // Only the confirm and public switches use this listener, so any other id means the public
        // switch.
        if (view.getId() == R.id.confirm_switch) {
            updateGroupSetting(isChecked, true);
        }
        else {
            updateGroupSetting(isChecked, false);
        }
    }

    /**
     * Sends either the join-confirmation setting (isRequest true) or the public setting, as 1 or
     * 0. On success the group returned by the server is posted as an action 3 GroupEvent, and
     * onGroupEvent in this activity uses it to replace the cached group.
     */
    private void updateGroupSetting(final boolean isChecked, boolean isRequest)
    {
        getWaitingDialog().showDialog();
        QDResultCallBack<QDGroup> callback = new QDResultCallBack<QDGroup>()
        {
            @Override
            public void onSuccess(QDGroup result)
            {
                getWaitingDialog().dismissDialog();
                GroupEvent event = new GroupEvent();
                event.setAction(3);
                event.setGroupId(result.getId());
                event.setGroup(result);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(String message)
            {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, message);
            }
        };
        if (isRequest) {
            QDClient.getInstance().getGroupManager().setGroupIsRequest(group.getId(), isChecked ? 1 : 0, callback);
        }
        else {
            QDClient.getInstance().getGroupManager().setGroupIsPublic(group.getId(), isChecked ? 1 : 0, callback);
        }

    }

    @Override
    public void onClick(View v)
    {
        Intent intent = null;
        switch (v.getId()) {

            // Each invite row sends its value only when it differs from the current type. Rows 01,
            // 02 and 03 send types 1, 0 and 2.
            case R.id.view_group_invite_type01:
                if (group.getInviteType() != 1) {
                    setInviteType2(1);
                }
                break;
            case R.id.view_group_invite_type02:
                if (group.getInviteType() != 0) {
                    setInviteType2(0);
                }
                break;
            case R.id.view_group_invite_type03:
                if (group.getInviteType() != 2) {
                    setInviteType2(2);
                }
                break;


            // Navigation rows only build an intent, which is started below; the invite rows leave
            // it null.
            case R.id.view_manager:
                intent = new Intent(context, QDGroupManagerListActivity.class);
                intent.putExtra("groupId", group.getId());
                intent.putExtra("memberCount", group.getUserCount());
                intent.putExtra("owner", group.getOwner());
                break;

            case R.id.view_mute:
                intent = new Intent(context, QDGroupMuteActivity.class);
                intent.putExtra("groupId", group.getId());
                intent.putExtra("groupMute", group.getIsMute());
                break;

            case R.id.view_trans:
                intent = new Intent(context, QDGroupMemberListActivity.class);
                intent.putExtra("groupId", group.getId());
                intent.putExtra("selectMode", 3);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Stores a new invite type on the server. On success the cached group and the check icons are
     * updated, and an action 8 event carrying the type is posted. On error only the dialog is
     * closed, so the icons keep the old selection.
     */
    private void setInviteType2(final int inviteType)
    {
        getWaitingDialog().showDialog();
        QDClient.getInstance().getGroupManager().setGroupInviteType(group.getId(), inviteType, new QDResultCallBack()
        {
            @Override
            public void onSuccess(Object result)
            {
                getWaitingDialog().dismissDialog();
                group.setInviteType(inviteType);
                updateInviteTypeIcons();
                GroupEvent event = new GroupEvent();
                event.setAction(8);
                event.setGroupId(group.getId());
                event.setInviteType(inviteType);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(String message)
            {
                getWaitingDialog().dismissDialog();
            }
        });
    }
}
