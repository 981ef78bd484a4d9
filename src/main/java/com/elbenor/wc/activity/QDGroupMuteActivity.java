/*
 * Manages group muting: a switch turns mute for the whole group on or off, and a list shows
 * members muted one by one, fetched with getMute when the screen opens. Members are added by
 * launching QDGroupMemberListActivity in mode 2 and reading the picked userId back under request
 * code 112; unmuteMember removes one by list index. Each server change goes through QDClient's
 * group manager behind the waiting dialog. The local mutedMembers list and the header view change
 * only in success callbacks.
 */
package com.elbenor.wc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDGroupMuteAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import unnamed.FormRowHolder;
import unnamed.GroupEvent;

/**
 * 群内禁言
 */
public class QDGroupMuteActivity extends QDBaseActivity {
	
	/**视图*/
	private View allMuteView;
	private ListView listView;
	private View headerView;
	
	/**对话ID*/
	private String groupId;
	/**全员禁言*/
	private int groupMute;
	/**禁言用户*/
	private List<QDGroupMember> mutedMembers;
	/**列表适配器*/
	private QDGroupMuteAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_mute);
		initTitleBar();
		// Read before initViews because the switch's starting state is set from it: 0 leaves it
		// unchecked, any other value checks it.
		groupId = getIntent().getStringExtra("groupId");
		groupMute = getIntent().getIntExtra("groupMute", 0);
		initViews();
		titleBackText.setText(R.string.group_mute_title);
		titleRightIcon.setVisibility(View.VISIBLE);
		titleRightIcon.setImageResource(R.mipmap.ic_add);
		// The adapter must exist before loadMuteList, whose success callback calls updateListView.
		initAdapter();
		loadMuteList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 112) {
				if (data != null) {
					String userId = data.getStringExtra("userId");
					// A member picked before the mute list has loaded is ignored.
					if (mutedMembers == null) {
						return;
					}
					// Accounts already muted are skipped, compared ignoring case, so no duplicate
					// request is sent.
					for (QDGroupMember member : mutedMembers) {
						if (member.getAccount().equalsIgnoreCase(userId)) {
							return;
						}
					}
					// -1 marks an add; the index argument is not read on that path.
					setMemberMute(userId, -1, 0);
				}
			}
		}
	}
	
	/**
	 * 加载禁言列表
	 */
	private void loadMuteList() {
		getWaitingDialog().showWaiting();
		QDClient.getInstance().getGroupManager().getMute(groupId, new QDResultCallBack<List<QDGroupMember>>() {
			@Override
			public void onError(String msg) {
				getWaitingDialog().hideWaiting();
				QDUtil.showToast(context, msg);
			}
			
			@Override
			public void onSuccess(List<QDGroupMember> members) {
				getWaitingDialog().hideWaiting();
				mutedMembers = members;
				updateListView();
			}
		});
	}

	/**
	 * 初始适配器
	 */
	private void initAdapter() {
		headerView = LayoutInflater.from(context).inflate(R.layout.item_contact_title, null);
		headerView.setBackgroundColor(Color.parseColor("#F8F8F8"));
		TextView nameText = headerView.findViewById(R.id.tv_name);
		View lineView = headerView.findViewById(R.id.iv_line);
		lineView.setVisibility(View.INVISIBLE);
		nameText.setText(R.string.muted_members);
		adapter = new QDGroupMuteAdapter(context);
		listView.setAdapter(adapter);
	}

	/**
	 * 初始视图
	 */
	private void initViews() {
		allMuteView = findViewById(R.id.view_all_mute);
		listView = findViewById(R.id.lv_list);
		
		FormRowHolder holder = new FormRowHolder(allMuteView);
		holder.formTitle.setText(R.string.group_all_mute);
		holder.switchButton.setVisibility(View.VISIBLE);
		holder.goImage.setVisibility(View.INVISIBLE);
		if (groupMute == 0) {
			holder.switchButton.setChecked(false);
		} else {
			holder.switchButton.setChecked(true);
		}
		holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				final CompoundButton.OnCheckedChangeListener listener = this;
				// The previous value is kept so a failed request can restore it.
				final int oldMute = groupMute;
				if (isChecked) {
					groupMute = 1;
				} else {
					groupMute = 0;
				}
				getWaitingDialog().showWaiting();
				QDClient.getInstance().getGroupManager().setGroupIsMute(groupId, groupMute, new QDResultCallBack<QDGroup>() {
					@Override
					public void onError(String msg) {
						getWaitingDialog().hideWaiting();
						QDUtil.showToast(context, msg);
						groupMute = oldMute;
						// The listener is detached while the switch is flipped back, so restoring
						// the old state does not fire another request.
						buttonView.setOnCheckedChangeListener(null);
						buttonView.setChecked(!isChecked);
						buttonView.setOnCheckedChangeListener(listener);
					}
					
					@Override
					public void onSuccess(QDGroup obj) {
						getWaitingDialog().hideWaiting();
						
						//发出更新群通知
						GroupEvent groupEvent = new GroupEvent();
						groupEvent.setType(3);
						groupEvent.setGroupId(obj.getId());
						groupEvent.setGroup(obj);
						EventBus.getDefault().post(groupEvent);
						
						// Reapplies list and header visibility for the new groupMute value.
						updateListView();
					}
				});
			}
		});
		titleRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QDGroupMemberListActivity.class);
				intent.putExtra("selectMode", 2);
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, 112);
			}
		});
	}
	
	/**
	 * 更新列表
	 */
	private void updateListView() {
		// Individual mutes are listed only while the whole-group mute is off; while it is on, the
		// adapter gets null and the header is removed.
		if (groupMute == 0) {
			adapter.setMembers(mutedMembers);
			if (mutedMembers.size() != 0) {
				listView.addHeaderView(headerView);
			} else {
				listView.removeHeaderView(headerView);
			}
		} else {
			adapter.setMembers((List<QDGroupMember>) null);
			listView.removeHeaderView(headerView);
		}
	}
	
	/**
	 * 解除禁言
	 */
	public void unmuteMember(String userId, int index) {
		// 0 marks a removal of the entry at index in mutedMembers.
		setMemberMute(userId, 0, index);
	}
	
	/**
	 * 设置成员禁言，mute为-1时添加禁言成员，否则按位置移除
	 */
	private void setMemberMute(final String userId, final int mute, final int index) {
		getWaitingDialog().showWaiting();
		QDClient.getInstance().getGroupManager().updateMemberMute(groupId, userId, mute, new QDResultCallBack() {
			@Override
			public void onError(String msg) {
				getWaitingDialog().hideWaiting();
				QDUtil.showToast(context, msg);
			}
			
			@Override
			public void onSuccess(Object obj) {
				getWaitingDialog().hideWaiting();
				if (mute == -1) {
					// The new entry is read from the local store by group and account and appended
					// to mutedMembers.
					QDGroupMember muteMember = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(groupId, userId);
					mutedMembers.add(muteMember);
					adapter.notifyDataSetChanged();
					// The header is added only when none is attached and the whole-group mute is
					// off.
					if (groupMute == 0 && listView.getHeaderViewsCount() == 0) {
						listView.addHeaderView(headerView);
					}
				} else {
					// index must be a valid position in mutedMembers; the header is dropped when
					// the last entry goes.
					mutedMembers.remove(index);
					adapter.notifyDataSetChanged();
					if (mutedMembers.size() == 0) {
						listView.removeHeaderView(headerView);
					}
				}
			}
		});
	}

}
