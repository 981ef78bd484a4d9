/*
 * Runs a multi-party voice call screen that works on two layers: the chat SDK's meeting commands
 * (create, agree, join, invite, reject, exit) and a SIP call placed through Linphone. An outgoing
 * call creates a media room, an incoming call waits for the accept button and then binds a SIP id,
 * and a join binds at once; each path ends in startLinphoneService, which configures the core with
 * the SIP username and domain returned by the server. Once registration succeeds, the core
 * listener dials sipRoomId and switches the controls to in-call mode. Meeting notifications
 * replace the member grid, and onDestroy undoes the call, the room membership and the SIP binding.
 */
package com.elbenor.wc.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDMeetingCallBack;
import com.longchat.base.callback.QDMeetingCallBackManager;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDAVCmd;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDLog;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDCallMultiAdapter;
import com.elbenor.wc.entity.QDCallMember;
import com.elbenor.wc.service.LinphoneService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.linphone.core.AccountCreator;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.LogCollectionState;
import org.linphone.core.PayloadType;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;

import unnamed.AppUtil;
import unnamed.AvatarLoader;
import com.google.gson.JsonObject;
import androidx.core.app.ActivityCompat;
import com.google.gson.reflect.TypeToken;

/**
 * Receives meeting commands through onMeetingReceive once onCreate registers it with
 * QDMeetingCallBackManager; onDestroy removes it again.
 */
public class QDCallMultiActivity extends QDBaseActivity implements View.OnClickListener, QDMeetingCallBack {
    /**
     * True when started with the isJoin extra to enter a room already in progress; it makes the
     * code call joinMedia instead of agreeMedia and skips the incoming-call layout.
     */
    public boolean joining;
    /**
     * Main-thread handler that ServiceWaitThread uses to run configureCore back on the UI thread.
     */
    public Handler mainHandler = new Handler();

    public View bottomView;
    public LinearLayout muteLayout;
    public LinearLayout cancelLayout;
    public LinearLayout acceptLayout;
    public LinearLayout silenceLayout;
    public TextView cancelText;
    public ImageView muteIcon;
    public ImageView cancelIcon;
    public ImageView acceptIcon;
    public ImageView silenceIcon;
    public boolean isOutgoing;                 // is outgoing call
    /**
     * Set once createMedia or bindSipId succeeds; it decides whether cancel just finishes and
     * whether onDestroy calls exitMedia.
     */
    public boolean mediaJoined;

    public TextView nameText;
    public ImageView avatarView;

    /**
     * Meeting id used by every SDK media call; outgoing calls take it from the createMedia reply,
     * and other calls take it from the roomId extra.
     */
    public String roomId;
    public String groupId;
    /**
     * SIP address that the core turns into an Address with interpretUrl and dials once
     * registration succeeds.
     */
    public String sipRoomId;

    public GridView gridView;
    public QDCallMultiAdapter adapter;

    /**
     * Seconds shown in the title; it goes up once when the timer starts and then once a second
     * from timerRunnable.
     */
    public int elapsedSeconds = 0;
    public Handler timerHandler = new Handler();
    public Group incomingGroup;
    /**
     * Members from the selectedUserList extra; for outgoing calls the local user is inserted at
     * index 0, and createMediaRoom relies on that when it drops the first element.
     */
    public List<QDCallMember> selectedMembers;

    /**
     * SIP account name and server, filled only by the createMedia or bindSipId reply; onDestroy
     * calls unbindSipId whenever username is non-empty.
     */
    public String username;
    public String domain;
    /**
     * Passed to AppUtil.setSpeakerMode; it starts true in onCreate and the silence button flips
     * it.
     */
    public boolean silenced;

    /**
     * Linphone core taken from LinphoneService in configureCore; it stays null until then, so the
     * mute and silence buttons and terminateCall do nothing before it is set.
     */
    public Core core;

    //call 状态变化监听
    public CoreListenerStub coreListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            super.onCallStateChanged(core, call, state, message);
            QDLog.e("111", "22222");
        }

        @Override
        public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState cstate, String message) {
            super.onRegistrationStateChanged(core, cfg, cstate, message);
            // Registration can only succeed after configureCore has set a proxy config with the
            // SIP credentials, so this is where the call into the room is actually placed.
            if (cstate == RegistrationState.Ok) {
                Log.e("11111", "connect success");
                Address addr = QDCallMultiActivity.this.core.interpretUrl(sipRoomId);
                QDCallMultiActivity.this.core.inviteAddress(addr);
                cancelText.setText(R.string.av_hang_up);
                acceptLayout.setVisibility(View.GONE);

                muteLayout.setVisibility(View.VISIBLE);
                silenceLayout.setVisibility(View.VISIBLE);
                // Speaker mode is applied again 2.5 seconds after dialling, using whatever value
                // silenced holds at that moment.
                new Handler().postDelayed(() -> AppUtil.setSpeakerMode(context, silenced), 2500);

                // 启动定时器更新通话时长
                if (!isOutgoing && !timerHandler.hasCallbacks(timerRunnable)) {
                    // Only incoming or joined calls start the timer here; outgoing calls start it
                    // on the first JoinedNotify. The hasCallbacks check stops a second
                    // registration from starting a second timer chain, and the title shows 1
                    // second at once before timerRunnable takes over.
                    elapsedSeconds++;
                    titleNameText.setText(AppUtil.formatSeconds((float) elapsedSeconds));
                    timerHandler.postDelayed(timerRunnable, 1000);
                }
            } else if (cstate == RegistrationState.Failed) {
                // A failed registration closes the screen, and onDestroy then runs the usual
                // teardown.
                QDUtil.showToast(context, "Connect Failed:" + message);
                finish();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the add-member picker, launched with request code 1000, is
        // handled.
        if (resultCode != RESULT_OK || requestCode != 1000 || data == null) return;
        List<QDCallMember> userList = data.getParcelableArrayListExtra("selectedUserList");
        // Sends the picked users as a JSON array for the current roomId; the grid is not changed
        // here, only when meeting notifications arrive.
        QDClient.getInstance().getSelfManager().inviteMembers(roomId, QDGson.getGson().toJson(userList));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_mute) {
            if (core == null) return;
            // Toggles the microphone; the icon then shows the selected image while the mic is
            // enabled.
            core.enableMic(!core.micEnabled());
            if (core.micEnabled()) {
                muteIcon.setImageResource(R.mipmap.ic_mute_selected);
            } else {
                muteIcon.setImageResource(R.mipmap.ic_mute_unselected);
            }
        } else if (view.getId() == R.id.iv_silence) {
            if (core == null) return;
            // Flips silenced and its icon, then applies the new value straight away.
            if (silenced) {
                silenced = false;
                silenceIcon.setImageResource(R.mipmap.ic_silence_selected);
            } else {
                silenced = true;
                silenceIcon.setImageResource(R.mipmap.ic_silence_unselected);
            }
            AppUtil.setSpeakerMode(context, silenced);
        } else if (view.getId() == R.id.iv_accept) {
            // Accepting binds a SIP id; bindSipAndConnect calls agreeMedia because joining is
            // false on this path, and the incoming banner is then swapped for the member grid.
            bindSipAndConnect();
            incomingGroup.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_cancel) {
            if (mediaJoined) { // 已经加入会议
                finish();
            } else if (!isOutgoing) {
                QDClient.getInstance().getSelfManager().rejectMedia(roomId, 2);
                finish();
            }
        } else if (view.getId() == R.id.iv_title_right) { // 添加成员
            // Ids already in the call go out as banIdList so the picker can exclude them; the
            // result comes back in onActivityResult.
            List<QDCallMember> membersList = adapter.getMembers();
            ArrayList<String> banIdList = new ArrayList<>();
            for (QDCallMember member : membersList) {
                banIdList.add(member.getId());
            }
            Intent intent = new Intent(context, QDCallMultiMemberActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putStringArrayListExtra("banIdList", banIdList);
            intent.putExtra("isFromCall", true);
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 锁屏时也显示窗口
        getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // 窗口绘制时保持屏幕常亮
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_call_multi);
        // Speaker state starts as silenced, which matches the unselected silence icon set in
        // initViews.
        silenced = true;

        initTitleBar();
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleBackText.setVisibility(View.GONE);
        titleNameText.setText(R.string.waiting_for_connect);
        titleRightIcon.setImageResource(R.mipmap.ic_add);
        titleRightIcon.setVisibility(View.VISIBLE);

        // Extras must be read before initViews, which picks the layout from isOutgoing and
        // joining. selectedUserList must be present when isOutgoing is true, because the self
        // member is added to it.
        selectedMembers = getIntent().getParcelableArrayListExtra("selectedUserList");
        groupId = getIntent().getStringExtra("groupId");
        isOutgoing = getIntent().getBooleanExtra("isOut", false);
        joining = getIntent().getBooleanExtra("isJoin", false);
        roomId = getIntent().getStringExtra("roomId");
        sipRoomId = getIntent().getStringExtra("sipRoomId");
        initViews();
        // The adapter is attached only after initViews has found gridView.
        adapter = new QDCallMultiAdapter(context);
        gridView.setAdapter(adapter);

        if (isOutgoing) { // 主动发起时，主动放前面
            QDCallMember selfMember = new QDCallMember();
            selfMember.setAvatar(QDLoginInfo.getInstance().getUserIcon());
            selfMember.setId(QDLoginInfo.getInstance().getUserId());
            selfMember.setName(QDLoginInfo.getInstance().getUserName());
            selfMember.setStatus(1);
            selectedMembers.add(0, selfMember);
        }

        adapter.setMembers(filterMembers(selectedMembers));

        // 检查录音权限
        if (checkRecordPermission()) {
            // If the permission is already granted the call starts here; otherwise
            // onRequestPermissionsResult starts it. An incoming call that is not a join waits for
            // the accept button instead.
            if (isOutgoing) createMediaRoom();
            else if (joining) bindSipAndConnect();
        }

        QDMeetingCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: stop the timer, hang up the SIP side, leave the room if it was joined,
        // release the SIP id, restore speaker mode from the SDK's hook setting, and stop receiving
        // meeting commands.
        timerHandler.removeCallbacks(timerRunnable);
        terminateCall();
        if (mediaJoined) QDClient.getInstance().getSelfManager().exitMedia(roomId);
        if (!TextUtils.isEmpty(username)) {
            QDClient.getInstance().getSelfManager().unbindSipId();
        }
        AppUtil.setSpeakerMode(context, QDSDKConfig.getInstance().isHaveHook());
        QDMeetingCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onMeetingReceive(QDAVCmd avCmd) {
        String cmdName = avCmd.getCmdName();
        // The body is parsed for every command, including MeetClose, which does not use it.
        JsonObject jsonNode = QDGson.getGson().fromJson(avCmd.getBody(), JsonObject.class);

        if (cmdName.equalsIgnoreCase("MeetClose")) {
            finish();
        } else if (cmdName.equalsIgnoreCase("LeavedNotify") || cmdName.equalsIgnoreCase("JoinedNotify")
                || cmdName.equalsIgnoreCase("RejectNotify")) {
            // Each notify carries the full users array, which replaces the grid contents after
            // filtering instead of patching them.
            List<QDCallMember> list = QDGson.getGson().fromJson(jsonNode.get("users").getAsJsonArray().toString(),
                    new TypeToken<List<QDCallMember>>() {
                    }.getType());
            adapter.setMembers(filterMembers(list));
            if (cmdName.equalsIgnoreCase("JoinedNotify")) {
                // Outgoing calls start the duration timer on the first join notification; later
                // notifications find the runnable already pending and do nothing.
                if (isOutgoing && !timerHandler.hasCallbacks(timerRunnable)) {
                    elapsedSeconds++;
                    titleNameText.setText(AppUtil.formatSeconds((float) elapsedSeconds));
                    timerHandler.postDelayed(timerRunnable, 1000);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The start step runs once for each permission reported, whether it was granted or denied;
        // checkRecordPermission asks for RECORD_AUDIO alone, so that is one call.
        for (int i = 0; i < permissions.length; i++) {
            QDLog.i("QDCallActivity", "[Permission] " + permissions[i] + " is " +
                    (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
            if (isOutgoing) createMediaRoom();
            else if (joining) bindSipAndConnect();
        }
    }

    public final void bindSipAndConnect() {
        // Asks the server for a SIP id; the reply is JSON whose md_id and md_server become the SIP
        // username and domain.
        QDClient.getInstance().getSelfManager().bindSipId(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                JsonObject jsonNode = QDGson.getGson().fromJson(s, JsonObject.class);
                username = jsonNode.get("md_id").getAsString();
                domain = jsonNode.get("md_server").getAsString();
                // The Linphone service is started before agree or join is sent, and mediaJoined is
                // set at the same point, so from here on cancel and onDestroy treat the call as
                // joined.
                startLinphoneService();
                mediaJoined = true;
                if (!joining) {
                    QDClient.getInstance().getSelfManager().agreeMedia(roomId);
                } else {
                    QDClient.getInstance().getSelfManager().joinMedia(roomId);
                }
            }

            @Override
            public void onError(String s) {
                // On error the screen stays open with a toast, and mediaJoined stays false.
                QDUtil.showToast(context, s);
            }
        });
    }

    /**
     * Returns true only if RECORD_AUDIO is already granted; otherwise it sends a request with code
     * 0 and returns false, leaving the start to onRequestPermissionsResult.
     */
    public final boolean checkRecordPermission() {
        List<String> permissions = new ArrayList<>();
        if (getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 0);
            return false;
        }
        return true;
    }


    // 结束通话
    public final void terminateCall() {
        if (core == null) return;
        // Hangs up the current call if there is one, otherwise any conference, otherwise every
        // call; it then detaches the listener and clears both video window ids.
        Call call = core.getCurrentCall();
        if (call != null) {
            call.terminate();
        } else if (core.isInConference()) {
            core.terminateConference();
        } else {
            core.terminateAllCalls();
        }
        core.removeListener(coreListener);
        core.setNativeVideoWindowId(null);
        core.setNativePreviewWindowId(null);
    }

    // 主动创建多人媒体房间逻辑
    public final void createMediaRoom() {
        Map<String, Object> params = new HashMap<>();
        params.put("media_type", 1);
        // Drops index 0, the self member added in onCreate, so only the invitees are sent; if the
        // self member is the only entry, the list is empty.
        List<QDCallMember> subMembers = selectedMembers.subList(1, selectedMembers.size());
        params.put("members", QDGson.getGson().toJson(subMembers));
        params.put("target_type", "group");
        params.put("target_id", groupId);
        params.put("platform", 5);
        params.put("create_uid", QDLoginInfo.getInstance().getUserId());
        params.put("create_uname", QDLoginInfo.getInstance().getUserName());
        params.put("create_uavatar", QDLoginInfo.getInstance().getUserIcon());
        // The reply supplies the room id, the SIP room address, the server and the creator's SIP
        // id, all needed before the Linphone core can register and dial.
        QDClient.getInstance().getSelfManager().createMedia(params, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                mediaJoined = true;
                JsonObject jsonNode = QDGson.getGson().fromJson(s, JsonObject.class);
                roomId = jsonNode.get("id").getAsString();
                sipRoomId = jsonNode.get("md_room_id").getAsString();
                domain = jsonNode.get("md_server").getAsString();
                username = jsonNode.get("create_mid").getAsString();
                startLinphoneService();
            }

            @Override
            public void onError(String s) {
                // Any failure to create the room closes the screen.
                finish();
            }
        });
    }

    // 初始化重要视图
    public final void initViews() {
        gridView = findViewById(R.id.grid_view);

        bottomView = findViewById(R.id.view_bottom);
        muteIcon = bottomView.findViewById(R.id.iv_mute);
        cancelIcon = bottomView.findViewById(R.id.iv_cancel);
        acceptIcon = bottomView.findViewById(R.id.iv_accept);
        silenceIcon = bottomView.findViewById(R.id.iv_silence);
        muteLayout = bottomView.findViewById(R.id.ll_mute);
        cancelLayout = bottomView.findViewById(R.id.ll_cancel);
        acceptLayout = bottomView.findViewById(R.id.ll_accept);
        silenceLayout = bottomView.findViewById(R.id.ll_silence);
        cancelText = bottomView.findViewById(R.id.tv_cancel);

        nameText = findViewById(R.id.tv_name);
        avatarView = findViewById(R.id.iv_icon);
        incomingGroup = findViewById(R.id.group);

        // Starts with the unselected silence icon to match silenced being true.
        silenceIcon.setImageResource(R.mipmap.ic_silence_unselected);
        cancelLayout.setVisibility(View.VISIBLE);
        // Outgoing and join calls show the grid with a cancel or hang-up label; an incoming call
        // shows the caller banner, a refuse label and the accept button.
        if (isOutgoing || joining) {
            if (isOutgoing) cancelText.setText(R.string.str_cancel);
            else cancelText.setText(R.string.av_hang_up);
        } else {
            gridView.setVisibility(View.GONE);
            incomingGroup.setVisibility(View.VISIBLE);
            cancelText.setText(R.string.str_refuse);
            acceptLayout.setVisibility(View.VISIBLE);

            QDCallMember member = getIntent().getParcelableExtra("user");
            // If the user extra has no caller, the banner is skipped and the grid is shown, while
            // the accept button stays visible.
            if (member != null) {
                AvatarLoader.getInstance().loadAvatar(context, member.getId(), member.getName(), member.getAvatar(), avatarView);
                nameText.setText(member.getName());
            } else {
                gridView.setVisibility(View.VISIBLE);
                incomingGroup.setVisibility(View.GONE);
            }
        }

        cancelIcon.setOnClickListener(this);
        acceptIcon.setOnClickListener(this);
        muteIcon.setOnClickListener(this);
        silenceIcon.setOnClickListener(this);
        titleRightIcon.setOnClickListener(this);
    }

    /**
     * Polls every 30 ms until LinphoneService reports ready, then hands configureCore to the main
     * thread; an interrupt ends the thread with a RuntimeException.
     */
    public class ServiceWaitThread extends Thread {
        @Override
        public void run() {
            while (!LinphoneService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The activity may have closed while the thread waited, and in that case
                    // configuring is skipped.
                    if (!isDestroyed()) configureCore();
                }
            });
        }
    }

    public final void configureCore() {
        try {
            core = LinphoneService.getCore();
            if (core == null) return;
            // The listener must be attached before registration so that onRegistrationStateChanged
            // can dial the room.
            core.addListener(coreListener);

            // Enable linphone logs.
            Factory.instance().enableLogCollection(LogCollectionState.Enabled);
            Factory.instance().setDebugMode(true, getResources().getString(R.string.app_name));

            ProxyConfig proxyConfig = core.getDefaultProxyConfig();
            // First use: a TCP account is built from username, the derived password and domain,
            // and it is made the default proxy config.
            if (proxyConfig == null) {
                // Here we are not connected so the default proxy config is null, we have to create one
                AccountCreator accountCreator = LinphoneService.getCore().createAccountCreator(null);

                accountCreator.setUsername(username);
                accountCreator.setPassword(derivePassword(username));
                accountCreator.setDomain(domain);
                accountCreator.setTransport(TransportType.Tcp);
                ProxyConfig config = accountCreator.createProxyConfig();
                core.setDefaultProxyConfig(config);

                // Video is limited to the qvga definition and VP8 payloads are disabled, but only
                // when the account is first created.
                core.setPreferredVideoDefinition(Factory.instance().createVideoDefinitionFromName("qvga"));
                PayloadType[] payloads = core.getVideoPayloadTypes();
                for (PayloadType pt : payloads) {
                    Log.e("1111", "title is:" + pt.getMimeType() + ", enable is: " + pt.enabled());
                    if (pt.getMimeType().equalsIgnoreCase("VP8")) {
                        pt.enable(false);
                    }
                }
            } else {
                // An existing account is reused: its auth info gets the new username and password,
                // with ha1 and algorithm cleared so the stored digest hash for the old credentials
                // is not used, and then the registers are refreshed.
                AuthInfo authInfo = proxyConfig.findAuthInfo();
                if (authInfo != null) {
                    authInfo.setUsername(username);
                    authInfo.setHa1(null);
                    authInfo.setPassword(derivePassword(username));
                    authInfo.setAlgorithm(null);
                    if (core != null) {
                        core.addAuthInfo(authInfo);
                        core.refreshRegisters();
                    }
                }

                // Identity address changes must sit between edit and done to be applied.
                proxyConfig.edit();
                Address identity = proxyConfig.getIdentityAddress();
                if (identity != null) {
                    identity.setUsername(username);
                }
                proxyConfig.setIdentityAddress(identity);
                proxyConfig.done();
            }
        } catch (Exception e) {
            // Any failure during setup uploads the collected Linphone logs.
            core.uploadLogCollection();
        }
    }

    /**
     * Reached from both createMediaRoom and bindSipAndConnect once username and domain are known.
     */
    public final void startLinphoneService() {
        if (!LinphoneService.isReady()) {
            // 启动线程拿到service
            startService(new Intent(QDCallMultiActivity.this, LinphoneService.class));
            new ServiceWaitThread().start();
        } else {
            configureCore();
        }
    }

    /**
     * Builds the SIP password from a fixed prefix plus four digits. Each digit is a digit of
     * username added to the matching salt digit modulo 10; for example, 7 plus 5 gives 2. The
     * first four characters of username must be decimal digits: fewer characters throw
     * StringIndexOutOfBoundsException, and a non-digit throws NumberFormatException.
     */
    public static String derivePassword(String username) {
        StringBuilder passwdBuilder = new StringBuilder();
        passwdBuilder.append("Qd");
        String salt = "1234";
        for (int i = 0; i < 4; i++) {
            char char1 = username.charAt(i);
            char char2 = salt.charAt(i);
            int ascii1 = Integer.parseInt(String.valueOf(char1));
            int ascii2 = Integer.parseInt(String.valueOf(char2));
            int result = ascii1 + ascii2;
            if (result >= 10) result -= 10;
            passwdBuilder.append(result);
        }
        return passwdBuilder.toString();
    }

    /**
     * Reschedules itself every second; only timerHandler.removeCallbacks in onDestroy stops it.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // 更新已经过的秒数
            elapsedSeconds++;

            // 更新UI上的通话时长
            titleNameText.setText(AppUtil.formatSeconds((float) elapsedSeconds));

            // 继续定时更新
            timerHandler.postDelayed(this, 1000);
        }
    };

    // 只保留状态为 0 或 1 的成员
    public final List<QDCallMember> filterMembers(List<QDCallMember> list) {
        // Returns a new list and leaves the caller's list unchanged; an empty input gives an empty
        // list, and a null input throws NullPointerException.
        List<QDCallMember> filteredList = new ArrayList<>();
        for (QDCallMember member : list) {
            if (member.getStatus() == 0 || member.getStatus() == 1) {
                filteredList.add(member);
            }
        }
        return filteredList;
    }
}
