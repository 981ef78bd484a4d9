/*
 * Shows a user's profile (avatar, name, intro, sex icon, department rows and detail fields) with
 * actions to chat, call, add or delete a friend, set a note and preview the avatar. onCreate picks
 * one of two modes. The signed-in user's own profile is filled straight from QDLoginInfo with
 * every contact action hidden. Any other user is read from QDUserDao or, if absent, requested from
 * QDClient and delivered later through onGetUserInfo. bindUserInfo then derives the friend record,
 * chat permission and same-department visibility, while updateFriendViews and deleteFriend keep
 * the friend-only views in step.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDUser;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.callback.QDUserInfoCallBack;
import com.longchat.base.callback.QDUserInfoCallBackManager;
import com.longchat.base.database.QDFriendDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.database.QDUserDao;
import com.longchat.base.http.QDFriendManager;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AvatarLoader;
import unnamed.AppUtil;
import unnamed.ChooserDialog;
import unnamed.DetailViewHolder;
import unnamed.PermissionAction;
import unnamed.SingleClickListener;
import unnamed.PermissionChecker;
import unnamed.CameraHelper;

/**
 * Registered as a QDUserInfoCallBack from the end of onCreate until onDestroy.
 */
public class QDUserDetailActivity extends QDBaseActivity implements View.OnClickListener, QDUserInfoCallBack {

    public TextView nameText, noteText, sendMsgText, voiceText, addFriendText, secretChatText, introText;
    public ImageView avatarView, sexIcon;
    public View noteView, line2View, line3View;
    public LinearLayout containerLayout, fieldLayout;
    public ConstraintLayout deptInfoLayout;
    /**
     * Taken from the launching intent's "userId" extra and compared with the signed-in id to
     * choose own-profile mode.
     */
    public String userId;
    /**
     * Null on the own profile, and until another user's record is found locally or arrives in
     * onGetUserInfo.
     */
    public QDUser user;
    /**
     * Null when the viewed user is not a friend; set in bindUserInfo and read by the note and
     * friend actions.
     */
    public QDFriend friend;
    /**
     * First comma field of each of the signed-in user's department entries, e.g. "a,B|c,D" gives
     * [a, c]; built only when viewing another user.
     */
    public List<String> deptList;
    public ChooserDialog actionSheet;
    /**
     * Number waiting for the call-or-SMS choice made in actionSheet.
     */
    public String selectedPhone;
    /**
     * Set from AppUtil.canChatWith in bindUserInfo; it stays false on the own profile, where the
     * chat and voice buttons are hidden.
     */
    public boolean hasPermission;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The note screen, started with request 131, is the only one launched for result here, so
        // an OK result is read as its edited nickname. An empty nickname hides the note and
        // renames the session back to the friend's name; otherwise the note label and session name
        // use the nickname.
        if (resultCode == RESULT_OK) {
            friend.setNickName(data.getStringExtra("nickname"));
            if (TextUtils.isEmpty(friend.getNickName())) {
                noteText.setVisibility(View.GONE);
                QDSessionDao.getInstance().updateSessionNameById(friend.getAccount(), friend.getName());
            } else {
                String s = getResources().getString(R.string.detail_note);
                noteText.setText(String.format(s, friend.getNickName()));
                noteText.setVisibility(View.VISIBLE);
                QDSessionDao.getInstance().updateSessionNameById(friend.getAccount(), friend.getNickName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_icon: // preview the avatar full size
            String avatar;
            // The own avatar comes from QDLoginInfo because user stays null on the own profile;
            // with no avatar there is nothing to preview.
            if (TextUtils.equals(userId, QDLoginInfo.getInstance().getUserId())) {
                avatar = QDLoginInfo.getInstance().getUserIcon();
            } else {
                avatar = user == null ? null : user.getAvatar();
            }
            if (TextUtils.isEmpty(avatar)) {
                break;
            }
            ArrayList<String> imgList = new ArrayList<String>(1);
            // The preview screen takes a list, here holding the single absolute URL.
            imgList.add(AppUtil.toAbsoluteUrl(avatar));
            Intent intent1 = new Intent(context, QDPreviewImgActivity.class);
            intent1.putStringArrayListExtra("imgList", imgList);
            intent1.putExtra("user", user);
            startActivity(intent1);
            break;
        case R.id.tv_send_msg:
            // hasPermission gates both chat and voice and is only set once bindUserInfo has run.
            if (!hasPermission) {
                QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                return;
            }
            Intent intent = new Intent(context, QDPersonChatActivity.class);
            intent.putExtra("chatId", userId);
            intent.putExtra("chatName", user.getName());
            intent.putExtra("chatAvatar", user.getAvatar());
            startActivity(intent);
            break;
        case R.id.tv_voice:
            if (!hasPermission) {
                QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                return;
            }
            // Checks run in order: network, then media server, then runtime permissions. A media
            // server is only required when client flag 8388608 is not set.
            if (!QDUtil.isNetworkAvailable(context)) {
                QDUtil.showToast(context, getResources().getString(R.string.cannot_request_call_network_bad));
                return;
            }
            if (!AppUtil.hasClientFlag(8388608) && TextUtils.isEmpty(QDLoginInfo.getInstance().getMediaServer())) {
                QDUtil.showToast(context, getResources().getString(R.string.cannot_request_call_service_empty));
                return;
            }
            // Both RECORD_AUDIO and CAMERA are required even for this audio call; missing either
            // one goes through the request flow.
            if (PermissionChecker.hasPermissions(context, "android.permission.RECORD_AUDIO", "android.permission.CAMERA")) {
                startCallActivity(); // start the audio call
            } else {
                requestCallPermission();
            }
            break;
        case R.id.tv_add_friend:
            Intent intent2 = new Intent(context, QDAddContactActivity.class);
            intent2.putExtra("userId", userId);
            intent2.putExtra("userName", user.getName());
            intent2.putExtra("userAvatar", user.getAvatar());
            startActivity(intent2);
            break;
        case R.id.tv_secret_chat:
            Intent intent3 = new Intent(context, QDSecretChatActivity.class);
            intent3.putExtra("chatId", userId);
            intent3.putExtra("chatName", user.getName());
            intent3.putExtra("chatAvatar", user.getAvatar());
            startActivity(intent3);
            break;
        case R.id.view_note:
            Intent intent4 = new Intent(context, QDSetNicknameActivity.class);
            intent4.putExtra("userId", userId);
            intent4.putExtra("nickname", friend.getNickName());
            // The edited nickname comes back through onActivityResult.
            startActivityForResult(intent4, 131);
            break;
        case R.id.iv_title_right:
            showMoreMenu(titleRightIcon);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        // initViews must run before the own-profile branch below, which hides views it looks up;
        // initActionSheet builds the sheet once for later reuse.
        initTitleBar();
        initViews();
        initActionSheet();

        titleBackText.setVisibility(View.VISIBLE);
        titleBackText.setText(R.string.user_detail);
        titleRightIcon.setImageResource(R.mipmap.ic_title_more);

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");

        // Own profile: every field comes from QDLoginInfo and all contact, note and friend actions
        // are hidden.
        if (TextUtils.equals(userId, QDLoginInfo.getInstance().getUserId())) {
            AvatarLoader.getInstance().loadAvatar(context, userId, QDLoginInfo.getInstance().getUserName(), QDLoginInfo.getInstance().getUserIcon(), avatarView);
            nameText.setText(QDLoginInfo.getInstance().getUserName());
            introText.setText(QDLoginInfo.getInstance().getIntro());
            // The sex value is turned into a String so setSexIcon can compare it with "1" and "2".
            setSexIcon(QDLoginInfo.getInstance().getSex() + "");
            addFriendText.setVisibility(View.GONE);
            voiceText.setVisibility(View.GONE);
            sendMsgText.setVisibility(View.GONE);
            secretChatText.setVisibility(View.GONE);
            noteView.setVisibility(View.GONE);
            line2View.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
            String info = QDLoginInfo.getInstance().getOwnDeptInfo();
            if (TextUtils.isEmpty(info)) {
                deptInfoLayout.setVisibility(View.GONE);
                line3View.setVisibility(View.GONE);
            } else {
                deptInfoLayout.setVisibility(View.VISIBLE);
                line3View.setVisibility(View.VISIBLE);
                // Entries are separated by '|', and every row except the last shows its divider,
                // so "A|B|C" gives visible lines under A and B and an invisible one under C.
                if (info.contains("|")) {
                    String[] strings = info.split("\\|");
                    for (int i = 0; i < strings.length; i++) {
                        if (i != strings.length - 1) {
                            addDeptRow(strings[i], View.VISIBLE);
                        } else {
                            addDeptRow(strings[i], View.INVISIBLE);
                        }
                    }
                } else {
                    addDeptRow(info, View.INVISIBLE);
                }
            }
        } else {
            // A local record is bound at once; otherwise the answer to the request reaches
            // onGetUserInfo. deptList is built first because bindUserInfo compares against it.
            user = QDUserDao.getInstance().getUserById(userId);
            deptList = buildDeptList();
            if (user == null) {
                QDClient.getInstance().getUserInfo(userId);
            } else {
                bindUserInfo();
            }

            // Cancelled in deleteFriend after a successful delete.
            QDClient.getInstance().subscribeStatus(userId);
        }
        // Paired with removeCallBack in onDestroy.
        QDUserInfoCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDUserInfoCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onGetUserInfo(QDUser value) {
        // Info for the own profile or for another user is not bound here.
        if (TextUtils.equals(userId, QDLoginInfo.getInstance().getUserId())
                || (value != null && !TextUtils.equals(value.getId(), userId))) {
            return;
        }
        // A null value passes the guard above and makes bindUserInfo toast and finish the screen.
        user = value;
        bindUserInfo();
    }

    @Override
    public void onUserStatusChange(String account, int status) {
    }

    @Override
    public void onUserInfoChange(String account) {
    }

    /**
     * Shows the waiting dialog and asks QDFriendManager to remove the friendship. On success the
     * screen returns to its non-friend layout: note and secret chat are hidden, add-friend is
     * shown, the more icon is hidden and the status subscription from onCreate is cancelled. On
     * error it only dismisses the dialog and toasts the message.
     */
    public final void deleteFriend(){
        getWaitingDialog().show();
        QDFriendManager.getInstance().deleteFriend(userId, new QDResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                getWaitingDialog().dismiss();
                noteText.setVisibility(View.GONE);
                noteView.setVisibility(View.GONE);
                line2View.setVisibility(View.GONE);
                secretChatText.setVisibility(View.GONE);
                addFriendText.setVisibility(View.VISIBLE);
                titleRightIcon.setVisibility(View.GONE);

                QDClient.getInstance().cancelSubscribeStatus(userId);
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, error);
            }
        });
    }
    /**
     * The call only starts once both permissions are granted; a denial leaves the screen as it
     * is.
     */
    public final void requestCallPermission() {
        PermissionChecker.with(context).runtime()
                .permission("android.permission.RECORD_AUDIO", "android.permission.CAMERA")
                .rationale(CameraHelper.PERMISSION_RATIONALE)
                .onGranted(new PermissionAction<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        startCallActivity(); // start the audio call
                    }
                }).onDenied(new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // the call is not started without both permissions
            }
        }).start();
    }

    /**
     * Reads the signed-in user's department string and keeps the text before the first comma of
     * each '|' entry, e.g. "a,B/x|c,D" gives [a, c]; a string without '|' yields a single element.
     */
    public final List<String> buildDeptList() {
        List<String> list = new ArrayList<>();
        String info = QDLoginInfo.getInstance().getOwnDeptInfo();
        if (info.contains("|")) {
            String[] strings = info.split("\\|");
            for (String string : strings) {
                String[] strings1 = string.split(",");
                list.add(strings1[0]);
            }
        } else {
            String[] info2 = info.split(",");
            list.add(info2[0]);
        }
        return list;
    }

    /**
     * Sheet items map by position: 0 dials, any other position sends an SMS. Both use
     * selectedPhone, which onScannedText sets before showing the sheet.
     */
    public final void initActionSheet() {
        // The sheet is built once and reused by onScannedText, so its listener reads selectedPhone
        // at pick time rather than capturing a number.
        ChooserDialog.ShareDialogBuilder builder = new ChooserDialog.ShareDialogBuilder();
        builder.setContext(context);
        builder.setItems(getString(R.string.call_phone), getString(R.string.send_message));
        builder.setCancelable(true);
        builder.setOnPickListener(new ChooserDialog.OnPhotoPickListener() {
            @Override
            public void onPick(String photoPath, int position) {
                if (position == 0) {
                    dialPhone(selectedPhone);
                } else {
                    sendSms(selectedPhone);
                }
            }
        });
        actionSheet = builder.build();
    }

    /**
     * Sets the note row's title; the arrow is INVISIBLE rather than GONE, so it still takes up its
     * space.
     */
    public final void initNoteView() {
        DetailViewHolder holder = new DetailViewHolder(noteView);
        holder.titleText.setText(R.string.set_note_and_label);
        holder.spaceView.setVisibility(View.VISIBLE);
        holder.arrowIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up every view and routes their clicks to onClick.
     */
    public final void initViews() {
        avatarView = findViewById(R.id.iv_icon);
        sexIcon = findViewById(R.id.iv_sex);
        nameText = findViewById(R.id.tv_name);
        noteText = findViewById(R.id.tv_note);
        sendMsgText = findViewById(R.id.tv_send_msg);
        voiceText = findViewById(R.id.tv_voice);
        addFriendText = findViewById(R.id.tv_add_friend);
        secretChatText = findViewById(R.id.tv_secret_chat);
        introText = findViewById(R.id.tv_intro);
        noteView = findViewById(R.id.view_note);
        line2View = findViewById(R.id.view_line2);
        line3View = findViewById(R.id.view_line3);
        deptInfoLayout = findViewById(R.id.cl_dept_info);
        containerLayout = findViewById(R.id.layout_container);
        fieldLayout = findViewById(R.id.ll_field_layout);

        initNoteView();
        // The voice button is hidden when client flag 16 or 2 is set.
        if (AppUtil.hasClientFlag(16) || AppUtil.hasClientFlag(2)) {
            voiceText.setVisibility(View.GONE);
        } else {
            voiceText.setVisibility(View.VISIBLE);
        }

        sendMsgText.setOnClickListener(this);
        addFriendText.setOnClickListener(this);
        secretChatText.setOnClickListener(this);
        titleRightIcon.setOnClickListener(this);
        noteView.setOnClickListener(this);
        voiceText.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    public final void bindUserInfo() {
        // A null user means the lookup or request found no one, so the screen closes with a toast.
        if (user == null) {
            QDUtil.showToast(context, R.string.user_not_exist);
            finish();
            return;
        }
        // The friend record and chat permission are derived on every bind, so a later
        // onGetUserInfo refreshes them too.
        friend = QDFriendDao.getInstance().getFriendByAccount(userId);
        hasPermission = AppUtil.canChatWith(user.getId(), user.getSecLevel(), user.getDeptInfo());
        AvatarLoader.getInstance().loadAvatar(context, userId, user.getName(), user.getAvatar(), avatarView);
        nameText.setText(user.getName());
        introText.setText(user.getIntro());
        setSexIcon(user.getSex());
        updateFriendViews();

        // isSameDept becomes true when any of the user's entries starts with an id from deptList;
        // e.g. own "a,B" and the user's "c,D|a,E" match on a.
        String info = user.getDeptInfo();
        boolean isSameDept = false;
        if (TextUtils.isEmpty(info)) {
            deptInfoLayout.setVisibility(View.GONE);
            line3View.setVisibility(View.GONE);
        } else {
            deptInfoLayout.setVisibility(View.VISIBLE);
            line3View.setVisibility(View.VISIBLE);
            if (info.contains("|")) {
                String[] strings = info.split("\\|");
                for (int i = 0; i < strings.length; i++) {
                    if (i != strings.length - 1) {
                        addDeptRow(strings[i], View.VISIBLE);
                    } else {
                        addDeptRow(strings[i], View.INVISIBLE);
                    }

                    String[] strings1 = strings[i].split(",");
                    if (deptList.contains(strings1[0])) {
                        isSameDept = true;
                    }
                }
            } else {
                addDeptRow(info, View.INVISIBLE);
                String[] strings1 = info.split(",");
                if (deptList.contains(strings1[0])) {
                    isSameDept = true;
                }
            }
        }

        // Detail fields are shown only for a same-department user or a friend.
        if (!isSameDept && friend == null) {
            fieldLayout.setVisibility(View.GONE);
        } else {
            fieldLayout.setVisibility(View.VISIBLE);
        }

        // The user is round-tripped through Gson JSON into a Map so showUserDetail receives its
        // fields by name; Gson returns numbers in such a map as Double.
        String json = QDGson.getGson().toJson(user);
        Map<String, Object> map = QDGson.getGson().fromJson(json, Map.class);
        showUserDetail(map, fieldLayout);
    }

    /**
     * Switches between the non-friend layout (add-friend only) and the friend layout (note row,
     * more icon, and secret chat when client flag 16384 is set).
     */
    public final void updateFriendViews() {
        if (friend == null) {
            addFriendText.setVisibility(View.VISIBLE);
            secretChatText.setVisibility(View.GONE);
            titleRightIcon.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
            noteView.setVisibility(View.GONE);
            line2View.setVisibility(View.GONE);
        } else {
            addFriendText.setVisibility(View.GONE);
            if (AppUtil.hasClientFlag(16384)) {
                secretChatText.setVisibility(View.VISIBLE);
            } else {
                secretChatText.setVisibility(View.GONE);
            }
            titleRightIcon.setVisibility(View.VISIBLE);
            noteView.setVisibility(View.VISIBLE);
            line2View.setVisibility(View.VISIBLE);

            // The note label is detail_note formatted with the nickname; an empty nickname hides
            // it.
            if (TextUtils.isEmpty(friend.getNickName())) {
                noteText.setVisibility(View.GONE);
            } else {
                String s = getResources().getString(R.string.detail_note);
                noteText.setText(String.format(s, friend.getNickName()));
            }
        }
    }

    /**
     * With client flag 8388608 the call goes through QDCallActivity with isVideo false, otherwise
     * through QDAVActivity with isAudio true; both receive isOut and the viewed userId.
     */
    public final void startCallActivity() {
        Intent intent;
        if (AppUtil.hasClientFlag(8388608)) {
            intent = new Intent(context, QDCallActivity.class);
            intent.putExtra("isVideo", false);
        } else {
            intent = new Intent(context, QDAVActivity.class);
            intent.putExtra("isAudio", true);
        }
        intent.putExtra("isOut", true);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    @Override
    public void onScannedText(String phone, boolean isMoreSelect) {
        // with several choices, let the user pick call or message
        if (isMoreSelect) {
            // Stored for the sheet's listener, which runs after this method has returned.
            selectedPhone = phone;
            actionSheet.show();
        } else {
            dialPhone(phone);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     */
    public final void dialPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    public final void sendSms(String phone) {
        // Numbers failing isGlobalPhoneNumber are dropped with no feedback.
        if (PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            intent.putExtra("sms_body", "");
            startActivity(intent);
        }
    }

    /**
     * Returns the text after the last comma, e.g. "a,b,c" gives "c"; a string without commas comes
     * back whole.
     */
    public final String lastPart(String str) {
        String[] strings = str.split(",");
        return strings[strings.length - 1];
    }

    /**
     * Builds a 10sp tag with 3.5dp horizontal and 2dp vertical padding; needMargin adds a 5dp
     * start margin to separate it from the previous tag.
     */
    public final View createDeptTag(String info, boolean needMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setTextSize(10f);
        textView.setTextColor(getResources().getColor(R.color.colorTextTitle));
        textView.setText(info);
        textView.setBackgroundResource(R.drawable.bg_detail_dept);
        textView.setPadding(AppUtil.dpToPx(context, 3.5f), AppUtil.dpToPx(context, 2),
                AppUtil.dpToPx(context, 3.5f), AppUtil.dpToPx(context, 2));
        if (needMargin) {
            layoutParams.setMarginStart(AppUtil.dpToPx(context, 5));
        }
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Only "1" and "2" show an icon; an empty or any other value hides it.
     */
    public final void setSexIcon(String sex) {
        if (TextUtils.isEmpty(sex)) {
            sexIcon.setVisibility(View.GONE);
        } else {
            sexIcon.setVisibility(View.VISIBLE);
            if (sex.equalsIgnoreCase("1")) { // male
                sexIcon.setImageResource(R.mipmap.ic_male);
            } else if (sex.equalsIgnoreCase("2")) { // female
                sexIcon.setImageResource(R.mipmap.ic_female);
            } else {
                sexIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses one department entry into a row. The title is the second comma field before the first
     * '/', and each ';' part gives a tag from its last comma field. For "a,B/c,D;e,F" the title is
     * B and the tags are D and F, with a start margin on F. The part before the first '/' must
     * hold a comma, since its second field is read.
     */
    public final void addDeptRow(final String deptInfo, int visibility) {
        View row = LayoutInflater.from(context).inflate(R.layout.layout_detail_dept, null);
        TextView deptTitle = row.findViewById(R.id.tv_title);
        FlowLayout flowLayout = row.findViewById(R.id.flow_layout);
        ImageView lineImage = row.findViewById(R.id.iv_line);

        String[] divStr = deptInfo.split("/");
        String[] deptStr = divStr[0].split(",");
        deptTitle.setText(deptStr[1]);
        if (deptInfo.contains(";")) {
            String[] strings = deptInfo.split(";");
            for (int i = 0; i < strings.length; i++) {
                if (i == 0) {
                    flowLayout.addView(createDeptTag(lastPart(strings[i]), false));
                } else {
                    flowLayout.addView(createDeptTag(lastPart(strings[i]), true));
                }
            }
        } else {
            flowLayout.addView(createDeptTag(lastPart(deptInfo), false));
        }

        // Lets callers hide the divider on the last row.
        lineImage.setVisibility(visibility);
        containerLayout.addView(row);

        // A click opens QDDeptPathActivity with the whole raw entry.
        row.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, QDDeptPathActivity.class);
                intent.putExtra("info", deptInfo);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the friend menu below anchor with its delete action, dimming the window to 0.8 alpha
     * while it is open and restoring 1 on dismiss.
     */
    public final void showMoreMenu(View anchor) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_popup_menu_member, null);
        // The last argument makes the popup focusable.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView addAdmin = view.findViewById(R.id.tv_del_friend);
        addAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFriend(); // delete the current friend
                popup.dismiss();
            }
        });

        popup.setTouchable(true);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves each touch to the popup's own handling.
                return false;
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(anchor);
        setWindowAlpha(0.8f);
    }
}
