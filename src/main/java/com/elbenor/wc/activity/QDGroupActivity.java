/*
 * Lists the user's own and joined groups on two tabs and lets the user create a new group chat
 * from picked contacts. The create button opens a contact picker, and its result drives the rest
 * of the flow. The user's avatar and those of the picked contacts are loaded one by one and merged
 * into a single image. That image is saved and uploaded, and the group is then created and added
 * to the first tab. When the screen was opened with a message or message list, the fragments get a
 * forwarding flag, and forwardToGroup sends that content to a chosen group.
 */
package com.elbenor.wc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDFileModel;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.fragment.QDJoinedGroupFragment;
import com.elbenor.wc.fragment.QDSelfGroupFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.ImageUtil;
import unnamed.GroupPagerAdapter;

public class QDGroupActivity extends QDBaseActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * A single message to forward, read from the launching intent; null when the screen is not
     * opened for forwarding.
     */
    public QDMessage message;
    /**
     * Several messages to forward; forwardToGroup checks this before the single message.
     */
    public List<QDMessage> messageList;

    /**
     * Header titles that insertGroupHeaders assigns by group type code.
     */
    public String personGroupName;
    public String fixedGroupName;
    public String eventGroupName;
    public String deptGroupName;

    public GroupPagerAdapter adapter;
    /**
     * Order matters: createGroup casts element 0 to QDSelfGroupFragment, so the own-groups
     * fragment must stay first.
     */
    public List<Fragment> fragments;

    /**
     * Tab titles passed to the pager adapter alongside the fragments.
     */
    public String[] groupTypes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        initTitleBar();
        initViews();

        message = getIntent().getParcelableExtra("message");
        messageList = getIntent().getParcelableArrayListExtra("messageList");
        titleBackText.setText(R.string.self_group);
        titleRightText.setText(R.string.create_group);

        personGroupName = context.getResources().getString(R.string.person_group);
        fixedGroupName = context.getResources().getString(R.string.fixed_group);
        eventGroupName = getResources().getString(R.string.event_group);
        deptGroupName = context.getResources().getString(R.string.dept_group);

        groupTypes = context.getResources().getStringArray(R.array.self_group_type);

        fragments = new ArrayList<>();
        // Both fragments get true when either forwarding extra is present, so they can act as
        // forwarding targets instead of plain lists.
        fragments.add(QDSelfGroupFragment.newInstance(message != null || messageList != null));
        fragments.add(QDJoinedGroupFragment.newInstance(message != null || messageList != null));

        adapter = new GroupPagerAdapter(getSupportFragmentManager(), fragments, groupTypes);
        viewPager.setAdapter(adapter);
        // Must run after the adapter is set so the tabs take their titles from it.
        tabLayout.setupWithViewPager(viewPager);

    }

    public final void initViews() {
        tabLayout   = findViewById(R.id.tl_group_layout);
        viewPager   = findViewById(R.id.vp_group_pager);

        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                // Request code 101 is the only case onActivityResult handles; the current user is
                // put in banIdList so they cannot be picked and are added separately as owner.
                intent.putExtra("selectMode", 1001);
                ArrayList<String> banIdList = new ArrayList<>(1);
                banIdList.add(QDLoginInfo.getInstance().getUserId());
                intent.putStringArrayListExtra("banIdList", banIdList);
                startActivityForResult(intent, 101);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if(data != null) {
                        final List<String> selectedIdList = data.getStringArrayListExtra("selectedIdList");
                        final List<QDContact> selectedUserList = data.getParcelableArrayListExtra("selectedUserList");

                        final int userCount = selectedUserList.size();

                        final StringBuilder nameBuilder = new StringBuilder();
                        final List<Bitmap> bitmaps = new ArrayList<>();

                        // The default name is the current user plus at most the first two picked
                        // contacts, each followed by "、". For user A picking B, C and D, this
                        // gives "A、B、C、", and the trailing "、" is cut later to give "A、B、C".
                        nameBuilder.append(QDLoginInfo.getInstance().getUserName()).append("、");

                        for (int i = 0; i < userCount; i++) {
                            if(i < 2) {
                                nameBuilder.append(selectedUserList.get(i).getName()).append("、");
                            }
                        }

                        // Hidden only by the success or error callback of createGroup.
                        getWaitingDialog().showWaiting();

                        // Avatars are loaded one after another; each loaded bitmap triggers the next load
                        final Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Each message's obj is cast to Bitmap; the first message carries
                                // the current user's avatar.
                                Bitmap bitmap = (Bitmap) msg.obj;

                                bitmaps.add(bitmap);

                                // index counts picked contacts loaded so far, and also points at
                                // the next contact to load.
                                int index = bitmaps.size() - 1;

                                // Loading stops once every contact is loaded or nine bitmaps
                                // exist. With 2 picks: the self bitmap gives index 0 and loads
                                // pick 0, then index 1 loads pick 1, then index 2 equals userCount
                                // and the three bitmaps are merged. With 10 picks it stops at
                                // index 8, so only the first 8 picks appear. With 0 picks the self
                                // bitmap alone is merged.
                                if (index == userCount || index == 8) {
                                    bitmap = ImageUtil.combineBitmaps(context, AppUtil.dpToPx(context, 3), bitmaps);
                                    // The millisecond timestamp gives each merged avatar its own
                                    // file name.
                                    String filePath = AppPaths.imageDir + System.currentTimeMillis() + ".png";
                                    String groupName = nameBuilder.toString();
                                    groupName = groupName.substring(0, groupName.length() - 1);
                                    AppUtil.saveBitmap(bitmap, filePath);
                                    uploadAvatarAndCreateGroup(filePath, groupName, selectedIdList);
                                } else {
                                    // Passes this handler again so the next loaded bitmap comes
                                    // back to handleMessage and continues the chain.
                                    AppUtil.loadAvatarAsync(context, selectedUserList.get(index).getId(), selectedUserList.get(index).getName(), selectedUserList.get(index).getIcon(), this);
                                }
                            }
                        };

                        // Starts the chain with the current user's avatar; the remaining loads are
                        // triggered from handleMessage.
                        AppUtil.loadAvatarAsync(context, QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(), QDLoginInfo.getInstance().getUserIcon(), handler);

                    }
                    break;
            }
        }
    }

    /**
     * 上传头像 并创建群聊
     */
    public final void uploadAvatarAndCreateGroup(String avatarPath, String groupName, List<String> userIdList) {
        // Every branch ends in createGroup, so the group is still created with an empty avatar
        // when the path is empty, the file is missing or the upload fails.
        if(!TextUtils.isEmpty(avatarPath)) {
            File file = new File(avatarPath);
            if(file.exists()) {
                Map<String, String> otherMap = new HashMap<>();
                otherMap.put("type", "avatar");
                QDClient.getInstance().getFileManager().uploadFile(file, otherMap, new QDFileCallBack<QDFileModel>() {
                    @Override
                    public void onUploadSuccess(QDFileModel data) {
                        // The avatar sent to the server is the uploaded file's URL, not the local
                        // path.
                        createGroup(groupName, data.getUrl(), userIdList);
                    }

                    @Override
                    public void onUploadFailed(String message) {
                        createGroup(groupName, "", userIdList);
                    }

                    @Override
                    public void onUploading(String fileId, int rate) {

                    }
                });
            } else {
                createGroup(groupName, "", userIdList);
            }
        } else {
            createGroup(groupName, "", userIdList);
        }
    }

    /**
     * 为每段相同类型的群组加上标题
     *
     * @param groups 群组列表
     */
    public List<QDGroup> insertGroupHeaders(List<QDGroup> groups) {
        // Starts at -1 so the first group always counts as a new type run, assuming no group has
        // type -1.
        int onceType = -1;
        int groupSize = groups.size();

        List<Integer> indexList = new ArrayList<>();

        for (int i = 0; i < groupSize; i++) {
            QDGroup mGroup = groups.get(i);
            if (onceType != mGroup.getType()) {
                onceType = mGroup.getType();
                // Records where each run of equal type begins. Types 0,0,1,3 give starts 0, 2 and
                // 3.
                indexList.add(i);
            }
        }

        // 倒叙插入  才能保证添加后的索引位置是正确的
        Collections.reverse(indexList);

        // Inserting from the last start back to the first keeps the earlier indices valid. Starts
        // 3, 2, 0 turn 0,0,1,3 into H,0,0,H,1,H,3.
        for (Integer index : indexList) {
            int groupType = groups.get(index).getType();
            QDGroup mGroup = new QDGroup();

            // Only the name is set on a header. Type codes other than 3, 1, 4 and 0 get a header
            // with no name set.
            switch (groupType) {
                case 3:
                    mGroup.setName(deptGroupName);//部门组
                    break;
                case 1:
                    mGroup.setName(fixedGroupName);//固定组
                    break;
                case 4:
                    mGroup.setName(eventGroupName);//活动组
                    break;
                case 0:
                    mGroup.setName(personGroupName);//个人组
                    break;
            }

            groups.add(index, mGroup);
        }

        // The passed list itself is changed and returned, so the caller's list already holds the
        // headers.
        return groups;
    }

    /**
     * 创建群聊
     */
    public final void createGroup(String groupName, String groupAvatar, List<String> userIdList) {
        Map<String, String> params = new HashMap<>();
        params.put("name", groupName);
        params.put("owner", QDLoginInfo.getInstance().getUserId());
        // Members are sent as a JSON array of the picked IDs; the current user goes in as owner
        // instead.
        params.put("members", QDGson.getGson().toJson(userIdList));
        params.put("avatar", groupAvatar);
        QDClient.getInstance().getGroupManager().createGroup(params, new QDResultCallBack<QDGroup>() {
            @Override
            public void onSuccess(QDGroup data) {
                // Closes the waiting dialog opened in onActivityResult before showing the new
                // group on the own-groups tab.
                getWaitingDialog().hideWaiting();
                ((QDSelfGroupFragment)fragments.get(0)).addGroup(data);
            }

            @Override
            public void onError(String message) {
                getWaitingDialog().hideWaiting();
                QDUtil.showToast(context, message);
            }
        });
    }

    /**
     * 转发给群
     */
    public void forwardToGroup(QDGroup group) {
        // The message list takes precedence over a single message; if neither was passed, nothing
        // is sent. The final true is passed to both forwarding calls.
        if(messageList != null) {
            forwardMessagesToUser(messageList, group.getId(), group.getName(), group.getIcon(), true);
        } else if(message != null) {
            forwardMessageToUser(message, group.getId(), group.getName(), group.getIcon(), true);
        }
    }
}
