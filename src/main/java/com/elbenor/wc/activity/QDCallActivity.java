/*
 * Works through a fixed chain. onCreate asks for permissions; bindSipAndConnect then gets a SIP id
 * and domain from the server; configureCore registers that account with LinphoneService's core,
 * polling every 30 ms until the service is ready. Registration success in coreListener places an
 * outgoing call, after which the core's call states drive the status text and the timer, and
 * Released closes the screen. onDestroy undoes only the steps that were reached: it ends calls and
 * detaches the listener if core was set, and unbinds the SIP id if username was set.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDUser;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.database.QDUserDao;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.service.LinphoneService;

import org.linphone.core.AccountCreator;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;

import unnamed.AppUtil;
import unnamed.AvatarLoader;
import unnamed.PermissionHelper;

/**
 * A one-to-one SIP call with "userId" (voice, or video with "isVideo"). The user's SIP account is
 * bound on the media server and registered in LinphoneService's core; an outgoing call ("isOut")
 * then calls the peer at the same server. The screen follows the core's call states.
 */
public class QDCallActivity extends QDBaseActivity implements View.OnClickListener {

    public String userId;
    public boolean isOut;
    public boolean isVideo;
    /**
     * Null until bindSipId succeeds; onDestroy unbinds the SIP id only when this has been set.
     */
    public String username;
    public String domain;
    /**
     * Null until configureCore runs; onDestroy and the mute button skip the core while it is null.
     */
    public Core core;
    /**
     * Starts true; the silence icon flips it and passes it to AppUtil.setSpeakerMode.
     */
    public boolean silenced = true;

    public TextView statusText;
    public ImageView muteIcon;
    public ImageView silenceIcon;

    public Handler handler = new Handler();
    public int elapsedSeconds;

    public CoreListenerStub coreListener = new CoreListenerStub() {
        @Override
        public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState cstate, String message) {
            if (cstate == RegistrationState.Ok) {
                // Only the caller places the call; the current-call check stops a repeated Ok
                // report from sending a second invite while a call exists.
                if (isOut && core.getCurrentCall() == null) {
                    // interpretUrl builds the address from the bare userId.
                    core.inviteAddress(core.interpretUrl(userId));
                }
            } else if (cstate == RegistrationState.Failed) {
                // A failed registration ends the screen; onDestroy then removes the listener and
                // unbinds the SIP id.
                QDUtil.showToast(context, getString(R.string.call_failed, message));
                finish();
            }
        }

        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            switch (state) {
                case OutgoingInit:
                case OutgoingProgress:
                    statusText.setText(R.string.call_calling);
                    break;
                case StreamsRunning:
                    // StreamsRunning can be entered more than once in a call; the hasCallbacks
                    // check keeps a second runnable from making the counter advance twice a
                    // second.
                    if (!handler.hasCallbacks(timerRunnable)) {
                        handler.post(timerRunnable);
                    }
                    break;
                case End:
                    // End only stops the timer and shows the ended text; the screen stays open
                    // until the call reaches Released.
                    handler.removeCallbacks(timerRunnable);
                    statusText.setText(R.string.call_ended);
                    break;
                case Released:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the count before incrementing it, so the display starts at 0 and after n runs
            // shows n-1 seconds.
            statusText.setText(AppUtil.formatSeconds((float) elapsedSeconds));
            elapsedSeconds++;
            handler.postDelayed(this, 1000);
        }
    };

    // LinphoneService sets its core up in onCreate; until then this checks again shortly.
    public Runnable serviceWaitRunnable = new Runnable() {
        @Override
        public void run() {
            if (LinphoneService.isReady()) {
                configureCore();
            } else {
                // Keeps polling every 30 ms with no limit; it stops when the service is ready or
                // when onDestroy clears all of the handler's callbacks.
                handler.postDelayed(this, 30);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_call);
        initTitleBar();
        titleBackText.setVisibility(View.GONE);

        userId = getIntent().getStringExtra("userId");
        isOut = getIntent().getBooleanExtra("isOut", false);
        isVideo = getIntent().getBooleanExtra("isVideo", false);

        QDUser user = QDUserDao.getInstance().getUserById(userId);
        TextView nameText = findViewById(R.id.tv_name);
        // For a user missing from the local table, the name and avatar keep whatever the layout
        // shows.
        if (user != null) {
            nameText.setText(user.getName());
            AvatarLoader.getInstance().loadAvatar(context, userId, user.getName(), user.getAvatar(), (ImageView) findViewById(R.id.iv_icon));
        }
        statusText = findViewById(R.id.tv_status);
        statusText.setText(isOut ? R.string.call_calling : R.string.call_waiting);
        muteIcon = findViewById(R.id.iv_mute);
        silenceIcon = findViewById(R.id.iv_silence);
        muteIcon.setOnClickListener(this);
        silenceIcon.setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        // The video surfaces are shown here; configureCore hands them to the core later.
        if (isVideo) {
            findViewById(R.id.video_view).setVisibility(View.VISIBLE);
            findViewById(R.id.preview_view).setVisibility(View.VISIBLE);
        }

        QDResultCallBack callBack = new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                bindSipAndConnect();
            }

            @Override
            public void onError(String error) {
                finish();
            }
        };
        // Video needs both camera and microphone; if either is refused the screen finishes without
        // binding a SIP id.
        if (isVideo) {
            PermissionHelper.requestCameraAndAudio(context, callBack);
        } else {
            PermissionHelper.requestAudio(context, callBack);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the timer and any pending service poll in one call.
        handler.removeCallbacksAndMessages(null);
        if (core != null) {
            core.removeListener(coreListener);
            core.terminateAllCalls();
            // Detaches the core from this activity's video views, since the core belongs to the
            // service and outlives the screen.
            core.setNativeVideoWindowId(null);
            core.setNativePreviewWindowId(null);
        }
        // username is set only after bindSipId succeeded, so only a bound id is unbound.
        if (username != null) {
            QDClient.getInstance().getSelfManager().unbindSipId();
        }
        AppUtil.setSpeakerMode(context, QDSDKConfig.getInstance().isHaveHook());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_cancel) {
            finish();
        } else if (view.getId() == R.id.iv_mute) {
            // Taps before the core is ready have no effect.
            if (core == null) return;
            core.enableMic(!core.micEnabled());
            // The icon follows the microphone state read back from the core after the toggle, not
            // a separate flag.
            muteIcon.setImageResource(core.micEnabled() ? R.mipmap.ic_mute_selected : R.mipmap.ic_mute_unselected);
        } else if (view.getId() == R.id.iv_silence) {
            silenced = !silenced;
            silenceIcon.setImageResource(silenced ? R.mipmap.ic_silence_unselected : R.mipmap.ic_silence_selected);
            AppUtil.setSpeakerMode(context, silenced);
        }
    }

    public void bindSipAndConnect() {
        QDClient.getInstance().getSelfManager().bindSipId(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                JsonObject node = JsonParser.parseString(s).getAsJsonObject();
                // md_id becomes the SIP username and md_server the SIP domain used in
                // configureCore.
                username = node.get("md_id").getAsString();
                domain = node.get("md_server").getAsString();
                if (LinphoneService.isReady()) {
                    configureCore();
                } else {
                    // Starting the service creates its core in the service's onCreate;
                    // serviceWaitRunnable polls until it is ready and then calls configureCore.
                    startService(new Intent(context, LinphoneService.class));
                    handler.post(serviceWaitRunnable);
                }
            }

            @Override
            public void onError(String s) {
                QDUtil.showToast(context, getString(R.string.call_failed, s));
                finish();
            }
        });
    }

    /**
     * Registers this user's SIP account; the registration result continues in coreListener.
     */
    public void configureCore() {
        core = LinphoneService.getCore();
        core.addListener(coreListener);
        AccountCreator accountCreator = core.createAccountCreator(null);
        accountCreator.setUsername(username);
        // The password is not taken from the server reply; QDCallMultiActivity.derivePassword
        // computes it from the username.
        accountCreator.setPassword(QDCallMultiActivity.derivePassword(username));
        accountCreator.setDomain(domain);
        accountCreator.setTransport(TransportType.Tcp);
        // The video windows are attached before registration, so they are already in place when
        // the call starts.
        if (isVideo) {
            core.setNativeVideoWindowId(findViewById(R.id.video_view));
            core.setNativePreviewWindowId(findViewById(R.id.preview_view));
        }
        // Making this the default proxy config starts the registration.
        core.setDefaultProxyConfig(accountCreator.createProxyConfig());
    }
}
