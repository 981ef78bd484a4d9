/*
 * Runs one chat screen for a single, group or self conversation. It composes text with emoji,
 * @-mentions, quick replies and quotes, records voice, and sends media, files, locations and
 * contact cards. It also handles forwarding, deletion, top messages and drafts. Outgoing messages
 * are typically created through QDClient and added to the adapter so they show at once; media are
 * then uploaded by uploadFileMessage and sent only on success, while other messages go straight to
 * sendSingleMessage or sendGroupMessage. Sub-screens start with startActivityForResult, and
 * onActivityResult dispatches their results, and permission retries, by request code.
 */
package com.elbenor.wc.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.amap.api.services.core.PoiItem;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDConversation;
import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.bean.QDSession;
import com.longchat.base.bean.QDSourceMessage;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDConversationDao;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.database.QDSourceMessageDao;
import com.longchat.base.http.QDFileManager;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDAtClickSpan;
import com.longchat.base.util.QDBadWordUtil;
import com.longchat.base.util.QDLog;
import com.longchat.base.util.QDUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDChatAdapter;
import com.elbenor.wc.entity.Photo;
import com.elbenor.wc.entity.QDCallMember;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.entity.QDTopMessageEntity;
import com.elbenor.wc.utils.QDRecorderUtil;
import com.elbenor.wc.utils.QDWXShare;
import com.elbenor.wc.view.QDWarnDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccListUtil;
import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.AvatarLoader;
import unnamed.CameraHelper;
import unnamed.ChatPanelPager;
import unnamed.ChooserDialog;
import unnamed.CloudSelectHolder;
import unnamed.EmojiHelper;
import unnamed.EmojiPanel;
import org.greenrobot.eventbus.EventBus;
import unnamed.FuncIconAdapter;
import unnamed.ImageCompressListener;
import unnamed.ItemClickListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import org.greenrobot.eventbus.Subscribe;
import unnamed.PermissionGroups;
import unnamed.PermissionHelper;
import unnamed.PermissionUtil;
import unnamed.QuickReplyAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.google.gson.reflect.TypeToken;
import unnamed.VoiceRecorder;

/**
 * Implements OnEmojiListener so function-panel taps arrive in onPanelItemSelected, OnClickListener
 * so one onClick switch serves the buttons registered in initViews, and TextWatcher so
 * onTextChanged reacts to every edit of inputEdit. The emoji, function and quick-reply panels
 * share faceFuncLayout and are switched through the faceShown, funcShown and replyShown flags.
 */
public class QDChatActivity extends QDBaseActivity implements
        EmojiPanel.OnEmojiListener, View.OnClickListener,
        TextWatcher {

    /**
     * Id of the peer account or group. It keys the drafts map, the stored quote row, the shake
     * time cache and the DAO lookups, and it is compared with the login user id to set isSelf.
     */
    public String chatId;
    public String chatName;
    /**
     * Selects the group or single variant of most create and send calls, the function icons
     * offered, and whether typing '@' opens member selection.
     */
    public boolean isGroup;
    public String chatAvatar;
    /**
     * Read from the launching intent, with -1 when the extra is absent.
     */
    public long messageTime;
    /**
     * True when chatId equals the login user id, ignoring case. Self chats lose the sign, call,
     * location, card, collect, shake and cloud icons, and they page history through the self DAO
     * query.
     */
    public boolean isSelf;
    public Handler handler;
    public ListView messageList;
    /**
     * One-shot flag: the first onScroll that sees items clears it and, if the list overflows the
     * screen, jumps to the bottom or to pendingScrollPosition.
     */
    public boolean autoScroll = true;
    /**
     * Recomputed on every onScroll as whether the last item is visible; the focus handler and the
     * panel helpers scroll down only when it is false.
     */
    public boolean atBottom = false;
    public QDChatAdapter adapter;
    public EditText inputEdit;
    public Button sendButton;
    public ImageView faceImage;
    public ImageView atImage;
    public ImageView switchImage;
    public SmartRefreshLayout refreshLayout;
    public LinearLayout bottomLayout;
    public LinearLayout faceFuncLayout;
    public ChatPanelPager emojiPanel;
    public EmojiPanel funcPanel;
    public ImageView funcImage;
    /**
     * Toggle states that onClick reads to choose between opening and closing a panel; the show and
     * hide helpers reset the flags of the other panels so they match what faceFuncLayout displays.
     */
    public boolean faceShown;
    public boolean funcShown;
    public Button voiceButton;
    /**
     * When true, history pages through the secret-message query. showFacePanel, showReplyPanel and
     * hidePanels then leave funcImage's icon unchanged, and the first two also leave funcShown.
     */
    public boolean isSecret;
    /**
     * The message currently being quoted, or null. It is stored per chat in QDSourceMessageDao,
     * restored in onCreate and consumed by attachCiteMessage.
     */
    public QDSourceMessage citeMessage;
    public ConstraintLayout citeLayout;
    public TextView citeSenderText;
    public TextView citeContentText;
    /**
     * Maps chatId to unsent input text for all chats. loadDraft replaces it wholesale with the
     * parsed copy, and both loadDraft and saveDraft serialize it back.
     */
    public HashMap<String, String> drafts;
    public LinearLayout delLayout;
    public View eventView;

    // 聊天背景图
    public ImageView backImage;
    // 快捷回复按钮
    public ImageView replyImage;

    public boolean pendingFlag;
    /**
     * Subjects from R.array.chat_msg_subject, used by position in the send methods: 0 image, 1
     * audio, 2 file, 3 video, 4 location.
     */
    public String[] msgSubjects;

    /**
     * Throttle gate for typing notices: sendWritingNotice clears it when a notice goes out, and
     * resetWritingTask sets it again three seconds later.
     */
    public boolean canSendWriting;
    /**
     * Cursor offset saved by openGroupMemberSelect before the member picker opens; insertAtMention
     * places the mention there when the picker returns.
     */
    public int atInsertPosition;

    /**
     * Looks up the views and wires their listeners. onCreate calls it before bindListeners and the
     * panel setup, because both dereference these fields.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {

        messageList = findViewById(R.id.lv_list);
        inputEdit = findViewById(R.id.et_input);
        sendButton = findViewById(R.id.btn_send);
        refreshLayout = findViewById(R.id.refresh_layout);
        faceFuncLayout = findViewById(R.id.ll_chat_face_and_func);
        bottomLayout = findViewById(R.id.ll_bottom_layout);
        switchImage = findViewById(R.id.iv_switch);
        faceImage = findViewById(R.id.iv_face);
        atImage = findViewById(R.id.iv_at);
        funcImage = findViewById(R.id.iv_func);
        replyImage = findViewById(R.id.iv_reply);
        voiceButton = findViewById(R.id.btn_voice);
        noticeView = findViewById(R.id.view_notice);
        eventView = findViewById(R.id.view_event);
        topMessageView = findViewById(R.id.view_top_message);
        atSelfText = findViewById(R.id.tv_at_self);
        citeLayout = findViewById(R.id.cl_cite_layout);
        citeSenderText = findViewById(R.id.tv_cite_sender_name);
        citeContentText = findViewById(R.id.tv_cite_content);
        delLayout = findViewById(R.id.ll_del_layout);
        onCallingText = findViewById(R.id.tv_on_calling);
        backImage = findViewById(R.id.iv_back);
        // This runs before onCreate reads the intent extras, so it uses whatever value isGroup
        // holds when initViews is called.
        if(isGroup) {
            atImage.setVisibility(View.VISIBLE);
        }
        atImage.setOnClickListener(this);
        switchImage.setOnClickListener(this);
        faceImage.setOnClickListener(this);
        funcImage.setOnClickListener(this);
        replyImage.setOnClickListener(this);
        inputEdit.setOnClickListener(this);
        onCallingText.setOnClickListener(this);
        findViewById(R.id.iv_cite_close).setOnClickListener(this);

        inputEdit.addTextChangedListener(this);
        findViewById(R.id.tv_del).setOnClickListener(this);
        findViewById(R.id.tv_forward).setOnClickListener(this);
        // Press-and-hold recording. Pressing starts a recording and remembers the raw Y and the
        // time; moving more than 50 px vertically marks it cancel-pending; releasing or cancelling
        // stops it and discards short or slid-away recordings. Returning true keeps the button
        // receiving the whole gesture.
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The isRecording check keeps a new press from restarting a recording that
                        // is already in progress.
                        if (!VoiceRecorder.getInstance().isRecording()) {
                            startY = event.getRawY();
                            pressStartTime = System.currentTimeMillis();
                            VoiceRecorder.getInstance().startRecording();
                            voiceButton.setBackgroundResource(R.drawable.bg_chat_voice_pressed);
                            voiceButton.setText(R.string.release_end);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (VoiceRecorder.getInstance().isRecording()) {
                            currentY = event.getRawY();
                            // Example: pressing at y=800 and dragging to y=740 gives 60 > 50, so
                            // the recording is flagged cancel-pending; dragging back to y=770
                            // clears the flag.
                            if (Math.abs(currentY - startY) > 50) {
                                VoiceRecorder.getInstance().setCancelPending(true);
                            } else {
                                VoiceRecorder.getInstance().setCancelPending(false);
                            }
                        }
                        break;
                    // Lift and system cancel share this path, so an interrupted gesture is
                    // finished the same way as a normal release.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        voiceButton.setBackgroundResource(R.drawable.bg_chat_voice);
                        voiceButton.setText(R.string.hold_to_talk);
                        if (VoiceRecorder.getInstance().isRecording()) {
                            currentY = event.getRawY();
                            // finishRecording runs before the length and slide checks, so the
                            // branches below act on a stopped recording.
                            VoiceRecorder.getInstance().finishRecording();
                            pressEndTime = System.currentTimeMillis();
                            // Example: a 700 ms hold shows the too-short toast and cancels. A 1500
                            // ms hold with the finger within 50 px sends an audio message whose
                            // duration argument is 1500.
                            if ((pressEndTime - pressStartTime) < 1000) {
                                QDUtil.showToast(context,R.string.less_1_sec);
                                VoiceRecorder.getInstance().cancelRecording();
                            } else {
                                if (Math.abs(currentY - startY) > 50) {
                                    VoiceRecorder.getInstance().cancelRecording();
                                } else {
                                    String path = VoiceRecorder.getInstance().getRecordedPath();
                                    File audioFile = new File(path);
                                    // The message is sent only if the recorded file exists on
                                    // disk; otherwise the release ends without a message.
                                    if (audioFile.exists()) {
                                        sendAudioMessage(path, pressEndTime - pressStartTime);
                                    }
                                }
                            }
                        }
                    default:
                }
                return true;
            }
        });
    }


    /**
     * Masks each occurrence of s in text, except occurrences directly preceded by "/:", which are
     * put back afterwards. Each pass masks the first remaining occurrence, so the loop ends only
     * once the replacement no longer contains s. Restoring by recorded index stays aligned while
     * each replacement keeps s's length. Example: for text "xy/:xy" and s "xy", index 0 is masked
     * without a check; index 4 follows "/:" and is recorded; both are masked, then position 4 gets
     * "xy" back.
     */
    public final String replaceBadWord(String text, String s) {
        String before = text;
        List<Integer> indices = new ArrayList<>();
        while(before.contains(s)) {
            int index = before.indexOf(s);
            // Indices 0 and 1 skip the check because fewer than two characters precede them to
            // compare with "/:".
            if(index != 0 && index != 1) {
                if(before.substring(index - 2, index).equalsIgnoreCase("/:")) {
                    indices.add(index);
                }

            }
            String beReplaceStr = QDBadWordUtil.getReplaceChars("*", s.length());
            before = before.replaceFirst(s, beReplaceStr);
        }
        if(indices.size() == 0) {
            return before;
        } else {
            StringBuilder builder = new StringBuilder(before);
            for(Integer integer : indices) {
                builder.replace(integer, integer + s.length(), s);
            }
            return builder.toString();
        }
    }


    /**
     * Request codes for startActivityForResult and for permission requests, matched in
     * onActivityResult. Codes 120, 126, 144, 146 and 149 appear there as bare numbers.
     */
    private static final int REQUEST_OPEN_CAMERA = 102;
    private static final int REQUEST_SELECT_CONTACT = 107;
    private static final int REQUEST_CAMERA_PERMISSION = 148;
    private static final int REQUEST_CAMERA_VIDEO_PERMISSION = 151;
    private static final int REQUEST_LOCATION_PERMISSION = 150;
    private static final int REQUEST_VOICE_VIDEO_PERMISSION = 152;
    private static final int REQUEST_VOICE_PERMISSION = 153;
    private static final int REQUEST_RECORD_PERMISSION = 154;
    private static final int REQUEST_STORAGE_PERMISSION = 147;
    private static final int REQUEST_SEND_TOP_MESSAGE = 145;
    public static final int REQUEST_OPEN_ALBUM = 103;
    public static final int REQUEST_OPEN_FILES = 104;
    public static final int REQUEST_SHOOT_VIDEO = 105;

    public static final int REQUEST_GET_LOCATION = 106;
    public static final int REQUEST_CREATE_SIGN = 132;

    /**
     * Results from every sub-screen started here arrive by request code. Non-OK results are
     * handled first: only RESULT_CANCELED is acted on, and that branch returns before the
     * RESULT_OK switch is reached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            // For the permission request codes, a RESULT_CANCELED return re-checks the permissions
            // and, when they are now held, continues the action that was blocked. Code 146 sends
            // the graffiti image here just as it does on RESULT_OK.
            if (resultCode == RESULT_CANCELED) {
                switch (requestCode) {
                    case 146:
                        compressAndSendImage(data.getStringExtra("filePath"));
                        break;
                    case REQUEST_STORAGE_PERMISSION:
                        if (PermissionUtil.hasPermissions(context, PermissionGroups.STORAGE)) {
                            openAlbum();
                        }
                        break;
                    // 149 is the file-chooser counterpart of REQUEST_STORAGE_PERMISSION;
                    // handleFuncClick passes it when storage is refused for the file icon.
                    case 149:
                        if (PermissionUtil.hasPermissions(context, PermissionGroups.STORAGE)) {
                            openFileChooser();
                        }
                        break;
                    case REQUEST_CAMERA_PERMISSION:
                        if (PermissionUtil.hasPermissions(context, Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            CameraHelper.openCamera(context);
                        }
                        break;
                    case REQUEST_LOCATION_PERMISSION:
                        if (PermissionUtil.hasPermissions(context, PermissionGroups.LOCATION)) {
                            openLocationPicker();
                        }
                        break;
                    case REQUEST_CAMERA_VIDEO_PERMISSION:
                        if (PermissionUtil.hasPermissions(context, Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO)) {
                            openShootVideo();
                        }
                        break;
                    case REQUEST_VOICE_VIDEO_PERMISSION:
                        if (PermissionUtil.hasPermissions(context, Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO)) {
                            openAudioVideo(false);
                        }
                        break;
                    case REQUEST_VOICE_PERMISSION:
                        if (PermissionUtil.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                            openAudioVideo(true);
                        }
                        break;
                    // Matches toggleVoiceInput's fallback: once recording is allowed, the bottom
                    // bar switches to the hold-to-talk button, just as that method's onSuccess
                    // path does.
                    case REQUEST_RECORD_PERMISSION:
                        if (PermissionUtil.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                            voiceButton.setVisibility(View.VISIBLE);
                            inputEdit.setVisibility(View.GONE);
                            switchImage.setImageResource(R.mipmap.ic_chat_text);
                        }
                        break;
                    default:
                }
            }
            return;
        }

        String path;
        switch (requestCode) {
            // 120 is the member picker opened by openGroupMemberSelect.
            case 120:
                insertAtMention(data);
                break;
            // 126 returns a message picked in the collection screen; QDClient re-addresses it to
            // this chat before it is shown and sent.
            case 126:
                QDMessage message = (QDMessage) data.getParcelableExtra("message");
                QDMessage forwardMessage = QDClient.getInstance().forwardMessage(chatId, chatName, isGroup, message);
                adapter.addMessage(forwardMessage);
                if (isGroup) {
                    sendGroupMessage(forwardMessage);
                } else {
                    sendSingleMessage(forwardMessage);
                }
                break;
            // Sign messages go through the single-chat send path; buildFuncIcons offers their icon
            // only for non-group, non-self chats.
            case REQUEST_CREATE_SIGN:
                String infoStr = data.getStringExtra("info");
                QDMessage signMsg = QDClient.getInstance().createSignMessage(chatId, chatName, infoStr);
                signMsg.setFlag(4);
                adapter.addMessage(signMsg);
                sendSingleMessage(signMsg);
                break;
            // The camera photo is not sent directly. It first goes through the graffiti screen,
            // whose result comes back as request 146.
            case REQUEST_OPEN_CAMERA:
                openGraffiti();
                break;
            // When data is present, its single filePath extra is sent, and an empty path shows the
            // camera-empty toast. When data is null, the photos held in
            // CameraHelper.selectedPhotos are sent instead.
            case REQUEST_OPEN_ALBUM:
                if (data != null) {
                    path = data.getStringExtra("filePath");
                    if (TextUtils.isEmpty(path)) {
                        QDUtil.showToast(context, context.getResources().getString(R.string.camera_empty));
                        break;
                    }
                    compressAndSendImage(path);
                    break;
                }
                sendSelectedPhotos();
                break;
            // The file screen returns either a local path, which sendFile checks and uploads, or a
            // ready QDMessage, which prepareOutgoingMessage re-stamps for this chat.
            case REQUEST_OPEN_FILES:
                path = data.getStringExtra("filePath");
                if (TextUtils.isEmpty(path)) {
                    QDMessage selectedMessage = (QDMessage) data.getParcelableExtra("message");
                    if (selectedMessage != null) {
                        prepareOutgoingMessage(selectedMessage);
                    }
                } else {
                    sendFile(path);
                }
                break;
            case REQUEST_SHOOT_VIDEO:
                path = data.getStringExtra("filePath");
                // duration falls back to 0 when the extra is missing.
                int duration = data.getIntExtra("duration", 0);
                sendVideoFile(path, duration);
                break;
            case REQUEST_GET_LOCATION:
                PoiItem info = (PoiItem) data.getParcelableExtra("locationInfo");
                sendLocation(info);
                break;
            case REQUEST_SELECT_CONTACT:
                QDContact contact = (QDContact) data.getParcelableExtra("contact");
                sendContactCard(contact);
                break;
            // 144 is the add-custom-emoji screen started from the emoji panel.
            case 144:
                hideEmojiPanel();
                break;
            // Reloads the top-message bar when this request code returns.
            case REQUEST_SEND_TOP_MESSAGE:
                loadTopMessages();
                break;
            case 146:
                compressAndSendImage(data.getStringExtra("filePath"));
                break;
            default:
        }
    }

    /**
     * 取拍照图片路径并打开涂鸦页面
     */
    public final void openGraffiti() {
        String imagePath;
        // Above API 28 the photo path is looked up through the context; on older releases the
        // helper's last stored image path is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            imagePath = CameraHelper.getCameraImagePath(context);
        } else {
            imagePath = CameraHelper.getLastImagePath();
        }
        QDLog.e("QDChatActivity", "the image path is:" + imagePath);
        // An empty path means there is no photo to edit, so a toast is shown and no screen opens.
        if (TextUtils.isEmpty(imagePath)) {
            QDUtil.showToast(context, context.getResources().getString(R.string.camera_empty));
        } else {
            Intent intent = new Intent(context, QDGraffitiActivity.class);
            intent.putExtra("filePath", imagePath);
            startActivityForResult(intent, 146);
        }
    }

    public final void insertAtMention(Intent data) {
        boolean withoutAt = data.getBooleanExtra("isWithoutSymbol", false);
        if (!withoutAt) {
            inputEdit.getText().delete(atInsertPosition - 1, atInsertPosition); // 删除'@'
            atInsertPosition--;
        }
        // LinkMovementMethod lets the QDAtClickSpan inside the input receive clicks.
        inputEdit.setMovementMethod(LinkMovementMethod.getInstance());
        String id = data.getStringExtra("userId");
        String name = data.getStringExtra("userName");
        // An empty user id stands for the everyone choice: the name becomes the all-people string
        // and the id becomes "*".
        if (TextUtils.isEmpty(id)) {
            name = getResources().getString(R.string.all_people);
            id = "*";
        }
        QDAtClickSpan span = new QDAtClickSpan(getResources().getColor(R.color.colorBlue), id, name);
        SpannableString spannableString = new SpannableString("@" + name + " ");
        spannableString.setSpan(span, 0, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        inputEdit.getText().insert(atInsertPosition, spannableString);
    }

    /**
     * Saves the cursor, clamped to 0 when the input has no selection (-1), so insertAtMention
     * knows where to insert. withoutAt goes to the picker as isWithoutSymbol, and insertAtMention
     * reads the same extra from the result. The at button passes true; onTextChanged passes false
     * after a typed '@'.
     */
    public final void openGroupMemberSelect(boolean withoutAt) {
        atInsertPosition = inputEdit.getSelectionStart();
        if (atInsertPosition < 0) {
            atInsertPosition = 0;
        }
        Intent intent = new Intent(context, QDGroupMemberListActivity.class);
        intent.putExtra("groupId", chatId);
        intent.putExtra("selectMode", 4);
        intent.putExtra("isWithoutSymbol", withoutAt);
        startActivityForResult(intent, 120);
    }

    public final void openLocationPicker() {
        Intent intent = new Intent(context, QDGaodeLocationActivity.class);
        startActivityForResult(intent, REQUEST_GET_LOCATION);
    }

    /**
     * Ids of the messages currently pinned in this group, rebuilt by each loadTopMessages.
     * toggleTopMessage checks membership here to decide between pinning and unpinning.
     */
    public List<String> topMessageIds;
    public List<QDTopMessageEntity> topMessages;

    /**
     * Fetches the chat record with type "group" and updates two bars from it. The call banner is
     * updated through setCallStatus when a media node exists, and the top-message bar is filled
     * from msg_top_list, showing only the first entry's subject. The bar is hidden when both the
     * notice and event views are visible. Errors are ignored.
     */
    public void loadTopMessages() {
        QDClient.getInstance().getSelfManager().getChat("group", chatId, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // The id list is cleared even when msg_top_list is absent. In that case the bar
                // keeps its visibility, while toggleTopMessage will treat every message as
                // unpinned.
                topMessageIds.clear();
                JsonObject dataNode = QDGson.getGson().fromJson(result, JsonObject.class);
                if (dataNode.has("media")) {
                    JsonObject mediaNode = dataNode.get("media").getAsJsonObject();
                    setCallStatus(mediaNode);
                }
                if (dataNode.has("msg_top_list") && dataNode.get("msg_top_list").isJsonArray()) {
                    topMessages = QDGson.getGson().fromJson(dataNode.get("msg_top_list").getAsJsonArray().toString(), new TypeToken<List<QDTopMessageEntity>>() {
                    }.getType());
                    if (topMessages != null && topMessages.size() > 0) {
                        for (QDTopMessageEntity entity : topMessages) {
                            topMessageIds.add(entity.getMsgId());
                        }
                        if (noticeView.getVisibility() == View.VISIBLE && eventView.getVisibility() == View.VISIBLE) {
                            topMessageView.setVisibility(View.GONE);
                        } else {
                            topMessageView.setVisibility(View.VISIBLE);
                        }
                        TextView itemNameText = topMessageView.findViewById(R.id.tv_name);
                        TextView itemTitleText = topMessageView.findViewById(R.id.tv_title);
                        itemTitleText.setText(R.string.group_top_message);
                        // 置顶消息只显示第一条
                        itemNameText.setText(topMessages.get(0).getMsgData().getSubject());
                    } else {
                        topMessageView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 根据群通话信息显示通话提示
     */
    @SuppressLint("StringFormatMatches")
    public void setCallStatus(JsonObject mediaNode) {
        // With zero online members the method returns before touching onCallingText, so the banner
        // keeps its previous state. Otherwise it shows the banner and stores the member list and
        // both room ids for startGroupCall. The banner text depends on whether the login user is
        // among the call's users: it is either an invitation naming the creator or the online
        // count.
        int onlineCount = mediaNode.get("onlinecount").getAsInt();
        if (onlineCount == 0) {
            return;
        }
        onCallingText.setVisibility(View.VISIBLE);
        callMembers = QDGson.getGson().fromJson(mediaNode.get("users").getAsJsonArray().toString(), new TypeToken<List<QDCallMember>>() {
        }.getType());
        callRoomId = mediaNode.get("id").getAsString();
        sipRoomId = mediaNode.get("md_room_id").getAsString();
        boolean isInvited = false;
        // Member ids are compared with the login user id ignoring case.
        for (QDCallMember member : callMembers) {
            if (member.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                isInvited = true;
                break;
            }
        }
        if (isInvited) {
            onCallingText.setText(mediaNode.get("create_uname").getAsString() + getResources().getString(R.string.invite_you_to_audio_call));
        } else {
            onCallingText.setText(getResources().getString(R.string.calling_member_count, Integer.valueOf(onlineCount)));
        }
    }

    /**
     * When AppUtil.hasClientFlag(128) is true, a watermark of the user name on the activity
     * background color becomes the chat background. Otherwise, a background URL stored on this
     * conversation is loaded into backImage; the lookup uses type 1 for groups and 0 for single
     * chats. A "changeBackground" event runs this again.
     */
    public final void loadBackground() {
        if (AppUtil.hasClientFlag(128)) {
            refreshLayout.setBackground(AppUtil.createWatermarkDrawable(context, QDLoginInfo.getInstance().getUserName(),
                    getResources().getColor(R.color.colorActivityBackground)));
        } else {
            QDConversationDao conversationDao = QDConversationDao.getInstance();
            QDConversation conversation = conversationDao.getConversationByIdAndType(chatId, isGroup ? 1 : 0);
            if (conversation != null) {
                String backgroundUrl = conversation.getBackground();
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    AvatarLoader.getInstance().load(context, backgroundUrl, backImage);
                }
            }
        }
    }

    public TextView atSelfText;
    public View topMessageView;
    public ListView quickReplyList;
    /**
     * Built on first use by showForwardDialog and reused afterwards.
     */
    public ChooserDialog forwardDialog;
    public QuickReplyAdapter quickReplyAdapter;

    /**
     * AppUtil.loadReply decides the list. An empty value hides the reply button and builds no
     * list; "-1" uses the bundled quick_reply_list array; anything else is split on '|', so
     * "OK|Thanks" gives two entries. Each list is copied into an ArrayList so it is resizable. The
     * list view goes in at index 2 of faceFuncLayout, after the emoji pager and function panel
     * that initEmojiPanel adds at 0 and 1.
     */
    public final void initQuickReplies() {
        String quickReplies = AppUtil.loadReply();
        if (TextUtils.isEmpty(quickReplies)) {
            replyImage.setVisibility(View.GONE);
        } else {
            List<String> quickReplyList;
            if (quickReplies.equalsIgnoreCase("-1")) {
                quickReplyList = Arrays.asList(getResources().getStringArray(R.array.quick_reply_list));
                quickReplyList = new ArrayList<>(quickReplyList);
            } else {
                quickReplyList = Arrays.asList(quickReplies.split("\\|"));
                quickReplyList = new ArrayList<>(quickReplyList);
            }
            this.quickReplyList = new ListView(context);
            this.quickReplyList.setDivider(null);
            this.quickReplyList.setVerticalScrollBarEnabled(false);
            quickReplyAdapter = new QuickReplyAdapter(context, quickReplyList, true);
            this.quickReplyList.setAdapter(quickReplyAdapter);
            faceFuncLayout.addView(this.quickReplyList, 2);
            // Tapping a reply appends it to the input instead of sending it, then closes the
            // panels and focuses the input.
            this.quickReplyList.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                    String quickReply = quickReplyAdapter.getItem(position);
                    inputEdit.append(quickReply);
                    hidePanels();
                    focusInput(inputEdit);
                }
            });
        }
    }

    /**
     * 初始化表情功能面板
     */
    public final void initEmojiPanel() {
        // Adds the emoji pager at index 0 and the function panel at index 1 of faceFuncLayout,
        // then routes pager taps. Tab 0 edits the input: backspace deletes a character, and any
        // other item inserts that emoji's text at the cursor. Tab 1 holds custom emoji: item 0
        // opens the add screen with result code 144, and other items send an image.
        emojiPanel = new ChatPanelPager(context, getSupportFragmentManager());
        faceFuncLayout.addView(emojiPanel.getView(), 0);
        ArrayList<Integer> dataList = buildFuncIcons();
        initFuncPanel(dataList);
        emojiPanel.setOnPanelSelectListener(new ChatPanelPager.OnPanelSelectListener() {
            @Override
            public void onPanelSelect(int tabPosition, int defPosition, boolean isBackspace, String thumbPath, String filePath) {
                if (tabPosition == 0) {
                    if (isBackspace) {
                        deleteCharacter();
                    } else {
                        insertText(EmojiHelper.getInstance().emojiTextAt(defPosition));
                    }
                } else if (tabPosition == 1) {
                    if (defPosition == 0) {
                        startActivityForResult(new Intent(context, QDAddCustomEmojiActivity.class), 144);
                    } else {
                        // A custom emoji without filePath is compressed from its thumbnail and
                        // uploaded. One with filePath skips the upload: that value becomes the
                        // message's file info, status 1 (the value uploadFileMessage stores after
                        // a successful upload) is saved, and the message is sent at once.
                        if (TextUtils.isEmpty(filePath)) {
                            compressAndSendImage(thumbPath);
                        } else {
                            QDMessage message;
                            if (isGroup) {
                                message = QDClient.getInstance().createGFileMessage(chatId, chatName, "image", context.getResources().getStringArray(R.array.chat_msg_subject)[0], "");

                            } else {
                                message = QDClient.getInstance().createFileMessage(chatId, chatName, "image", context.getResources().getStringArray(R.array.chat_msg_subject)[0], "");
                            }
                            message.setFileInfo(filePath);
                            message.setFileStatus(1);
                            QDMessageDao.getInstance().updateMessage(message);
                            adapter.addMessage(message);
                            if (isGroup) {
                                sendGroupMessage(message);
                            } else {
                                sendSingleMessage(message);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps panel positions to icon resource ids for onPanelItemSelected; each initFuncPanel call
     * replaces it.
     */
    public FuncIconAdapter funcIconAdapter;

    /**
     * Removes any existing function panel so it can be rebuilt from a new icon list. The adapter
     * and the panel share dataList, the panel is inserted at index 1, and this activity receives
     * its taps through onPanelItemSelected.
     */
    public final void initFuncPanel(ArrayList<Integer> dataList) {
        if (funcPanel != null) {
            faceFuncLayout.removeView(funcPanel.getView());
        }
        funcIconAdapter = new FuncIconAdapter(QDChatActivity.this, dataList);
        funcPanel = new EmojiPanel(QDChatActivity.this, 2, dataList, funcIconAdapter.getAdapter());
        funcPanel.setOnEmojiListener(this);
        faceFuncLayout.addView(funcPanel.getView(), 1);
    }

    /**
     * The order of additions is the on-screen order. onPanelItemSelected maps a tapped index back
     * to the icon resource through funcIconAdapter, so handleFuncClick switches on resource ids,
     * not positions. Example: a self chat that is not a group gets exactly image, photo, shoot and
     * file. Group voice additionally requires AppUtil.hasClientFlag(8388608).
     */
    public final ArrayList<Integer> buildFuncIcons() {

        ArrayList<Integer> dataList = new ArrayList<>();
        if (!isGroup  && !isSelf) {
            dataList.add(R.mipmap.im_chat_func_sgin);
        }
        dataList.add(R.mipmap.im_chat_func_image);
        dataList.add(R.mipmap.im_chat_func_photo);
        dataList.add(R.mipmap.im_chat_func_shoot);
        if (!isGroup) {
            // Single-chat voice and video each need a peer other than oneself, their client flag
            // (16 or 32) unset, and their isMsgAceAllowed check (2 or 4) false.
            if (!isSelf && !AppUtil.hasClientFlag(16) && !AppUtil.isMsgAceAllowed(2)) {
                dataList.add(R.mipmap.im_chat_func_voice);
            }
            if (!isSelf && !AppUtil.hasClientFlag(32) && !AppUtil.isMsgAceAllowed(4)) {
                dataList.add(R.mipmap.im_chat_func_video);
            }
        } else {
            if (AppUtil.hasClientFlag(8388608) && !AppUtil.hasClientFlag(16) && !AppUtil.isMsgAceAllowed(2)) {
                dataList.add(R.mipmap.im_chat_func_voice);
            }
        }
        if (!isSelf || isGroup) {
            dataList.add(R.mipmap.im_chat_func_location);
        }
        dataList.add(R.mipmap.im_chat_func_file);
        if (!isSelf || isGroup) {
            dataList.add(R.mipmap.im_chat_func_card);
            dataList.add(R.mipmap.im_chat_func_collect);
        }
        if (isGroup) {
            if (AppUtil.hasClientFlag(4)) {
                dataList.add(R.mipmap.im_chat_func_schedule);
            }
            if (AppUtil.hasClientFlag(2)) {
                dataList.add(R.mipmap.im_chat_func_vote);
            }
        } else {
            if (!isSelf) {
                dataList.add(R.mipmap.im_chat_func_shake);
            }
        }

        if ((!isSelf || isGroup) && AppUtil.hasClientFlag(2097152)) {
            dataList.add(R.mipmap.im_chat_func_cloud);
        }
        return dataList;
    }

    /**
     * Taps within 1000 ms of the last accepted one are dropped, and only accepted taps move
     * lastClickTime. Example: taps at 0 ms and 400 ms run handleFuncClick once.
     */
    @Override
    public void onPanelItemSelected(int pos, int index, boolean isBackspace) {
        long nowTime = System.currentTimeMillis();
        if ((nowTime - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = nowTime;
        int id = funcIconAdapter.getIconRes(index);
        handleFuncClick(id);
    }

    /**
     * Time of the last accepted function-panel tap in milliseconds. It starts at 0, so the first
     * tap passes the 1000 ms check.
     */
    public long lastClickTime;

    /**
     * 处理聊天窗口功能面板的点击
     *
     * @param id 选择的功能面板图标
     */
    public void handleFuncClick(final int id) {
        // Dispatches on the icon resource id from buildFuncIcons. Actions that need runtime
        // permissions ask through PermissionHelper first. If that reports an error, the code
        // requests again with a request code; when that code comes back as RESULT_CANCELED,
        // onActivityResult re-checks the permission and resumes the same action.
        switch (id) {
            case R.mipmap.im_chat_func_shake: {
                // A shake is allowed when this chat has no cached shake time or the last one is
                // more than 10,000 ms old. Example: after a shake at t=0, another at t=8 s only
                // shows the warning, while one at t=12 s is sent.
                Map<String, Long> shakeMap = AppUtil.getTimeCache();
                if (shakeMap.containsKey(chatId)) {
                    long startTime = shakeMap.get(chatId).longValue();
                    if (System.currentTimeMillis() - startTime > 10000L) {
                        sendShake(shakeMap);
                    } else {
                        QDUtil.showToast(context, R.string.shake_warn);
                    }
                } else {
                    sendShake(shakeMap);
                }
                break;
            }
            case R.mipmap.im_chat_func_photo:
                CameraHelper.takePhoto(context);
                break;
            case R.mipmap.im_chat_func_image:
            case R.mipmap.im_chat_func_file:
                // The file icon is refused up front when AppUtil.isMsgAceAllowed(1) is true; the
                // image icon shares the storage request but has no such check.
                if (id == R.mipmap.im_chat_func_file && AppUtil.isMsgAceAllowed(1)) {
                    QDUtil.showToast(context, R.string.server_ban_send_file);
                    return;
                }
                PermissionHelper.requestStorage(context, new QDResultCallBack() {
                    @Override
                    public void onError(String msg) {
                        // Separate request codes keep the two icons apart, so onActivityResult
                        // reopens the file chooser for 149 and the album for
                        // REQUEST_STORAGE_PERMISSION.
                        if (id == R.mipmap.im_chat_func_file) {
                            PermissionHelper.requestPermissions(context, 149, "文件存储", PermissionGroups.STORAGE);
                        } else {
                            PermissionHelper.requestPermissions(context, REQUEST_STORAGE_PERMISSION, "文件存储", PermissionGroups.STORAGE);
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        if (id == R.mipmap.im_chat_func_file) {
                            openFileChooser();
                        } else {
                            openAlbum();
                        }
                    }
                });
                break;
            case R.mipmap.im_chat_func_shoot:
                PermissionHelper.requestCameraAndAudio(context, new QDResultCallBack() {
                    @Override
                    public void onError(String msg) {
                        PermissionHelper.requestPermissions(context, REQUEST_CAMERA_VIDEO_PERMISSION, "相机和录音",
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
                    }

                    @Override
                    public void onSuccess(Object data) {
                        openShootVideo();
                    }
                });
                break;
            case R.mipmap.im_chat_func_card: {
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("selectMode", 1003);
                startActivityForResult(intent, REQUEST_SELECT_CONTACT);
                break;
            }
            case R.mipmap.im_chat_func_location:
                PermissionHelper.requestLocation(context, new QDResultCallBack() {
                    @Override
                    public void onError(String msg) {
                        PermissionHelper.requestPermissions(context, REQUEST_LOCATION_PERMISSION, "位置", PermissionGroups.LOCATION);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        openLocationPicker();
                    }
                });
                break;
            case R.mipmap.im_chat_func_sgin:
                startActivityForResult(new Intent(context, QDCreateSignActivity.class), REQUEST_CREATE_SIGN);
                break;
            case R.mipmap.im_chat_func_video:
            case R.mipmap.im_chat_func_voice: {
                // In groups, the voice icon opens the member chooser for a new call only when the
                // call banner is hidden. While the banner shows, the icon returns without action,
                // and tapping onCallingText joins the call instead.
                if (isGroup && id == R.mipmap.im_chat_func_voice) {
                    if (onCallingText.getVisibility() == View.GONE) {
                        Intent intent = new Intent(context, QDCallMultiMemberActivity.class);
                        intent.putExtra("groupId", chatId);
                        startActivity(intent);
                    }
                    return;
                }
                if (!QDUtil.isNetworkAvailable(context)) {
                    QDUtil.showToast(context,
                            context.getResources().getString(R.string.cannot_request_call_network_bad));
                    return;
                }
                // With client flag 8388608, the call starts in QDCallActivity with no permission
                // request here. Without it, a media server address is required, and QDAVActivity
                // opens after the camera-and-audio or audio-only permission is granted.
                boolean hasCallRight = AppUtil.hasClientFlag(8388608);
                if (!hasCallRight && TextUtils.isEmpty(QDLoginInfo.getInstance().getMediaServer())) {
                    QDUtil.showToast(context,
                            context.getResources().getString(R.string.cannot_request_call_service_empty));
                    return;
                }
                final boolean isVideo = id != R.mipmap.im_chat_func_voice;
                if (hasCallRight) {
                    Intent intent = new Intent(context, QDCallActivity.class);
                    intent.putExtra("isOut", true);
                    intent.putExtra("userId", chatId);
                    intent.putExtra("isVideo", isVideo);
                    startActivity(intent);
                } else {
                    QDResultCallBack callBack = new QDResultCallBack() {
                        @Override
                        public void onError(String msg) {
                            if (isVideo) {
                                PermissionHelper.requestPermissions(context, REQUEST_VOICE_VIDEO_PERMISSION, "相机和录音",
                                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
                            } else {
                                PermissionHelper.requestPermissions(context, REQUEST_VOICE_PERMISSION, "录音",
                                        new String[]{Manifest.permission.RECORD_AUDIO});
                            }
                        }

                        @Override
                        public void onSuccess(Object data) {
                            // openAudioVideo takes isAudio, so the video flag is inverted here.
                            openAudioVideo(!isVideo);
                        }
                    };
                    if (isVideo) {
                        PermissionHelper.requestCameraAndAudio(context, callBack);
                    } else {
                        PermissionHelper.requestAudio(context, callBack);
                    }
                }
                break;
            }
            case R.mipmap.im_chat_func_collect: {
                Intent intent = new Intent(context, QDCollectionActivity.class);
                intent.putExtra("chatId", chatId);
                intent.putExtra("chatName", chatName);
                intent.putExtra("chatAvatar", chatAvatar);
                startActivityForResult(intent, 126);
                break;
            }
            case R.mipmap.im_chat_func_schedule: {
                Intent intent = new Intent(context, QDScheduleCreateActivity.class);
                intent.putExtra("groupId", chatId);
                startActivity(intent);
                break;
            }
            case R.mipmap.im_chat_func_vote:
                AppUtil.openLink(context, AppUtil.getWebFileServerUrl() + "/app/#/vote/add?token=[token]&group_id=" + chatId);
                break;
            case R.mipmap.im_chat_func_cloud: {
                // The cloud picker gets the target chat through CloudSelectHolder's static fields
                // rather than intent extras, so they are set before the activity starts.
                CloudSelectHolder.chatId = chatId;
                CloudSelectHolder.chatName = chatName;
                CloudSelectHolder.isGroup = isGroup;
                Intent intent = new Intent(context, QDCloudSelectActivity.class);
                intent.putExtra("isMulti", true);
                startActivity(intent);
                break;
            }
            default:
        }
    }

    /**
     * Records the send time in the cache map and writes it back through AppUtil.setTimeCache,
     * which feeds the 10-second check in handleFuncClick. It then asks QDClient to send the shake
     * command and adds the created command message to the adapter.
     */
    public final void sendShake(Map<String, Long> shakeMap) {
        shakeMap.put(chatId, System.currentTimeMillis());
        AppUtil.setTimeCache(shakeMap);
        QDClient.getInstance().setCmdMessage(chatId, chatName, "shake");
        QDMessage message = QDClient.getInstance().createCmdMessage(chatId, chatName, "shake");
        adapter.addMessage(message);
    }

    /**
     * Call state captured by setCallStatus: the member list, the room id from "id" and sipRoomId
     * from "md_room_id", all passed on by startGroupCall.
     */
    public List<QDCallMember> callMembers;
    public String callRoomId;
    public String sipRoomId;

    /**
     * Banner for an ongoing group call; its visibility also decides whether the group voice icon
     * does anything.
     */
    public TextView onCallingText;

    /**
     * 加入正在进行的群语音通话
     */
    public final void startGroupCall() {
        // Joins the call recorded by the last setCallStatus, with isJoin true and its member list.
        // The activity starts in a new task that is excluded from recents.
        Intent intent = new Intent(this, QDCallMultiActivity.class);
        intent.putExtra("groupId", chatId);
        intent.putExtra("roomId", callRoomId);
        intent.putExtra("sipRoomId", sipRoomId);
        intent.putExtra("isJoin", true);
        intent.putParcelableArrayListExtra("selectedUserList", (ArrayList) callMembers);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * 启动音视频聊天
     */
    public final void openAudioVideo(boolean isAudio) {
        // Starts an outgoing call to chatId; isAudio false requests a video call.
        Intent intent = new Intent(context, QDAVActivity.class);
        intent.putExtra("isOut", true);
        intent.putExtra("userId", chatId);
        intent.putExtra("isAudio", isAudio);
        startActivity(intent);
    }

    /**
     * Send path with no upload: the message is shown, then sent through the single or group path.
     * sendContactCard uses it with a JSON subject.
     */
    public void sendCustomMessage(String subject, String text) {
        QDMessage message;
        if (isGroup) {
            message = QDClient.getInstance().createGCustomMessage(chatId, chatName, subject, text);
        } else {
            message = QDClient.getInstance().createCustomMessage(chatId, chatName, subject, text);
        }
        adapter.addMessage(message);
        if (isGroup) {
            sendGroupMessage(message);
        } else {
            sendSingleMessage(message);
        }
    }

    /**
     * 发送语音消息
     */
    public void sendAudioMessage(String audioPath, long duration) {
        // duration is the press length in milliseconds from the voice button. The file is uploaded
        // first, and the message goes out only from uploadFileMessage's success callback.
        QDMessage message;
        if (isGroup) {
            message = QDClient.getInstance().createGAudioMessage(chatId, chatName, msgSubjects[1], audioPath, duration);
        } else {
            message = QDClient.getInstance().createAudioMessage(chatId, chatName, msgSubjects[1], audioPath, duration);
        }
        adapter.addMessage(message);
        uploadFileMessage(message);
    }

    /**
     * 上传文件消息
     *
     * @param message
     */
    public void uploadFileMessage(final QDMessage message) {
        // Uploads the local file of a message that is already displayed and adds form fields by
        // type. Images add is_thumb=1, audio and video add the duration from the message's file
        // info, and video also uploads its thumbnail. Types other than file, audio, image and
        // video start no upload. On success, the returned body with the own org id becomes the
        // file info, status 1 is stored and the message is sent. On failure, status 2 is stored
        // and shown, and showResendDialog treats that status as needing a re-upload.
        final File file = new File(message.getFilePath());
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("name", file.getName());
        paramMap.put("type", "file");
        QDFileBody fileBody = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
        QDFileCallBack callBack = new QDFileCallBack<QDFileBody>() {
            @Override
            public void onUploading(String key, int progress) {

            }

            @Override
            public void onUploadSuccess(QDFileBody fileBody) {
                message.setFileStatus(1);
                fileBody.setOrgId(QDUtil.getOwnOrgId());
                message.setFileInfo(fileBody.toString());
                QDMessageDao.getInstance().updateMessage(message);
                if (isGroup) {
                    sendGroupMessage(message);
                } else {
                    sendSingleMessage(message);
                }
            }

            @Override
            public void onUploadFailed(String key) {
                if (!TextUtils.isEmpty(chatAvatar)) {
                    QDSessionDao.getInstance().updateSessionIcon(chatId, chatAvatar);
                }
                message.setFileStatus(2);
                QDMessageDao.getInstance().updateMessage(message);
                adapter.updateMessage(message);
            }
        };
        switch (message.getType()) {
            case "file":
            case "audio":
            case "image":
                if (message.getType().equalsIgnoreCase("image")) {
                    paramMap.put("is_thumb", "1");
                } else if (message.getType().equalsIgnoreCase("audio")) {
                    //发送语言消息时,音频长度
                    paramMap.put("duration", String.valueOf(fileBody.getDuration()));
                }
                QDClient.getInstance().getFileManager().uploadMsgFile(message.getMsgId(), file, paramMap, callBack);
                break;
            case "video": {
                paramMap.put("duration", String.valueOf(fileBody.getDuration()));
                File thumbFile = new File(message.getThumbPath());
                QDClient.getInstance().getFileManager().uploadVideoFile(message.getMsgId(), thumbFile, file, paramMap, callBack);
            }
            break;
            default:
        }
    }

    /**
     * Raw Y positions and timestamps of the current voice-button press, compared against the 50 px
     * slide limit and the 1000 ms minimum length.
     */
    public float startY;
    public float currentY;
    public long pressStartTime;
    public long pressEndTime;

    public final void openShootVideo() {
        Intent intent = new Intent(context, QDShootActivity.class);
        startActivityForResult(intent, REQUEST_SHOOT_VIDEO);
    }

    public final void openFileChooser() {
        Intent intent = new Intent(context, QDFilesActivity.class);
        intent.putExtra("isFromChat", true);
        startActivityForResult(intent, REQUEST_OPEN_FILES);
    }

    public final void openAlbum() {
        Intent intent = new Intent(context, QDPhotosActivity.class);
        intent.putExtra("isFromChat", true);
        startActivityForResult(intent, REQUEST_OPEN_ALBUM);
    }

    @Override
    public void onBackPressed() {
        // In multi-select mode, back only leaves that mode. Otherwise the input is saved as a
        // draft before the screen closes.
        if (adapter.getSelectMode() != 0) {
            applySelectMode(false);
        } else {
            saveDraft();
            super.onBackPressed();
        }
    }

    public void insertAtSpan(String id, String name) {
        QDAtClickSpan span = new QDAtClickSpan(getResources().getColor(R.color.colorBlue), id, name);

        SpannableString spannableString = new SpannableString("@" + name);
        spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        inputEdit.append(spannableString);
        inputEdit.append(" ");
    }

    /**
     * Sends one message per entry, in list order. The type check is a substring match, so any type
     * containing "video" goes through sendVideoMessage with the entry's duration.
     */
    public final void sendSelectedPhotos() {
        // Videos get a thumbnail from AppUtil.extractVideoThumb. Images are compressed unless
        // CameraHelper.artworkSelected is set.
        for (Photo photo : CameraHelper.selectedPhotos) {
            if (photo.getType().contains("video")) {
                String thumbPath = AppUtil.extractVideoThumb(new File(photo.getPath()).getName(), photo.getPath());
                sendVideoMessage(photo.getPath(), photo.getDuration(), thumbPath);
            } else {
                if (CameraHelper.artworkSelected) {
                    sendImage(photo.getPath());
                } else {
                    compressAndSendImage(photo.getPath());
                }
            }
        }
    }

    /**
     * Shows the video message with its thumbnail path right away, then uploads both files; the
     * message itself is sent from the upload callback.
     */
    public final void sendVideoMessage(String videoPath, long duration, String thumbPath) {
        QDMessage message;
        if (isGroup) {
            message = QDClient.getInstance().createGVideoMessage(chatId, chatName, msgSubjects[3], videoPath, thumbPath, duration);
        } else {
            message = QDClient.getInstance().createVideoMessage(chatId, chatName, msgSubjects[3], videoPath, thumbPath, duration);
        }
        adapter.addMessage(message);
        uploadFileMessage(message);
    }

    /**
     * Sends the image at the given path with no further compression; compressAndSendImage calls it
     * with either the compressed path or the original.
     */
    public void sendImage(String imagePath) {
        QDMessage message;
        if (isGroup) {
            message = QDClient.getInstance().createGFileMessage(chatId, chatName, "image", msgSubjects[0], imagePath);
        } else {
            message = QDClient.getInstance().createFileMessage(chatId, chatName, "image", msgSubjects[0], imagePath);
        }
        adapter.addMessage(message);
        uploadFileMessage(message);
    }

    /**
     * Missing and zero-length files are rejected with a toast before any message is created, so
     * they never appear in the list.
     */
    public final void sendFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            QDUtil.showToast(context, R.string.file_not_exist);
            return;
        }
        if (file.length() == 0L) {
            QDUtil.showToast(context, R.string.file_length_is_zero);
            return;
        }
        QDMessage message;
        if (isGroup) {
            message = QDClient.getInstance().createGFileMessage(chatId, chatName, "file", msgSubjects[2], filePath);
        } else {
            message = QDClient.getInstance().createFileMessage(chatId, chatName, "file", msgSubjects[2], filePath);
        }
        adapter.addMessage(message);
        uploadFileMessage(message);
    }

    /**
     * 压缩图片后发送，压缩失败则发送原图
     */
    public final void compressAndSendImage(final String imagePath) {
        // Writes the compressed copy under AppPaths.compressDir. The success callback sends the
        // compressed file, and the error callback falls back to the original path.
        CameraHelper.compressImage(context, imagePath, AppPaths.compressDir, new ImageCompressListener() {
            @Override
            public void onSuccess(File file) {
                sendImage(file.getPath());
            }

            @Override
            public void onError(Throwable e) {
                sendImage(imagePath);
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Shares a file message's file through the system chooser, but only when QDWXShare's API
     * reports its app installed. A local file that exists is shared directly. Otherwise the file
     * is downloaded into AppPaths.downloadDir under the last segment of the file info's name, and
     * a waiting dialog shows while it runs.
     */
    public void openFileMessage(QDMessage message) {
        if (!QDWXShare.getInstance().getApi().isWXAppInstalled()) {
            QDUtil.showToast(context, R.string.install_wechat);
            return;
        }
        String filePath = message.getFilePath();
        File file = new File(filePath);
        if (TextUtils.isEmpty(filePath) || !file.exists()) {
            String fileInfo = message.getFileInfo();
            if (TextUtils.isEmpty(fileInfo)) {
                QDUtil.showToast(context, R.string.file_not_exist);
            } else {
                QDFileBody body = QDGson.getGson().fromJson(fileInfo, QDFileBody.class);
                // File.getName keeps only the final segment, so "docs/a.pdf" becomes "a.pdf" and
                // the path stays directly under downloadDir. An empty name, ".", or ".." stops
                // with the share-failed toast.
                String fileName = new File(String.valueOf(body.getName())).getName();
                if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                    QDUtil.showToast(context, R.string.share_failed);
                    return;
                }
                String path = AppPaths.downloadDir + fileName;
                getWaitingDialog().showDialog();
                String url = AppUtil.toAbsoluteUrl(body.getUrl());
                QDFileManager.getInstance().downloadFile(path, url, new QDFileDownLoadCallBack() {
                    @Override
                    public void onDownLoading(int progress) {

                    }

                    @Override
                    public void onDownLoadSuccess(String path) {
                        getWaitingDialog().dismissDialog();
                        shareFile(path);
                    }

                    @Override
                    public void onDownLoadFailed(String url) {
                        getWaitingDialog().dismissDialog();
                        QDUtil.showToast(context, R.string.share_failed);
                    }
                });
            }
        } else {
            shareFile(filePath);
        }
    }

    /**
     * Shares through ACTION_SEND with a URI from PermissionUtil.getFileUri and a read-permission
     * grant, so the receiving app can open the file. The MIME type comes from getMimeType.
     */
    public final void shareFile(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, PermissionUtil.getFileUri(context, new File(path)));
        intent.setType(getMimeType(path));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_file)));
    }

    public static String getMimeType(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String mimeType = "*/*";
        if (path != null) {
            try {
                retriever.setDataSource(path);
                mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (RuntimeException e) {
            }
        }
        try {
            retriever.release();
        } catch (Exception e) {
        }
        return mimeType;
    }

    /**
     * Called for videos shot in QDShootActivity. The thumbnail is extracted and named after the
     * video file before the message is built.
     */
    public final void sendVideoFile(String videoPath, int duration) {
        String thumbPath = AppUtil.extractVideoThumb(new File(videoPath).getName(), videoPath);
        sendVideoMessage(videoPath, duration, thumbPath);
    }

    /**
     * 发送位置消息
     */
    public final void sendLocation(PoiItem info) {
        // Location messages carry the latitude, longitude, title and snippet of the picked PoiItem
        // and need no upload.
        QDMessage message;
        if (isGroup) {
            message = QDClient.getInstance().createGLocationMessage(chatId, chatName, info.getLatLonPoint().getLatitude(), info.getLatLonPoint().getLongitude(), info.getTitle(), info.getSnippet(), msgSubjects[4]);
        } else {
            message = QDClient.getInstance().createLocationMessage(chatId, chatName, info.getLatLonPoint().getLatitude(), info.getLatLonPoint().getLongitude(), info.getTitle(), info.getSnippet(), msgSubjects[4]);
        }
        adapter.addMessage(message);
        if (isGroup) {
            sendGroupMessage(message);
        } else {
            sendSingleMessage(message);
        }
    }

    /**
     * Sends a contact as a custom message whose subject is a JSON card: type "personcard", an
     * empty style, and data holding name, title, desc, icon, ext_data and userid. name is item 7
     * of im_chat_function_item_info, title is the contact's name, and a null or empty icon becomes
     * "". The visible text is that item in brackets. The local msgSubjects shadows the field and
     * comes from a different array.
     */
    public final void sendContactCard(QDContact contact) {
        String[] msgSubjects = context.getResources().getStringArray(R.array.im_chat_function_item_info);
        JsonObject data = new JsonObject();
        data.addProperty("name", msgSubjects[7]);
        data.addProperty("title", contact.getName());
        data.addProperty("desc", "");
        if (TextUtils.isEmpty(contact.getIcon())) {
            data.addProperty("icon", "");
        } else {
            data.addProperty("icon", contact.getIcon());
        }
        data.addProperty("ext_data", "");
        data.addProperty("userid", contact.getId());
        JsonObject all = new JsonObject();
        all.addProperty("type", "personcard");
        all.addProperty("style", "");
        all.add("data", data);
        sendCustomMessage(all.toString(), "[" + msgSubjects[7] + "]");
    }

    /**
     * Position the first auto-scroll jumps to, with -1 meaning the bottom; scrollToPosition clamps
     * larger values to the last item.
     */
    public int pendingScrollPosition = -1;

    /**
     * Order matters here. The collections and the handler exist before initViews runs, and
     * initViews runs before bindListeners. chatId is read before isSelf, the panels, the draft,
     * the quote row and the background, all of which use it. isSelf feeds buildFuncIcons, so it is
     * set before initEmojiPanel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        canSendWriting = true;
        handler = new Handler();
        drafts = new HashMap<>();
        msgSubjects = getResources().getStringArray(R.array.chat_msg_subject);
        topMessageIds = new ArrayList<>();
        initViews();
        initTitleBar();
        bindListeners();

        chatId = getIntent().getStringExtra("chatId");
        chatName = getIntent().getStringExtra("chatName");
        chatAvatar = getIntent().getStringExtra("chatAvatar");
        messageTime = getIntent().getLongExtra("messageTime", -1);
        msgSubjects = context.getResources().getStringArray(R.array.chat_msg_subject);
        isSelf = chatId.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId());
        // Passes chatId to setDoNotRemindId; onDestroy resets it with an empty string.
        QDClient.getInstance().setDoNotRemindId(chatId);
        titleBackText.setText(R.string.str_back);
        titleBackText.setVisibility(View.VISIBLE);
        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.mipmap.ic_title_more);
        initEmojiPanel();
        initQuickReplies();
        loadDraft();
        // A quote left from an earlier visit is restored from QDSourceMessageDao by chat id.
        citeMessage = QDSourceMessageDao.getInstance().getSourceMessageById(chatId);
        if(citeMessage != null) {
            showCiteMessage();
        }
        refreshLayout.setEnableAutoLoadMore(false);
        loadBackground();
        // Registers the @Subscribe handlers at the end of this class; onDestroy unregisters them.
        EventBus.getDefault().register(this);
    }

    /**
     * Parses the saved draft map on a background thread. Back on the UI thread, it replaces
     * drafts, fills the input with this chat's draft and moves the cursor to the end. This chat's
     * entry is then removed, the map is saved again and the session's message type is cleared, so
     * a draft is restored once. suppressAtTrigger keeps setText from opening the member picker,
     * which would otherwise happen for a draft that is exactly "@".
     */
    public final void loadDraft() {
        final String filePath = AppUtil.loadDraft();
        if (!TextUtils.isEmpty(filePath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final HashMap<String, String> loadedDrafts = AppUtil.parseSettingsMap(filePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            drafts = loadedDrafts;
                            String draftStr = drafts.get(chatId);
                            if (!TextUtils.isEmpty(draftStr)) {
                                suppressAtTrigger = true;
                                inputEdit.setText(draftStr);
                                inputEdit.setSelection(inputEdit.length());
                            }
                            drafts.remove(chatId);
                            AppUtil.saveDraft(AppUtil.serializeMap(drafts));
                            QDSessionDao.getInstance().clearSessionMsgType(chatId);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 保存输入框中的草稿并更新会话
     */
    public final void saveDraft() {
        // Empty input saves nothing, and since loadDraft already removed this chat's entry,
        // leaving with an empty box drops the draft. Non-empty text is put in the map and saved.
        // The session is created if missing and marked as a draft: type 2 for groups and 0
        // otherwise, the text as ext data, and the create time as milliseconds × 1000.
        String draftStr = inputEdit.getText().toString();
        if (!TextUtils.isEmpty(draftStr)) {
            drafts.put(chatId, draftStr);
            AppUtil.saveDraft(AppUtil.serializeMap(drafts));
            QDSession session = QDSessionDao.getInstance().getSessionById(chatId);
            if (session == null) {
                session = new QDSession();
                session.setId(chatId);
                session.setName(chatName);
                session.setIcon(chatAvatar);
            }
            if (isGroup) {
                session.setType(2);
            } else {
                session.setType(0);
            }
            session.setExtData(draftStr);
            session.setCreateTime(System.currentTimeMillis() * 1000L);
            session.setMsgType("draft");
            QDSessionDao.getInstance().insertSession(session);
        }
    }

    /**
     * Closes the shared panel area and resets all three panel flags and icons. When the area is
     * already hidden it does nothing, so the flags are not touched.
     */
    public void hidePanels() {
        if (faceFuncLayout.getVisibility() == View.VISIBLE) {
            faceFuncLayout.setVisibility(View.GONE);
            faceShown = false;
            funcShown = false;
            replyShown = false;
            faceImage.setImageResource(R.mipmap.ic_chat_face_close);
            replyImage.setImageResource(R.mipmap.ic_chat_reply_close);
            if(!isSecret) {
                funcImage.setImageResource(R.mipmap.ic_chat_func_close);
            }
        }
    }

    public void hideEmojiPanel() {
        emojiPanel.hide();
    }

    /**
     * Example: edits at 0 s, 1 s and 2 s send one notice; an edit at 3.5 s sends the next, because
     * resetWritingTask reopened the gate at 3 s.
     */
    public final void sendWritingNotice() {
        if (canSendWriting) {
            canSendWriting = false;
            QDClient.getInstance().sendWritingCmd(chatId, chatName);
            handler.postDelayed(resetWritingTask, 3 * 1000);
        }
    }

    /**
     * Posted on the handler created in onCreate, so canSendWriting is written from the thread that
     * created it.
     */
    public Runnable resetWritingTask = new Runnable() {
        @Override
        public void run() {
            canSendWriting = true;
        }
    };

    /**
     * Wires input focus, list scrolling and history loading; it needs the views that initViews
     * looked up.
     */
    public final void bindListeners() {
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus moves the list to the newest message if it is not already there,
                // and closes any open panel.
                if (hasFocus) {
                    if (!atBottom) {
                        scrollToBottom();
                    }
                    hidePanels();
                }
            }
        });

        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Both idle and touch-scroll close the panels and the keyboard, so starting a drag
                // or finishing a scroll clears the input area.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ||
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hidePanels();
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 20, 10 visible and 30 in total gives atBottom true. The
                // first call with items clears autoScroll; with 30 items and 10 visible, the list
                // stacks from the bottom and scrolls, while with 5 items and 5 visible only the
                // flag is cleared.
                atBottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
                if (totalItemCount > 0) {
                    if (autoScroll) {
                        autoScroll = false;
                        if (totalItemCount > visibleItemCount) {
                            messageList.setStackFromBottom(true);
                            if (pendingScrollPosition == -1) {
                                scrollToBottom();
                            } else {
                                scrollToPosition(pendingScrollPosition);
                            }
                        }
                    }
                }
            }
        });

        // Pages older history using the oldest loaded message's create time as the cursor, and
        // picks the secret, group, self or single query in that order of priority. A page of fewer
        // than 20 messages disables further loading, and an empty adapter disables it at once.
        // After prepending, setSelection(messages.size()) keeps the previously first message in
        // view: 20 new messages select position 20.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshController) {
                if (adapter.getCount() == 0) {
                    refreshController.finishLoadMore(true);
                    refreshController.setEnableLoadMore(false);
                    return;
                }
                long nextTime = adapter.getItem(0).getCreateTime();
                List<QDMessage> messages = null;
                if (isSecret) {
                    messages = QDMessageDao.getInstance().loadMoreSecretMessageWithAccountBeforeTime(chatId, nextTime);
                } else if (isGroup) {
                    messages = QDMessageDao.getInstance().loadMoreMessageWithGroupIdBeforeTime(chatId, nextTime);
                } else if (isSelf) {
                    messages = QDMessageDao.getInstance().loadMoreMessageWithSelfBeforeTime(nextTime);
                } else {
                    messages = QDMessageDao.getInstance().loadMoreMessageWithAccountBeforeTime(chatId, nextTime);
                }
                if (messages.size() < 20) {
                    refreshController.setEnableLoadMore(false);
                }
                adapter.addHistoryMessages(messages);
                messageList.setSelection(messages.size());
                refreshController.finishLoadMore(true);
            }
        });
    }

    /**
     * Builds the two-item dialog once and reuses it. The chosen item reads the selection at tap
     * time and sorts it with AccListUtil.sortMessages. Position 0 forwards the messages one by
     * one, and the other item merges them; select mode ends afterwards.
     */
    public final void showForwardDialog() {
        if (forwardDialog == null) {
            ChooserDialog.ShareDialogBuilder dialogBuilder = new ChooserDialog.ShareDialogBuilder();
            dialogBuilder.setContext(context);
            dialogBuilder.setItems(getResources().getString(R.string.forward_item_by_item), getResources().getString(R.string.forward_merge));
            dialogBuilder.setCancelable(true);
            dialogBuilder.setOnPhotoPickListener(new ChooserDialog.OnPhotoPickListener() {
                @Override
                public void onPhotoPick(String item, int position) {
                    List<QDMessage> forwardList = new ArrayList<>();
                    List<QDMessage> messageList = adapter.getSelectedMessages();
                    AccListUtil.sortMessages(messageList);
                    forwardList.addAll(messageList);
                    if (position == 0) {
                        forwardSelectedList(forwardList);
                    } else {
                        buildMergeMessage(forwardList);
                    }
                    applySelectMode(false);
                }
            });
            forwardDialog = dialogBuilder.build();
        }
        forwardDialog.show();
    }

    /**
     * Hands the whole list to the contact picker in mode 1001, the same mode used for single and
     * merged forwards.
     */
    public final void forwardSelectedList(List<QDMessage> forwardList) {
        Intent intent = new Intent(context, QDSelectContactActivity.class);
        intent.putExtra("selectMode", 1001);
        intent.putParcelableArrayListExtra("messageList", (ArrayList) forwardList);
        startActivity(intent);
    }

    /**
     * Keeps only text, image, file, video and location messages, stops once 20 are kept, and wraps
     * them in one merge message titled with the chat-history string. If any message was skipped,
     * the user must confirm in the warn dialog before forwarding; if none was kept, a toast is
     * shown instead. Example: 25 text messages give a merge of the first 20, and the last 5 are
     * never examined, so they cannot raise the warning.
     */
    public final void buildMergeMessage(List<QDMessage> messageList) {
        List<QDMessage> forwardList = new ArrayList<>();
        boolean isHaveIncompatibleType = false;
        for (QDMessage message : messageList) {
            String type = message.getType();
            if (type.equalsIgnoreCase("text") ||
                    type.equalsIgnoreCase("image") ||
                    type.equalsIgnoreCase("file") ||
                    type.equalsIgnoreCase("video") ||
                    type.equalsIgnoreCase("location")) {
                forwardList.add(message);
            } else {
                isHaveIncompatibleType = true;
            }
            // 合并消息最多只能传递20条
            if (forwardList.size() >= 20) {
                break;
            }
        }
        if (forwardList.size() > 0) {
            final QDMessage mergeMessage = QDClient.getInstance().createMergeMessage(forwardList, isGroup);
            mergeMessage.setSubject(getResources().getString(R.string.chat_history));
            if (isHaveIncompatibleType) {
                getWarnDialog().setContent(R.string.cannot_forward);
                getWarnDialog().setShowCancel(true);
                getWarnDialog().setConfirmText(R.string.ignore_and_continue);
                getWarnDialog().setOnConfirmListener(new QDWarnDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        forwardMessageToPicker(mergeMessage);
                    }
                });
                getWarnDialog().showDialog();
            } else {
                forwardMessageToPicker(mergeMessage);
            }
        } else {
            QDUtil.showToast(context, R.string.forward_message_zero);
        }
    }

    /**
     * Sends the merged message to the same picker and mode as forwardMessage.
     */
    public final void forwardMessageToPicker(QDMessage mergeMessage) {
        Intent intent = new Intent(context, QDSelectContactActivity.class);
        intent.putExtra("selectMode", 1001);
        intent.putExtra("message", mergeMessage);
        startActivity(intent);
    }

    public void forwardMessage(QDMessage message) {
        Intent intent = new Intent(context, QDSelectContactActivity.class);
        intent.putExtra("selectMode", 1001);
        intent.putExtra("message", message);
        startActivity(intent);
    }

    /**
     * true switches the title to a cancel label with no icon, shows the delete/forward bar, hides
     * the input bar and the more icon, and closes the keyboard. false restores all of these,
     * clears the adapter's mode, selected ids and selected messages, then redraws.
     */
    public final void applySelectMode(boolean select) {
        if (select) {
            titleBackText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleBackText.setText(R.string.str_cancel);
            delLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            titleRightIcon.setVisibility(View.GONE);
            hideKeyboard();
        } else {
            titleBackText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_title_white_back, 0, 0, 0);
            titleBackText.setText(R.string.str_back);
            delLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            titleRightIcon.setVisibility(View.VISIBLE);
            adapter.setSelectMode(0);
            adapter.getSelectedMsgIds().clear();
            adapter.getSelectedMessages().clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Selects the given message before switching to mode 1, so the selection starts with it.
     */
    public void startMultiSelect(QDMessage message) {
        adapter.selectMessage(message);
        adapter.setSelectMode(1);
        adapter.notifyDataSetChanged();
        applySelectMode(true);
    }

    /**
     * Each panel button toggles on its flag. A closed panel opens through its show helper; an open
     * one collapses the whole shared area and resets only its own flag and icon. Tapping the input
     * closes the panels and scrolls down.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_func:
                if(!funcShown) {
                    funcShown = true;
                    showFuncPanel();
                }else {
                    funcShown = false;
                    faceFuncLayout.setVisibility(View.GONE);
                    funcImage.setImageResource(R.mipmap.ic_chat_func_close);
                }
                break;
            case R.id.iv_face:
                if (faceShown) {
                    faceShown = false;
                    faceFuncLayout.setVisibility(View.GONE);
                    faceImage.setImageResource(R.mipmap.ic_chat_face_close);
                } else {
                    faceShown = true;
                    showFacePanel();
                }
                break;
            case R.id.iv_at:
                openGroupMemberSelect(true);
                break;
            case R.id.iv_switch:
                toggleVoiceInput();
                break;
            case R.id.iv_reply:
                if(!replyShown) {
                    replyShown = true;
                    showReplyPanel();
                }else {
                    replyShown = false;
                    faceFuncLayout.setVisibility(View.GONE);
                    replyImage.setImageResource(R.mipmap.ic_chat_reply_close);
                }
                break;
            case R.id.tv_del:
                showDeleteConfirm();
                break;
            case R.id.tv_forward:
                showForwardDialog();
                break;
            case R.id.tv_on_calling:
                startGroupCall();
                break;
            case R.id.iv_cite_close:
                clearCiteMessage();
                break;
            case R.id.et_input:
                hidePanels();
                scrollToBottom();
                break;
            default:
        }
    }
    // 标识快捷回复面板是否打开
    public boolean replyShown;
    /**
     * Like the other show helpers, it scrolls to the bottom if needed and hides the keyboard. It
     * then opens the shared area with only the reply list visible and switches voice input back to
     * text.
     */
    public final void showReplyPanel() {
        if (!atBottom) {
            scrollToBottom();
        }
        hideKeyboard();
        if (faceFuncLayout.getVisibility() == View.GONE) {
            faceFuncLayout.setVisibility(View.VISIBLE);
        }
        if (funcPanel.getView().getVisibility() == View.VISIBLE) {
            funcPanel.getView().setVisibility(View.GONE);
        }
        if (emojiPanel.getView().getVisibility() == View.VISIBLE) {
            emojiPanel.getView().setVisibility(View.GONE);
        }
        if (voiceButton.getVisibility() == View.VISIBLE) {
            voiceButton.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            switchImage.setImageResource(R.mipmap.ic_chat_voice);
        }
        quickReplyList.setVisibility(View.VISIBLE);

        faceImage.setImageResource(R.mipmap.ic_chat_face_close);
        replyImage.setImageResource(R.mipmap.ic_chat_reply_open);
        faceShown = false;
        if (!isSecret) {
            funcImage.setImageResource(R.mipmap.ic_chat_func_close);
            funcShown = false;
        }
    }

    /**
     * Clears faceShown and replyShown and shows the function panel; unlike the other two helpers,
     * it updates funcImage even in secret mode.
     */
    public final void showFuncPanel() {
        if (!atBottom) {
            scrollToBottom();
        }
        hideKeyboard();
        if (faceFuncLayout.getVisibility() == View.GONE) {
            faceFuncLayout.setVisibility(View.VISIBLE);
        }
        if (emojiPanel.getView().getVisibility() == View.VISIBLE) {
            emojiPanel.getView().setVisibility(View.GONE);
        }
        if (quickReplyList != null && quickReplyList.getVisibility() == View.VISIBLE) {
            quickReplyList.setVisibility(View.GONE);
        }
        if (voiceButton.getVisibility() == View.VISIBLE) {
            voiceButton.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            switchImage.setImageResource(R.mipmap.ic_chat_voice);
        }
        funcPanel.getView().setVisibility(View.VISIBLE);
        faceImage.setImageResource(R.mipmap.ic_chat_face_close);
        funcImage.setImageResource(R.mipmap.ic_chat_func_open);
        faceShown = false;
        replyImage.setImageResource(R.mipmap.ic_chat_reply_close);
        replyShown = false;
    }

    /**
     * Mirror of showFuncPanel for the emoji pager; in secret mode it leaves the function icon and
     * flag as they are.
     */
    public final void showFacePanel() {
        if (!atBottom) {
            scrollToBottom();
        }
        hideKeyboard();
        if (faceFuncLayout.getVisibility() == View.GONE) {
            faceFuncLayout.setVisibility(View.VISIBLE);
        }
        if (funcPanel.getView().getVisibility() == View.VISIBLE) {
            funcPanel.getView().setVisibility(View.GONE);
        }
        if (quickReplyList != null && quickReplyList.getVisibility() == View.VISIBLE) {
            quickReplyList.setVisibility(View.GONE);
        }
        if (voiceButton.getVisibility() == View.VISIBLE) {
            voiceButton.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            switchImage.setImageResource(R.mipmap.ic_chat_voice);
        }
        emojiPanel.getView().setVisibility(View.VISIBLE);
        faceImage.setImageResource(R.mipmap.ic_chat_face_open);
        replyImage.setImageResource(R.mipmap.ic_chat_reply_close);
        replyShown = false;
        if (!isSecret) {
            funcImage.setImageResource(R.mipmap.ic_chat_func_close);
            funcShown = false;
        }
    }

    /**
     * Switching to voice needs the recording permission. Once granted, the hold-to-talk button is
     * shown; if refused, the request is repeated with REQUEST_RECORD_PERMISSION so
     * onActivityResult can finish the switch. Switching back shows the input and focuses it.
     */
    public final void toggleVoiceInput() {
        hideKeyboard();
        hidePanels();
        if (voiceButton.getVisibility() == View.GONE) {
            PermissionHelper.requestAudio(context, new QDResultCallBack() {
                @Override
                public void onError(String msg) {
                    PermissionHelper.requestPermissions(context, REQUEST_RECORD_PERMISSION, "录音",
                            new String[]{Manifest.permission.RECORD_AUDIO});
                }

                @Override
                public void onSuccess(Object data) {
                    voiceButton.setVisibility(View.VISIBLE);
                    inputEdit.setVisibility(View.GONE);
                    switchImage.setImageResource(R.mipmap.ic_chat_text);
                }
            });
        } else {
            voiceButton.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            switchImage.setImageResource(R.mipmap.ic_chat_voice);
            inputEdit.requestFocus();
        }
    }

    /**
     * Sends a DEL key-down to the input, so it deletes at the cursor as a hardware backspace
     * would.
     */
    public void deleteCharacter() {
        inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Replaces the current selection with text and puts the cursor after it; with no selection
     * (-1), text is inserted at the start. Example: "abc" with "b" selected and text "X" gives
     * "aXc" with the cursor at 2.
     */
    public void insertText(CharSequence text) {
        int start = inputEdit.getSelectionStart();
        int end = inputEdit.getSelectionEnd();
        if (start != end) {
            inputEdit.getText().delete(start, end);
        }
        if (start < 0) {
            start = 0;
        }
        inputEdit.getText().insert(start, text);
        inputEdit.setSelection(start + text.length());
    }

    /**
     * On confirm, the selected ids are deleted from the database before applySelectMode(false)
     * clears the selection lists, and the adapter then reloads.
     */
    public final void showDeleteConfirm() {
        getWarnDialog().setContent(R.string.is_del);
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setConfirmText(R.string.str_sure);
        getWarnDialog().setOnConfirmListener(new QDWarnDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                QDMessageDao.getInstance().deleteMessageByMsgIdList(adapter.getSelectedMsgIds());
                applySelectMode(false);
                adapter.refreshMessages();
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * Status 2 marks a failed upload, so the file is uploaded again and sent from the upload's
     * success callback. Any other message is re-sent as is, through the group path when it carries
     * a group id.
     */
    public void showResendDialog(final QDMessage message) {
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_resend_message);
        getWarnDialog().setConfirmText(R.string.str_sure);
        getWarnDialog().setOnConfirmListener(new QDWarnDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (message.getFileStatus() == 2) {
                    uploadFileMessage(message);
                } else if (!TextUtils.isEmpty(message.getGroupId())) {
                    sendGroupMessage(message);
                } else {
                    sendSingleMessage(message);
                }
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * Acts only when client flag 32768 is set and the emoji-converted text contains a bad word.
     * The found words, with spaces removed, are joined with '、' into a report for
     * sendBadWordNotice, together with sender, receiver, service type (1 group, 0 single) and
     * level. Only level-1 words are masked in the returned text, and level becomes 1 if any was
     * masked. Example: words "a b" and "cd" give the subject "ab、cd".
     */
    public String filterBadWords(String text) {
        String targetText = EmojiHelper.getInstance().toEmojiText(text);
        boolean hasPermission = AppUtil.hasClientFlag(32768);
        if(hasPermission && QDBadWordUtil.isContainBadWord(targetText)) {
            int level = 0;
            String content = text;
            List<String> badWords = QDBadWordUtil.getBadWord(text);
            StringBuilder subject = new StringBuilder();
            for(String word : badWords) {
                QDLog.e("111", "the bad word is: " + word);
                String spacelessWord = word.replaceAll(" ", "");
                subject.append(spacelessWord).append("、");
                if(QDBadWordUtil.getLevel(spacelessWord) == 1) {
                    content = replaceBadWord(content, word);
                    level = 1;
                }
            }
            String sub = subject.toString().substring(0, subject.toString().length() - 1);
            Map<String, Object> params = new HashMap<>();
            params.put("send_id", QDLoginInfo.getInstance().getUserId());
            params.put("send_name", QDLoginInfo.getInstance().getUserName());
            params.put("send_dept", QDLoginInfo.getInstance().getScname());
            params.put("send_subject", sub);
            params.put("send_content", text);
            params.put("recv_id", chatId);
            params.put("recv_name", chatName);
            if(isGroup) {
                params.put("service_type", 1);
            } else {
                params.put("service_type", 0);
            }
            params.put("level", level);
            QDClient.getInstance().getSelfManager().sendBadWordNotice(params);
            text = content;
        }

        return text;
    }

    /**
     * Delayed by 100 ms on the list's queue. It selects the last adapter position when it runs, so
     * messages added in the meantime are included.
     */
    public void scrollToBottom() {
        messageList.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageList.setSelection(adapter.getCount() - 1);
            }
        }, 100);
    }

    /**
     * Positions past the end are clamped when the delayed task runs: 50 with 30 items selects 29.
     */
    public void scrollToPosition(final int position) {
        messageList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position >= adapter.getCount()) {
                    messageList.setSelection(adapter.getCount() - 1);
                } else {
                    messageList.setSelection(position);
                }
            }
        }, 100);
    }

    /**
     * 补全转发进来的消息字段后发送
     */
    public final void prepareOutgoingMessage(QDMessage message) {
        // Re-stamps a message that came from elsewhere as a new outgoing one in this chat. It gets
        // a fresh GUID, the user as sender, read state, status 0, file status 1 (so no upload) and
        // direction 0. Single chats get ctype 0 and the receiver fields; groups get ctype 1 and
        // the group fields, with the other pair blanked. The message is then stored, its session
        // is replaced, and it is sent.
        if (!isGroup) {
            message.setMsgId(QDUtil.newGuid());
            message.setCtype(0);
            // The create time is (now plus the login offset) × 1000: now 1,000 ms with offset 200
            // gives 1,200,000.
            message.setCreateTime((System.currentTimeMillis() + QDLoginInfo.getInstance().getOffsetTime()) * 1000L);
            message.setStatus(0);
            message.setSenderAccount(QDLoginInfo.getInstance().getUserId());
            message.setSenderName(QDLoginInfo.getInstance().getUserName());
            message.setIsRead(1);
            message.setFileStatus(1);
            message.setDirection(0);
            message.setGroupId("");
            message.setGroupName("");
            message.setReceiverAccount(chatId);
            message.setReceiverName(chatName);
            QDMessageDao.getInstance().insertMessage(message);
            QDClient.getInstance().replaceSession(message, chatId, chatName);
            adapter.addMessage(message);
            sendSingleMessage(message);
        } else {
            message.setMsgId(QDUtil.newGuid());
            message.setCtype(1);
            message.setCreateTime((System.currentTimeMillis() + QDLoginInfo.getInstance().getOffsetTime()) * 1000L);
            message.setStatus(0);
            message.setSenderAccount(QDLoginInfo.getInstance().getUserId());
            message.setSenderName(QDLoginInfo.getInstance().getUserName());
            message.setIsRead(1);
            message.setFileStatus(1);
            message.setDirection(0);
            message.setGroupId(chatId);
            message.setGroupName(chatName);
            message.setReceiverAccount("");
            message.setReceiverName("");
            QDMessageDao.getInstance().insertMessage(message);
            QDClient.getInstance().replaceSession(message, chatId, chatName);
            adapter.addMessage(message);
            sendGroupMessage(message);
        }
    }

    /**
     * Shows the quote bar with "sender:" followed by the subject, with emoji codes converted.
     */
    public final void showCiteMessage() {
        citeLayout.setVisibility(View.VISIBLE);
        citeSenderText.setText(citeMessage.getSenderName() + ":");
        citeContentText.setText(EmojiHelper.getInstance().convertEmoji((CharSequence) citeMessage.getSubject()));
    }

    /**
     * Clears the quote in memory and in the database, so it neither reappears on the next visit
     * nor attaches to a later message.
     */
    public void clearCiteMessage() {
        citeMessage = null;
        QDSourceMessageDao.getInstance().deleteSourceMessageById(chatId);
        citeLayout.setVisibility(View.GONE);
    }

    /**
     * 将消息设为引用消息并显示
     */
    public void quoteMessage(QDMessage message) {
        // Copies the message into a QDSourceMessage keyed by this chat. In groups, a non-empty
        // member nickname replaces the sender name. Files add their file name to the subject, and
        // locations add their title. Text messages use their text instead, cut to 80 characters,
        // so a 100-character text keeps characters 0 to 79. The quote is then stored and shown.
        citeMessage = new QDSourceMessage();
        citeMessage.setChatId(chatId);
        citeMessage.setContent(message.getContent());
        citeMessage.setMsgId(message.getMsgId());
        citeMessage.setMsgType(message.getType());
        citeMessage.setText(message.getText());
        citeMessage.setExtData(message.getExtData());
        citeMessage.setFile(message.getFileInfo());
        citeMessage.setSenderName(message.getSenderName());
        if (isGroup) {
            QDGroupMember member = QDGroupMemberDao.getInstance()
                    .getMemberByGroupIdAndAccount(chatId, message.getSenderAccount());
            if (member != null && !TextUtils.isEmpty(member.getNickName())) {
                citeMessage.setSenderName(member.getNickName());
            }
        }
        String subject = message.getSubject();
        if (message.getType().equalsIgnoreCase("file")) {
            String fileInfo = message.getFileInfo();
            if (!TextUtils.isEmpty(fileInfo)) {
                subject = subject + QDGson.getGson().fromJson(fileInfo, QDFileBody.class).getName();
            }
        } else if (message.getType().equalsIgnoreCase("location")) {
            subject = subject + QDGson.getGson().fromJson(message.getContent(), JsonObject.class).get("title").getAsString();
        }
        citeMessage.setSubject(subject);
        if (message.getType().equalsIgnoreCase("text")) {
            String text = message.getText();
            if (text.length() > 80) {
                citeMessage.setSubject(text.substring(0, 80));
            } else {
                citeMessage.setSubject(text);
            }
        }
        QDSourceMessageDao.getInstance().insertSourceMessage(citeMessage);
        showCiteMessage();
    }

    /**
     * 把当前引用的消息附加到要发送的消息上
     */
    public QDMessage attachCiteMessage(QDMessage message) {
        // Without a quote, the message is returned untouched. Otherwise its source id and ext data
        // are set from a JSON copy of the quote, with content and file parsed as JSON elements
        // instead of nested strings. The message is then stored and the quote cleared, so it
        // applies to this one message. The same instance is returned.
        QDSourceMessage citeMessage = this.citeMessage;
        if (citeMessage == null) {
            return message;
        }
        message.setSourceMsgId(citeMessage.getMsgId());
        JsonObject sourceData = new JsonObject();
        sourceData.addProperty("extdata", this.citeMessage.getExtData());
        sourceData.addProperty("type", this.citeMessage.getMsgType());
        sourceData.addProperty("text", this.citeMessage.getText());
        sourceData.add("content", QDGson.getGson().fromJson(this.citeMessage.getContent(), JsonElement.class));
        sourceData.add("file", QDGson.getGson().fromJson(this.citeMessage.getFile(), JsonElement.class));
        sourceData.addProperty("sendername", this.citeMessage.getSenderName());
        sourceData.addProperty("subject", this.citeMessage.getSubject());
        message.setExtData(QDGson.getGson().toJson(sourceData));
        QDMessageDao.getInstance().insertMessage(message);
        clearCiteMessage();
        return message;
    }

    public void toggleTopMessage(QDMessage message) {
        // Pins when the id is missing from topMessageIds and unpins otherwise. Success reloads the
        // pinned list, which refreshes topMessageIds for the next toggle. Pinning uploads a JSON
        // snapshot of the message; the sender avatar is the user's own icon for own messages, or
        // else the senderInfo "avatar" field, or an empty string.
        final int isTop = !topMessageIds.contains(message.getMsgId()) ? 1 : 0;
        QDResultCallBack callBack = new QDResultCallBack() {
            @Override
            public void onError(String msg) {
                QDUtil.showToast(context, msg);
            }

            @Override
            public void onSuccess(Object data) {
                if (isTop == 1) {
                    QDUtil.showToast(context, R.string.top_success);
                } else {
                    QDUtil.showToast(context, R.string.un_top_success);
                }
                loadTopMessages();
            }
        };
        if (isTop == 1) {
            String userIcon;
            if (message.getSenderAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                userIcon = QDLoginInfo.getInstance().getUserIcon();
            } else {
                JsonObject senderInfo = QDGson.getGson().fromJson(message.getSenderInfo(), JsonObject.class);
                userIcon = senderInfo.has("avatar") ? senderInfo.get("avatar").getAsString() : "";
            }
            JsonObject topData = new JsonObject();
            topData.addProperty("gid", message.getMsgId());
            topData.addProperty("type", message.getType());
            topData.addProperty("subject", message.getSubject());
            topData.addProperty("sendid", message.getSenderAccount());
            topData.addProperty("sendname", message.getSenderName());
            topData.addProperty("sendavatar", userIcon);
            topData.addProperty("senddate", Long.valueOf(message.getCreateTime()));
            topData.addProperty("text", message.getText());
            topData.addProperty("content", message.getContent());
            topData.addProperty("file", message.getFileInfo());
            topData.addProperty("extdata", message.getExtData());
            QDClient.getInstance().getGroupManager()
                    .topOrUnTopMessage(chatId, message.getMsgId(), isTop, QDGson.getGson().toJson(topData), callBack);
        } else {
            QDClient.getInstance().getGroupManager().cancelTopMessage(chatId, message.getMsgId(), callBack);
        }
    }

    /**
     * The outcome is handled by RevokeMessageCallback, which receives this activity and the
     * message.
     */
    public void revokeMessage(QDMessage message) {
        QDClient.getInstance().revokeMessage(message, new RevokeMessageCallback(this, message));
    }

    public void saveToCloud(QDMessage message) {
        Intent intent = new Intent(context, QDCloudSelectActivity.class);
        intent.putExtra("message", message);
        startActivity(intent);
    }

    public void dropGroupMessage(QDMessage message) {
        QDClient.getInstance().dropGroupMessage(message, new DeleteMessageCallback(this, message));
    }

    /**
     * Removes the message from storage and from the list together.
     */
    public void deleteMessageById(String msgId) {
        QDMessageDao.getInstance().deleteMessageByMsgId(msgId);
        adapter.removeMessage(msgId);
    }

    public void updateSessionSubject(String subject) {
        QDSessionDao.getInstance().updateSessionSubject(chatId, subject);
    }

    /**
     * Notice banner; loadTopMessages hides the top-message bar when this view and eventView are
     * both visible.
     */
    public View noticeView;

    /**
     * Undoes onCreate's registrations: the chat id given to setDoNotRemindId and the EventBus
     * subscription, so events stop arriving here.
     */
    @Override
    public void onDestroy() {
        QDClient.getInstance().setDoNotRemindId("");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Stops audio playback when the screen is paused.
     */
    @Override
    public void onPause() {
        QDRecorderUtil.stopPlaying();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shows the send button in place of the function button whenever the input is non-empty. In
     * groups, a deletion that ends where a mention span ends removes the rest of that span. An
     * insertion that is exactly "@" opens the member picker unless suppressAtTrigger is set. In
     * single chats with someone else, a typing notice is sent. The suppress flag is cleared after
     * every change.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            sendButton.setVisibility(View.VISIBLE);
            funcImage.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            funcImage.setVisibility(View.VISIBLE);
        }

        if (isGroup) {
            // Example: the input is "@Ann " with the span on 0..4. Deleting the space gives start
            // 4 and before 1; the span end matches, so 0..4 is deleted and the input is left
            // empty.
            if (before != 0) {
                QDAtClickSpan[] spanList = inputEdit.getText().getSpans(0, inputEdit.length(), QDAtClickSpan.class);
                for (QDAtClickSpan span : spanList) {
                    int end = inputEdit.getText().getSpanEnd(span);
                    if (end == start) {
                        int st = inputEdit.getText().getSpanStart(span);
                        inputEdit.getText().delete(st, start);
                    }
                }
            } else {
                if (s.length() > 0) {
                    // Only the inserted text is checked, so pasting "@Ann" does not open the
                    // picker, while typing a lone '@' does.
                    String triggerChar = s.subSequence(start, count + start).toString();
                    if (triggerChar.equalsIgnoreCase("@")) {
                        if (!suppressAtTrigger) {
                            openGroupMemberSelect(false);
                        }
                    }
                }
            }
        } else {
            if (!chatId.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                sendWritingNotice();
            }
        }
        suppressAtTrigger = false;
    }

    /**
     * Set before a programmatic setText and consumed by the next onTextChanged.
     */
    public boolean suppressAtTrigger;

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Refreshes the session icon with chatAvatar when it is known, then sends; MessageSendCallback
     * receives this activity and the message.
     */
    public void sendSingleMessage(QDMessage message) {
        if (!TextUtils.isEmpty(chatAvatar)) {
            QDSessionDao.getInstance().updateSessionIcon(chatId, chatAvatar);
        }
        QDClient.getInstance().sendMessage(message, new MessageSendCallback(this, message));
    }

    /**
     * Group counterpart of sendSingleMessage, sending through sendGMessage with GroupSendCallback.
     */
    public void sendGroupMessage(QDMessage message) {
        if (!TextUtils.isEmpty(chatAvatar)) {
            QDSessionDao.getInstance().updateSessionIcon(chatId, chatAvatar);
        }
        QDClient.getInstance().sendGMessage(message, new GroupSendCallback(this, message));
    }

    /**
     * EventBus delivers String events here; only "changeBackground", ignoring case, reloads the
     * background.
     */
    @Subscribe
    public void onBackgroundChange(String event) {
        if(event.equalsIgnoreCase("changeBackground")) {
            loadBackground();
        }
    }

    /**
     * A QDMessage event is shown only when it belongs to this chat: by receiver account in single
     * chats, or by group id in groups.
     */
    @Subscribe
    public void onForwardMessage(QDMessage message) {
        if (!isGroup) {
            if (message.getReceiverAccount().equalsIgnoreCase(chatId)) {
                adapter.addMessage(message);
            }
        }
        if (isGroup) {
            if (message.getGroupId().equalsIgnoreCase(chatId)) {
                adapter.addMessage(message);
            }
        }
    }

}
