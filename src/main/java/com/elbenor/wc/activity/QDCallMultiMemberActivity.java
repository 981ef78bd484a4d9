/*
 * Lets the user pick group members for a multi-party call. onCreate reads the group id, a list of
 * accounts that cannot be picked (always including the current user) and whether the screen was
 * opened from a call. It then loads members from the local database, or fetches them from the
 * server when none are stored. buildMemberList fills a selectable list and a horizontal avatar
 * strip that shows the fixed accounts first and the picks after them; both views read the shared
 * banIds and selectedAccounts lists. Confirming turns the picks into call members and either
 * returns them as the activity result or starts QDCallMultiActivity, then closes the screen.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.http.QDGroupManager;
import com.longchat.base.model.QDLoginInfo;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDCallMember;
import com.elbenor.wc.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppUtil;
import unnamed.AvatarLoader;
import unnamed.ItemClickListener;
import unnamed.MemberSelectAdapter;
import unnamed.SingleClickListener;

public class QDCallMultiMemberActivity extends QDBaseActivity {

    public RecyclerView memberRecyclerView;
    public ListView memberListView;


    public List<QDGroupMember> members;
    public String groupId;
    /**
     * Accounts that cannot be picked; they fill the first slots of the avatar strip and count
     * toward the confirm total.
     */
    public List<String> banIds;
    /**
     * Picked accounts in click order. This order drives the avatar strip, while confirming emits
     * members in group order.
     */
    public List<String> selectedAccounts;
    /**
     * Account-to-member lookup the avatar strip uses to resolve ids taken from banIds and
     * selectedAccounts.
     */
    public Map<String, QDGroupMember> membersByAccount;
    public MemberSelectAdapter memberListAdapter;
    public MemberAdapter recyclerAdapter;
    public LinearLayoutManager layoutManager;
    public LinearSmoothScroller smoothScroller;

    // 是否来自通话请求邀请
    public boolean fromCall ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarColor = Color.BLACK;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_multi_member);
        initTitleBar();
        titleView.setBackgroundColor(Color.BLACK);
        titleBackText.setText(R.string.select_member);
        memberRecyclerView = findViewById(R.id.recycler_view);
        memberListView = findViewById(R.id.lv_list);

        groupId = getIntent().getStringExtra("groupId");
        banIds = getIntent().getStringArrayListExtra("banIdList");
        fromCall = getIntent().getBooleanExtra("isFromCall" , false);
        // The extra may be absent; an empty list keeps the later contains and size checks working.
        if (banIds == null) {
            banIds = new ArrayList<>();
        }

        // 加上自己
        if (!banIds.contains(QDLoginInfo.getInstance().getUserId())) {
            banIds.add(QDLoginInfo.getInstance().getUserId());
        }

        selectedAccounts = new ArrayList<>();

        members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);

        titleRightText.setBackgroundResource(R.drawable.btn_for_multi_member);
        titleRightText.setPadding(20, 8, 20, 8);
        titleRightText.setTextSize(12f);
        // An empty local cache triggers a server fetch, and the list is built only when that data
        // arrives, so memberListAdapter stays null until then.
        if (members.size() == 0) {
            QDGroupManager.getInstance().getGroupInfo(groupId, new QDResultCallBack<List<QDGroupMember>>() {
                @Override
                public void onSuccess(List<QDGroupMember> data) {
                    members = data;
                    buildMemberList();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            buildMemberList();
        }
        // Listeners are bound even while data is pending. Item clicks use memberListAdapter,
        // recyclerAdapter and smoothScroller, which buildMemberList creates along with the list
        // items.
        bindListeners();
    }

    public final void buildMemberList() {
        membersByAccount = new HashMap<>();
        // If an account appears twice, the map keeps the last member listed for it.
        for (QDGroupMember member : members) {
            membersByAccount.put(member.getAccount(), member);
        }
        memberListAdapter = new MemberSelectAdapter(context, members, banIds);
        memberListView.setAdapter(memberListAdapter);

        setupRecyclerView();
    }

    public final void bindListeners() {
        memberListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                QDGroupMember member = memberListAdapter.getItem(position);
                if (selectedAccounts.contains(member.getAccount())) {
                    selectedAccounts.remove(member.getAccount());
                } else {
                    selectedAccounts.add(member.getAccount());
                }
                memberListAdapter.setSelectedAccounts(selectedAccounts);
                // The whole strip is rebound because a removed pick shifts every later position.
                recyclerAdapter.notifyDataSetChanged();
                // Scrolls toward the end of the strip, where a new pick is appended.
                smoothScroller.setTargetPosition(recyclerAdapter.getItemCount());
                layoutManager.startSmoothScroll(smoothScroller);
                updateConfirmButton();
            }
        });

        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                ArrayList<QDCallMember> members = new ArrayList<>();
                // Iterates the group's members rather than selectedAccounts, so the result follows
                // group order and not click order.
                for (QDGroupMember member : QDCallMultiMemberActivity.this.members) {
                    if (selectedAccounts.contains(member.getAccount())) {
                        QDCallMember callMember = new QDCallMember();
                        callMember.setId(member.getAccount());
                        // The display name is the nickname, falling back to the plain name when
                        // the nickname is empty.
                        callMember.setName(TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName());
                        callMember.setAvatar(member.getIcon());
                        members.add(callMember);
                    }
                }

                // When opened from a call, the picks go back to the caller as the result;
                // otherwise an outgoing call screen is started with the picks and the group id.
                if(fromCall){
                    //来自 通话呼叫群成员列表
                    Intent i = new Intent();
                    i.putParcelableArrayListExtra("selectedUserList", members);
                    setResult(RESULT_OK , i);
                }else{
                    //来自 发起呼叫群成员列表
                    Intent i = new Intent(context, QDCallMultiActivity.class);
                    i.putParcelableArrayListExtra("selectedUserList", members);
                    i.putExtra("groupId", groupId);
                    i.putExtra("isOut", true);
                    startActivity(i);
                }
                finish();
            }
        });
    }

    public final void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        memberRecyclerView.setLayoutManager(layoutManager);

        recyclerAdapter = new MemberAdapter();
        memberRecyclerView.setAdapter(recyclerAdapter);

        // The overridden horizontal snap preference decides how the scroller aligns the target
        // item when the scroll ends.
        smoothScroller = new LinearSmoothScroller(this) {
            @Override
            public int getHorizontalSnapPreference() {
                return 1;
            }
        };


    }

    public final void updateConfirmButton() {
        // The confirm button shows only while at least one member is picked.
        if (selectedAccounts.size() > 0) {
            titleRightText.setVisibility(View.VISIBLE);
        } else {
            titleRightText.setVisibility(View.GONE);
        }
        // The count includes the fixed accounts: two picks, with banIds holding only the current
        // user, show 3.
        titleRightText.setText(String.format(getResources().getString(R.string.select_sure), String.valueOf(selectedAccounts.size()+banIds.size())));
    }

    public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {


        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each avatar is a 42dp square with a 10dp end margin; the params are built as
            // LinearLayout params and cast back to set that margin.
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.dpToPx(context, 42), AppUtil.dpToPx(context, 42));
            RoundedImageView avatarView = new RoundedImageView(QDCallMultiMemberActivity.this.context);
            avatarView.setCornerRadius(5f);
            ((LinearLayout.LayoutParams) params).setMarginEnd(AppUtil.dpToPx(context, 10));
            avatarView.setLayoutParams(params);
            return new MemberViewHolder(avatarView);
        }

        @Override
        public void onBindViewHolder(QDCallMultiMemberActivity.MemberAdapter.MemberViewHolder holder, int position) {
            QDGroupMember member;
            // Positions below banIds.size() map to fixed accounts and the rest to picks. For
            // example, with 2 fixed accounts and 3 picks, position 3 shows
            // selectedAccounts.get(1).
            if (banIds.size() > position) {// 不可选
                member = membersByAccount.get(banIds.get(position));
            } else {
                member = membersByAccount.get(selectedAccounts.get(position - banIds.size()));
            }
            String username = TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName();
            AvatarLoader.getInstance().loadAvatar(context, member.getAccount(), username, member.getIcon(), holder.avatarView);
        }

        @Override
        public int getItemCount() {
            return banIds.size() + selectedAccounts.size();
        }

        public class MemberViewHolder extends RecyclerView.ViewHolder {
            public ImageView avatarView;

            public MemberViewHolder(View itemView) {
                super(itemView);
                // The cast relies on onCreateViewHolder passing the avatar image view itself as
                // the item view.
                avatarView = (ImageView) itemView;
            }
        }
    }
}
