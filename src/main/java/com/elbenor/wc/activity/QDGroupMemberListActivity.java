/*
 * Shows a group's members from the local member store and, depending on the selectMode extra,
 * opens a member's details, toggles members for a multi-pick, returns one member to the caller, or
 * transfers ownership to the tapped member. onCreate reads the extras and builds the list through
 * initMemberList. It registers the activity with QDGroupCallBackManager so that group changes
 * reload the list until onDestroy unregisters it. Search and contact picking run as child
 * activities whose results return through onActivityResult under request codes 100 and 109. The
 * members field is shared by the adapter, the click handler and the picker.
 */
package com.elbenor.wc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.callback.QDGroupCallBack;
import com.longchat.base.callback.QDGroupCallBackManager;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import unnamed.GroupEvent;
import unnamed.ItemClickListener;
import unnamed.MemberListAdapter;

/**
 * 群人员列表
 */
public class QDGroupMemberListActivity extends QDBaseActivity implements View.OnClickListener, QDGroupCallBack {
	
	/**视图*/
	private ListView listView;
	private View searchView;
	
	/**列表适配器*/
	private MemberListAdapter adapter;
	
	/**对话ID*/
	private String groupId;
	/**打开模式*/
	private int selectMode;
	/**被过滤用户列表*/
	private List<String> banIdList;
	/**选择用户列表*/
	private List<String> selectedIdList;
	/**群成员列表*/
	private List<QDGroupMember> members;
	/**我的角色*/
	private int myRole;
	
	/**选择人数视图*/
	private View countView;
	private TextView countText;
	private Button sureButton;
	/**
	 * Read in onCreate; updateSelectCount fills it with the size of selectedIdList.
	 */
	private String selectedFormat;
	/**
	 * Toast text shown when the confirm button is tapped with nothing selected.
	 */
	private String warnMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_list);
		initTitleBar();
		initViews();
		titleBackText.setText(R.string.group_member);
		titleRightIcon.setVisibility(View.VISIBLE);
		titleRightIcon.setImageResource(R.mipmap.ic_add);
		groupId = getIntent().getStringExtra("groupId");
		// A missing selectMode defaults to 0, which falls to the user-detail branch of the item
		// click handler.
		selectMode = getIntent().getIntExtra("selectMode", 0);
		banIdList = getIntent().getStringArrayListExtra("banIdList");
		selectedFormat = context.getResources().getString(R.string.had_selected_user);
		warnMessage = context.getResources().getString(R.string.warn_select_member_first);
		// A caller may omit banIdList; the empty list keeps the contains checks in the click
		// handler and the adapter away from null.
		if (banIdList == null) {
			banIdList = new ArrayList<String>();
		}
		// Always starts empty; it is replaced by a search result or toggled by taps, and returned
		// by the confirm button.
		selectedIdList = new ArrayList<String>();
		
		//多选模式
		if (selectMode == 1) {
			countView.setVisibility(View.VISIBLE);
			titleRightIcon.setVisibility(View.GONE);
		}
		
		// These modes act on a single tapped member, so the add icon is hidden.
		if (selectMode == 2 || selectMode == 3 || selectMode == 4) {
			titleRightIcon.setVisibility(View.GONE);
		}
		
		// Needs groupId and selectMode set above, because it loads by groupId and inserts the
		// placeholder for mode 4.
		initMemberList();
		// Registered after the adapter exists, because each group callback below ends in
		// reloadMembers, which uses the adapter.
		QDGroupCallBackManager.getInstance().addCallBack(this);
		
	}
	
	
	
	/**
	 * 群主改变
	 * groupId 对话ID
	 * userId 用户ID
	 */
	public void ownerChange(String groupId, String userId) {
		// Callbacks for other groups are ignored; the id match ignores case.
		if (groupId.equalsIgnoreCase(this.groupId)) {
			reloadMembers();
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the manager stops calling reloadMembers on a destroyed activity.
		QDGroupCallBackManager.getInstance().removeCallBack(this);
	}

	/**
	 * 加入群回调
	 * groupId 对话ID
	 * members 群成员列表
	 */
	public void memberJoined(String groupId, List<QDGroupMember> members) {
		if (groupId.equalsIgnoreCase(this.groupId)) {
			reloadMembers();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results are dropped before any request code is checked.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		//联系人选择返回
		if (requestCode == 109) {
			
			ArrayList<String> userIds = data.getStringArrayListExtra("selectedIdList");
			
			//加入群聊
			getWaitingDialog().showWaiting();
			// The picked ids go to the server as one JSON array string built by Gson from the
			// list.
			QDClient.getInstance().getGroupManager().addMember(groupId,  QDGson.getGson().toJson(userIds),
					new QDResultCallBack<List<QDGroupMember>>() {
						@Override
						public void onError(String msg) {
							getWaitingDialog().hideWaiting();
							QDUtil.showToast(context, msg);
						}
						
						@Override
						public void onSuccess(List<QDGroupMember> members) {
							getWaitingDialog().hideWaiting();
							
							//刷新群成员列表
							QDGroupMemberListActivity.this.members.addAll(members);
							adapter.setMembers(QDGroupMemberListActivity.this.members);
							
							//发出新用户加入群事件
							GroupEvent groupEvent = new GroupEvent();
							groupEvent.setType(4);
							groupEvent.setGroupId(groupId);
							groupEvent.setMembers(members);
							EventBus.getDefault().post(groupEvent);
						}
					});
		//搜索返回
		} else if (requestCode == 100) {
			// Search was opened with isSingle for these modes, so the result carries one account
			// under chatId.
			if (selectMode == 4 || selectMode == 2 || selectMode == 3) {
				String selectUserId = data.getStringExtra("chatId");
				if (selectMode == 4 || selectMode == 2) {
					QDGroupMember selectMember = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(groupId, selectUserId);
					// If the store has no such member, nothing happens and the screen stays open.
					if (selectMember != null) {
						finishWithMember(selectMember);
					} 
				} else if (selectMode == 3) {
					// Mode 3 refuses the current user, as the list click handler does.
					if (selectUserId.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
						QDUtil.showToast(context, R.string.owner_can_not_trans_self);
					} else {
						transferOwner(selectUserId);
					}
					
				}
			} else if (selectMode == 1) {
				// Multi-pick search returns the whole selection, which replaces the local one
				// instead of merging with it.
				selectedIdList = data.getStringArrayListExtra("selectedIdList");
				adapter.setSelectedIdList(selectedIdList);
				updateSelectCount();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_right:
			openContactPicker();
			break;
		case R.id.view_search:
			Intent intent = new Intent(context, QDSearchActivity.class);
			intent.putExtra("mode", 5);
			intent.putExtra("chatId", groupId);
			if (selectMode == 4 || selectMode == 2 || selectMode == 3) {
				intent.putExtra("isSingle", true);
			} else if (selectMode == 1) {
				// The casts hold because both lists are created as ArrayList in onCreate or come
				// from Intent array-list extras.
				intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIdList);
				intent.putStringArrayListExtra("banIdList", (ArrayList<String>) banIdList);
			}
			// The chosen result comes back under request code 100 in onActivityResult.
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_sure:
			// With nothing selected the activity stays open and only the warning toast is shown.
			if (selectedIdList.size() == 0) {
				QDUtil.showToast(context, warnMessage);
				return;
			}
			Intent returnIntent = new Intent();
			returnIntent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIdList);
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		}
	}
	
	/**
	 * 打开联系人选择器
	 */
	private void openContactPicker() {
		List<String> ids = new ArrayList<String>();
		// Each current member's account goes into the picker's ban list so existing members cannot
		// be added again; the result returns under 109.
		for (QDGroupMember member : members) {
			ids.add(member.getAccount());
		}
		Intent intent = new Intent(context, QDSelectContactActivity.class);
		intent.putExtra("selectMode", 1001);
		intent.putStringArrayListExtra("banIdList", (ArrayList<String>) ids);
		startActivityForResult(intent, 109);
	}

	/**
	 * 初始群成员列表
	 */
	private void initMemberList() {
		members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
		
		for (QDGroupMember member : members) {
			// The role comes from the first member whose account matches the login id, case
			// ignored; if none matches, myRole stays 0 without the add icon being hidden.
			if (member.getAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
				myRole = member.getRole();
				if (myRole == 0) {
					titleRightIcon.setVisibility(View.GONE);
				}
				break;
			}
		}
		
		//列表头部
		View headerView = LayoutInflater.from(context).inflate(R.layout.item_contact_title, null);
		TextView nameText = headerView.findViewById(R.id.tv_name);
		View lineView = headerView.findViewById(R.id.iv_line);
		lineView.setVisibility(View.INVISIBLE);
		nameText.setText(R.string.personnel_list);
		
		//非普通成员时在列表首位插入空成员
		if (selectMode == 4 && myRole != 0) {
			QDGroupMember emptyMember = new QDGroupMember();
			members.add(0, emptyMember);
		}
		
		// The header takes list position 0, which is why the click handler skips position 0 and
		// reads members at position - 1.
		listView.addHeaderView(headerView);
		adapter = new MemberListAdapter(context, false);
		adapter.setSelectMode(selectMode);
		adapter.setBanIdList(banIdList);
		listView.setAdapter(adapter);
		adapter.setMembers(members);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		listView = findViewById(R.id.lv_list);
		searchView = findViewById(R.id.view_search);
		
		countView = findViewById(R.id.view_count);
		countText = countView.findViewById(R.id.tv_count);
		sureButton = countView.findViewById(R.id.btn_sure);
		
		titleRightIcon.setOnClickListener(this);
		searchView.setOnClickListener(this);
		listView.setOnItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					return;
				}
				if (selectMode == 1) {
					// Example: a tap on list position 3 reads members index 2.
					String userId = members.get(position - 1).getAccount();
					// Banned accounts cannot be toggled in either direction.
					if (banIdList.contains(userId)) {
						return;
					}
					if (selectedIdList.contains(userId)) {
						selectedIdList.remove(userId);
					} else {
						selectedIdList.add(userId);
					}
					adapter.setSelectedIdList(selectedIdList);
					updateSelectCount();
				} else if (selectMode == 2) {
					QDGroupMember selectMember = members.get(position - 1);
					finishWithMember(selectMember);
				} else if (selectMode == 4) {
					QDGroupMember selectMember = members.get(position - 1);
					finishWithMember(selectMember);
				} else if (selectMode == 3) {
					String userId = members.get(position - 1).getAccount();
					if (userId.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
						QDUtil.showToast(context, R.string.owner_can_not_trans_self);
					} else {
						transferOwner(userId);
					}
				} else {
					// Any mode other than 1 to 4 opens the tapped member's details.
					Intent intent = new Intent(context, QDUserDetailActivity.class);
					intent.putExtra("userId", members.get(position - 1).getAccount());
					startActivity(intent);
				}
			}
		});
		
		sureButton.setOnClickListener(this);
	}
	
	/**
	 * 更新选择人数
	 */
	private void updateSelectCount() {
		// Example: with three ids selected, the format string receives 3.
		countText.setText(String.format(selectedFormat, selectedIdList.size()));
	}
	
	/**
	 * 重新加载群成员
	 */
	private void reloadMembers() {
		// Replaces the shared list with a fresh store read; the add icon is hidden for role 0 and
		// shown again only outside the picking modes 1 to 4.
		members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
		adapter.setMembers(members);
		
		for (QDGroupMember member : members) {
			if (member.getAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
				if (member.getRole() == 0) {
					titleRightIcon.setVisibility(View.GONE);
				} else if (selectMode != 1 && selectMode != 2 && selectMode != 3 && selectMode != 4) {
					titleRightIcon.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	/**
	 * Group info, nickname and mute callbacks need no action on this screen.
	 */
	@Override
	public void updateGroupInfo(String groupId, QDGroup group) {
	}

	@Override
	public void updateNickName(String groupId, String account, String nickName) {
	}

	@Override
	public void muteChange(String groupId, int isMute) {
	}

	@Override
	public void memberMuteChange(String groupId, List<String> accounts, int isMute) {
	}

	/**
	 * 用户移出群回调
	 * groupId 对话ID
	 * userIds 用户ID列表
	 */
	public void memberRemoved(String groupId, List<String> userIds) {
		if (groupId.equalsIgnoreCase(this.groupId)) {
			reloadMembers();
		}
	}

	/**
	 * 角色变化回调
	 * groupId 对话ID
	 * userId 用户ID
	 * role 角色
	 */
	public void managerChange(String groupId, String userId, int role) {
		if (groupId.equalsIgnoreCase(this.groupId)) {
			reloadMembers();
		}
	}
	
	/**
	 * 用户已选择
	 */
	private void finishWithMember(QDGroupMember selectMember) {
		if (selectMode == 2) {
			// In mode 2, members with role 1 or 2 are refused with a toast and the screen stays
			// open.
			if (selectMember.getRole() == 2 || selectMember.getRole() == 1) {
				QDUtil.showToast(context, R.string.group_mute_unable);
				return;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("userId", selectMember.getAccount());
		// The returned name prefers the nickname and falls back to the member name when the
		// nickname is null or empty.
		if (TextUtils.isEmpty(selectMember.getNickName())) {
			intent.putExtra("userName", selectMember.getName());
		} else {
			intent.putExtra("userName", selectMember.getNickName());
		}
		intent.putExtra("userAvatar", selectMember.getIcon());
		// Echoes the caller's isWithoutSymbol flag, false when the caller did not set it.
		intent.putExtra("isWithoutSymbol", getIntent().getBooleanExtra("isWithoutSymbol", false));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 转让群
	 */
	private void transferOwner(final String userId) {
		getWaitingDialog().showWaiting();
		QDClient.getInstance().getGroupManager().setOwner(groupId, userId, new QDResultCallBack() {
			@Override
			public void onError(String msg) {
				getWaitingDialog().hideWaiting();
				QDUtil.showToast(context, msg);
			}
			
			@Override
			public void onSuccess(Object obj) {
				getWaitingDialog().hideWaiting();
				GroupEvent groupEvent = new GroupEvent();
				groupEvent.setType(7);
				groupEvent.setUserId(userId);
				groupEvent.setGroupId(groupId);
				EventBus.getDefault().post(groupEvent);
				// The activity closes only after success; on error it stays open so another member
				// can be picked.
				finish();
			}
		});
	}

}
