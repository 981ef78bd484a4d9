/*
 * Runs the call as a small state machine over roomId and joined. For an outgoing call, createRoom
 * asks the self manager for a media room and stores its id on success; for an incoming call the id
 * comes from the pushed JSON, and joined turns true only when the user accepts. onMeetingReceive
 * keeps only notices for that room and either starts the timer or finishes the screen. onDestroy
 * reads the same two fields to choose between exiting the room, rejecting it, or sending nothing.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDUser;
import com.longchat.base.callback.QDMeetingCallBack;
import com.longchat.base.callback.QDMeetingCallBackManager;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.database.QDUserDao;
import com.longchat.base.model.QDAVCmd;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtil;
import unnamed.AvatarLoader;

/**
 * A one-to-one voice ("isAudio") or video call through the media server. Outgoing ("isOut",
 * "userId") it opens a media room with the peer and waits for them to join; incoming ("avdata",
 * the pushed room) it offers to accept or decline. The room's notices drive the screen.
 */
public class QDAVActivity extends QDBaseActivity implements View.OnClickListener, QDMeetingCallBack {

    public boolean isOut;
    public boolean isAudio;
    public String userId;
    /**
     * Null until the room is created (outgoing) or read from avdata (incoming); while it is null,
     * onMeetingReceive drops every notice and onDestroy sends nothing to the server.
     */
    public String roomId;
    /**
     * True once this side is in the room, after accepting or after its own room was created;
     * onDestroy exits the room when this is true and otherwise rejects it.
     */
    public boolean joined;
    public boolean muted;
    /**
     * Starts true; each tap on the silence icon flips it and passes the new value to
     * AppUtil.setSpeakerMode.
     */
    public boolean silenced = true;

    public TextView statusText;
    public TextView cancelText;
    public ImageView muteIcon;
    public ImageView silenceIcon;
    public View acceptView;

    public Handler timerHandler = new Handler();
    public int elapsedSeconds;
    /**
     * Shows the count first and then increments it, so the first run shows 0 and after n runs the
     * text shows n-1 seconds; it reposts itself every second until onDestroy removes it.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            statusText.setText(AppUtil.formatSeconds((float) elapsedSeconds));
            elapsedSeconds++;
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call screen appear over the lock screen and keeps the display on while the call
        // lasts.
        getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_call);
        initTitleBar();
        titleBackText.setVisibility(View.GONE);

        statusText = findViewById(R.id.tv_status);
        cancelText = findViewById(R.id.tv_cancel);
        muteIcon = findViewById(R.id.iv_mute);
        silenceIcon = findViewById(R.id.iv_silence);
        acceptView = findViewById(R.id.iv_accept);
        muteIcon.setOnClickListener(this);
        silenceIcon.setOnClickListener(this);
        acceptView.setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);

        isOut = getIntent().getBooleanExtra("isOut", false);
        isAudio = getIntent().getBooleanExtra("isAudio", true);
        // Registered before the room exists; any notice that arrives while roomId is still null is
        // dropped in onMeetingReceive.
        QDMeetingCallBackManager.getInstance().addCallBack(this);
        if (isOut) {
            userId = getIntent().getStringExtra("userId");
            QDUser user = QDUserDao.getInstance().getUserById(userId);
            // A peer missing from the local user table is shown under its id, with an empty avatar
            // string.
            showPeer(userId, user == null ? userId : user.getName(), user == null ? "" : user.getAvatar());
            statusText.setText(R.string.call_calling);
            createRoom();
        } else {
            JsonObject room = JsonParser.parseString(getIntent().getStringExtra("avdata")).getAsJsonObject();
            roomId = room.get("id").getAsString();
            // The caller is the member already in the room.
            for (JsonElement e : room.getAsJsonArray("users")) {
                JsonObject member = e.getAsJsonObject();
                // Only members with status 1 are shown; if several match, each call overwrites the
                // name and avatar, so the last match stays on screen.
                if (member.get("status").getAsInt() == 1) {
                    showPeer(member.get("id").getAsString(), member.get("name").getAsString(), member.get("avatar").getAsString());
                }
            }
            statusText.setText(R.string.call_incoming);
            cancelText.setText(R.string.str_refuse);
            acceptView.setVisibility(View.VISIBLE);
        }
    }

    public void showPeer(String id, String name, String avatar) {
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        AvatarLoader.getInstance().loadAvatar(context, id, name, avatar, (ImageView) findViewById(R.id.iv_icon));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the one-second timer so it does not keep reposting after the screen is gone.
        timerHandler.removeCallbacks(timerRunnable);
        QDMeetingCallBackManager.getInstance().removeCallBack(this);
        // An outgoing call whose room was never created has a null roomId and sends nothing here;
        // createRoom's success handler exits that room later if the screen is already destroyed.
        if (joined) {
            QDClient.getInstance().getSelfManager().exitMedia(roomId);
        } else if (roomId != null) {
            // An incoming call that was never accepted is rejected with the code 2.
            QDClient.getInstance().getSelfManager().rejectMedia(roomId, 2);
        }
        // Puts the speaker mode back to the value from the SDK config, undoing any change made
        // with the silence icon.
        AppUtil.setSpeakerMode(context, QDSDKConfig.getInstance().isHaveHook());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_cancel) {
            // Hanging up, declining and cancelling all go through finish; onDestroy then sends the
            // exit or the reject.
            finish();
        } else if (view.getId() == R.id.iv_accept) {
            // Set before agreeMedia so that leaving the screen from now on exits the room instead
            // of rejecting it.
            joined = true;
            QDClient.getInstance().getSelfManager().agreeMedia(roomId);
            acceptView.setVisibility(View.GONE);
            cancelText.setText(R.string.av_hang_up);
        } else if (view.getId() == R.id.iv_mute) {
            // No microphone here: the screen shows the state the media stream would take.
            muted = !muted;
            muteIcon.setImageResource(muted ? R.mipmap.ic_mute_unselected : R.mipmap.ic_mute_selected);
        } else if (view.getId() == R.id.iv_silence) {
            silenced = !silenced;
            silenceIcon.setImageResource(silenced ? R.mipmap.ic_silence_unselected : R.mipmap.ic_silence_selected);
            AppUtil.setSpeakerMode(context, silenced);
        }
    }

    /**
     * Builds a single-member list holding the peer's id and sends it as a JSON string; media_type
     * is 1 for voice and 2 for video, and the creator's id, name and avatar come from the login
     * info.
     */
    public void createRoom() {
        JsonObject member = new JsonObject();
        member.addProperty("id", userId);
        JsonArray members = new JsonArray();
        members.add(member);
        Map<String, Object> params = new HashMap<>();
        params.put("media_type", isAudio ? 1 : 2);
        params.put("members", members.toString());
        params.put("target_type", "user");
        params.put("target_id", userId);
        params.put("platform", 5);
        params.put("create_uid", QDLoginInfo.getInstance().getUserId());
        params.put("create_uname", QDLoginInfo.getInstance().getUserName());
        params.put("create_uavatar", QDLoginInfo.getInstance().getUserIcon());
        QDClient.getInstance().getSelfManager().createMedia(params, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // The room id is read from the server's JSON reply; setting joined here makes
                // onDestroy exit this room.
                roomId = JsonParser.parseString(s).getAsJsonObject().get("id").getAsString();
                joined = true;
                // A call cancelled before the room was made leaves it now.
                if (isDestroyed()) QDClient.getInstance().getSelfManager().exitMedia(roomId);
            }

            @Override
            public void onError(String s) {
                // roomId is still null on failure, so finishing here sends nothing to the server
                // from onDestroy.
                QDUtil.showToast(context, getString(R.string.call_failed, s));
                finish();
            }
        });
    }

    @Override
    public void onMeetingReceive(QDAVCmd avCmd) {
        JsonObject room = JsonParser.parseString(avCmd.getBody()).getAsJsonObject();
        // Ignores notices for other rooms, and every notice while this side has no room id yet.
        if (roomId == null || !roomId.equals(room.get("id").getAsString())) {
            return;
        }
        String cmdName = avCmd.getCmdName();
        if (cmdName.equalsIgnoreCase("JoinedNotify")) {
            // Both ends in the room: the call is on.
            int inRoom = 0;
            // Counts the members with status 1; for example, with only the caller in the room the
            // count is 1 and the timer waits, and when the callee joins it becomes 2 and the timer
            // starts.
            for (JsonElement e : room.getAsJsonArray("users")) {
                if (e.getAsJsonObject().get("status").getAsInt() == 1) {
                    inRoom++;
                }
            }
            // The hasCallbacks check stops a repeated JoinedNotify from posting a second runnable,
            // which would make the counter advance twice a second.
            if (inRoom > 1 && !timerHandler.hasCallbacks(timerRunnable)) {
                timerHandler.post(timerRunnable);
            }
        } else if (cmdName.equalsIgnoreCase("RejectNotify")) {
            QDUtil.showToast(context, R.string.call_refused);
            finish();
        } else if (cmdName.equalsIgnoreCase("LeavedNotify") || cmdName.equalsIgnoreCase("MeetClose")) {
            // If this side is already finishing, for example after hanging up, a leave or close
            // notice shows no extra toast and does not finish the screen again.
            if (!isFinishing()) {
                QDUtil.showToast(context, R.string.call_ended);
                finish();
            }
        }
    }
}
