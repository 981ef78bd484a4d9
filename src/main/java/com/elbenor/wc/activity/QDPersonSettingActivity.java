/*
 * Shows the settings screen for a one-to-one chat named by the chatId extra, taking the avatar and
 * name from the launching intent and the top and do-not-disturb switch states from the locally
 * stored conversation. Each switch change goes to the server through sendConversationSetting. The
 * clear-history row opens the base activity's warn dialog, whose confirm listener deletes local
 * messages and posts a "clearHistory" event. The add button opens contact selection; its result
 * starts a chain of avatar loads through a Handler, which merges the images into a group icon,
 * uploads it, creates the group and opens its chat. The waiting dialog shown before the loads is
 * dismissed only in createGroup's callbacks.
 */
package com.elbenor.wc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDConversation;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDConversationDao;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDFileModel;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.view.QDWarnDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.AvatarLoader;
import unnamed.FormRowHolder;
import unnamed.ImageMerger;
import org.greenrobot.eventbus.EventBus;

public class QDPersonSettingActivity extends QDBaseActivity implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nameView;
    private View topView;
    private View disturbView;
    private View searchHistoryView;
    private View chatFileView;
    private View clearHistoryView;
    private View backgroundView;
    private View lineView;
    private View complaintView;

    /**
     * Read from the intent in onCreate and used as the conversation id, the user id for the detail
     * page and the first entry of a new group's member list.
     */
    private String chatId;
    /**
     * Null when no local conversation exists for chatId; both switch initialisers treat null as
     * off.
     */
    private QDConversation conversation;

    /**
     * Runs only after the user confirms the dialog opened by the clear-history row. It deletes
     * local messages for chatId, blanks the session's subject and posts a plain String event, so
     * subscribers must match that exact text.
     */
    private QDWarnDialog.OnConfirmListener clearDialogListener = new QDWarnDialog.OnConfirmListener() {

        @Override
        public void onConfirm() {
            // 清空聊天记录
            QDMessageDao.getInstance().deleteMessageByAccount(chatId);
            // 更新会话
            QDSessionDao.getInstance().updateSessionSubject(chatId, "");
            // 通知更新
            EventBus.getDefault().post("clearHistory");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_setting);
        bindViews();
        initTitleBar();
        // The warn dialog belongs to the base activity; on this screen it is only shown for
        // clearing history, so every confirm clears history.
        getWarnDialog().setOnConfirmListener(clearDialogListener);
        getWarnDialog().setCancelVisible(true);
        titleBackText.setText(R.string.chat_title);
        nameView.setText(getIntent().getStringExtra("chatName"));
        // chatId must be set before the conversation lookup and the init*Item calls, which read
        // conversation; type 0 here matches the conversion_type sent in sendConversationSetting.
        chatId = getIntent().getStringExtra("chatId");
        conversation = QDConversationDao.getInstance().getConversationByIdAndType(chatId, 0);
        AvatarLoader.getInstance().load(context, chatId, getIntent().getStringExtra("chatName"),
                getIntent().getStringExtra("chatAvatar"), avatarView);
        initTopItem();
        initDisturbItem();
        initSearchHistoryItem();
        initChatFileItem();
        initClearHistoryItem();
        initBackgroundItem();
        initComplaintItem();
    }

    private void bindViews() {
        avatarView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        topView = findViewById(R.id.view_top);
        disturbView = findViewById(R.id.view_disturb);
        searchHistoryView = findViewById(R.id.view_search_history);
        chatFileView = findViewById(R.id.view_chat_file);
        clearHistoryView = findViewById(R.id.view_clear_history);
        backgroundView = findViewById(R.id.view_background);
        lineView = findViewById(R.id.view_line);
        complaintView = findViewById(R.id.view_complaint);

        // When the flag check passes, both the background row and its separator are hidden; the
        // click listener is still attached below but a gone view cannot be tapped.
        if (AppUtil.hasClientFlag(128)) {
            lineView.setVisibility(View.GONE);
            backgroundView.setVisibility(View.GONE);
        }

        findViewById(R.id.iv_add).setOnClickListener(this);
        searchHistoryView.setOnClickListener(this);
        chatFileView.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        complaintView.setOnClickListener(this);
    }

    private void initTopItem() {
        FormRowHolder holder = new FormRowHolder(topView);
        holder.titleView.setText(R.string.msg_top);
        holder.switchView.setVisibility(View.VISIBLE);

        // The checked state is set before the listener is attached, so opening the screen sends no
        // request; attaching first would post is_top on every open.
        if (conversation == null || conversation.getIsTop() == 0) {
            holder.switchView.setChecked(false);
        } else {
            holder.switchView.setChecked(true);
        }

        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendTopStatus(1);
                } else {
                    sendTopStatus(0);
                }
            }
        });
    }

    private void initDisturbItem() {
        FormRowHolder holder = new FormRowHolder(disturbView);
        holder.titleView.setText(R.string.msg_disturb);
        holder.switchView.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.INVISIBLE);

        // Any nonzero stored style shows as on, but toggling always sends exactly 0 or 1; as with
        // the top switch, the state is set before the listener to avoid a request on open.
        if (conversation == null || conversation.getNoDisturbingStyle() == 0) {
            holder.switchView.setChecked(false);
        } else {
            holder.switchView.setChecked(true);
        }

        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendNoDisturbingStyle(1);
                } else {
                    sendNoDisturbingStyle(0);
                }
            }
        });
    }

    private void initSearchHistoryItem() {
        FormRowHolder holder = new FormRowHolder(searchHistoryView);
        holder.titleView.setText(R.string.search_chat_history);
        holder.arrowView.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.INVISIBLE);
    }

    private void initChatFileItem() {
        FormRowHolder holder = new FormRowHolder(chatFileView);
        holder.titleView.setText(R.string.chat_file);
        holder.arrowView.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.INVISIBLE);
    }

    private void initClearHistoryItem() {
        FormRowHolder holder = new FormRowHolder(clearHistoryView);
        holder.titleView.setText(R.string.clear_chat_history);
        holder.arrowView.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.INVISIBLE);
    }

    private void initBackgroundItem() {
        FormRowHolder holder = new FormRowHolder(backgroundView);
        holder.titleView.setText(R.string.set_chat_background);
        holder.arrowView.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.INVISIBLE);
    }

    private void initComplaintItem() {
        FormRowHolder holder = new FormRowHolder(complaintView);
        // Uses a literal title instead of a string resource like the other rows.
        holder.titleView.setText("投诉");
        holder.arrowView.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_icon:
                Intent userIntent = new Intent(context, QDUserDetailActivity.class);
                userIntent.putExtra("userId", chatId);
                startActivity(userIntent);
                break;

            case R.id.iv_add:
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                // Both the current user and the partner are banned from selection because they
                // reach the group by other means: the partner is prepended to the member list and
                // the current user is sent as owner. The result returns under request code 101.
                intent.putExtra("selectMode", 1001);
                ArrayList<String> list = new ArrayList<>(2);
                list.add(QDLoginInfo.getInstance().getUserId());
                list.add(chatId);
                intent.putStringArrayListExtra("banIdList", list);
                startActivityForResult(intent, 101);
                break;

            case R.id.view_complaint:
                // Only the chat name is URI-encoded; chatId is appended as it stands.
                String url = AppUtil.getWebFileServerUrl() + "/connect/complaint/create?target_type=user&target_id=" + chatId + "&target_name="
                        + Uri.encode(getIntent().getStringExtra("chatName")) + "&token=[token]";
                AppUtil.openLink(context, url);
                break;

            case R.id.view_background:
                Intent backgroundIntent = new Intent(context, QDSetChatBackgroundActivity.class);
                backgroundIntent.putExtra("chatId", chatId);
                startActivity(backgroundIntent);
                break;

            case R.id.view_search_history:
                Intent searchIntent = new Intent(context, QDGroupSearchActivity.class);
                searchIntent.putExtra("chatId", chatId);
                startActivity(searchIntent);
                break;

            case R.id.view_chat_file:
                Intent fileIntent = new Intent(context, QDSelfFileActivity.class);
                fileIntent.putExtra("chatId", chatId);
                startActivity(fileIntent);
                break;

            case R.id.view_clear_history:
                getWarnDialog().setMessage(R.string.is_clear_chat_history);
                getWarnDialog().show();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the contact selection started with 101; a cancel or missing data leaves the
        // screen unchanged.
        if (resultCode == RESULT_OK && requestCode == 101 && data != null) {
            final List<String> selectedIdList = data.getStringArrayListExtra("selectedIdList");
            final List<QDContact> selectedUserList = data.getParcelableArrayListExtra("selectedUserList");
            // Default group name is the current user's name, the partner's name and the first
            // selected contact's name joined with 、, e.g. "A、B、C" even when five contacts were
            // picked; this requires at least one selected user.
            StringBuilder builder = new StringBuilder()
                    .append(QDLoginInfo.getInstance().getUserName()).append("、")
                    .append(getIntent().getStringExtra("chatName")).append("、")
                    .append(selectedUserList.get(0).getName());
            final List<Bitmap> bitmaps = new ArrayList<>();
            // Dismissed only in createGroup's success or error callback, after the whole avatar
            // chain and upload finish.
            getWaitingDialog().show();

            // Loads the avatars one after another (self, chat partner, selected users) and merges them into the group icon
            Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // Each message carries the next avatar bitmap. Because the handler passes
                    // itself to the next load, loads run strictly one after another and bitmaps
                    // stays in the order self, partner, selected users.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    bitmaps.add(bitmap);
                    // Index of the bitmap just added: 0 is the current user, 1 the partner, and
                    // from 2 on selected user position-2.
                    int position = bitmaps.size() - 1;
                    if (position == 0) {
                        AppUtil.loadAvatarAsync(context, chatId, getIntent().getStringExtra("chatName"),
                                getIntent().getStringExtra("chatAvatar"), this);
                    } else {
                        int userIndex = position - 1;
                        // Stops once every selected user's avatar is in or nine bitmaps are
                        // collected. With two selected users, position 3 gives userIndex 2 and
                        // merges four images; with twenty, position 8 merges self, partner and the
                        // first seven selected.
                        if (userIndex == selectedUserList.size() || position == 8) {
                            // Puts the partner first in the member list; the current user is not
                            // added here because createGroup sends it as owner.
                            selectedIdList.add(0, chatId);
                            Bitmap finalBitmap = ImageMerger.merge(context, AppUtil.dpToPx(context, 3), bitmaps);
                            // A timestamp file name gives each group icon its own file in the
                            // image directory.
                            String iconPath = AppPaths.imageDir + System.currentTimeMillis() + ".png";
                            String name = builder.toString();
                            AppUtil.saveBitmap(finalBitmap, iconPath);
                            uploadAvatarThenCreateGroup(iconPath, name, selectedIdList);
                        } else {
                            AppUtil.loadAvatarAsync(context, selectedUserList.get(userIndex).getId(),
                                    selectedUserList.get(userIndex).getName(), selectedUserList.get(userIndex).getIcon(), this);
                        }
                    }
                }
            };
            // Starts the chain with the current user's avatar, which arrives as position 0.
            AppUtil.loadAvatarAsync(context, QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(),
                    QDLoginInfo.getInstance().getUserIcon(), handler);
        }
    }

    /**
     * Every path ends in createGroup. A blank path, a missing file or a failed upload creates the
     * group with an empty avatar rather than aborting.
     */
    private void uploadAvatarThenCreateGroup(String iconPath, final String name, final List<String> ids) {
        if (TextUtils.isEmpty(iconPath)) {
            createGroup(name, "", ids);
            return;
        }

        File avatar = new File(iconPath);
        if (!avatar.exists()) {
            createGroup(name, "", ids);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", "avatar");
        // The avatar type parameter is sent with the file; on success the returned URL becomes the
        // group avatar passed to createGroup.
        QDClient.getInstance().getFileManager().uploadFile(avatar, params, new QDFileCallBack<QDFileModel>() {

            @Override
            public void onUploadSuccess(QDFileModel result) {
                createGroup(name, result.getUrl(), ids);
            }

            @Override
            public void onUploadFailed(String error) {
                createGroup(name, "", ids);
            }

            @Override
            public void onUploading(String filePath, int progress) {
                // Empty
            }
        });
    }

    /**
     * Members go to the server as one Gson JSON array string, e.g. ["partner","u1","u2"], and
     * iconUrl may be empty. On success the waiting dialog closes and the new group's chat opens
     * from the server's id, name and icon; on error the message is shown. This screen is not
     * finished in either case.
     */
    private void createGroup(String name, String iconUrl, final List<String> ids) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("owner", QDLoginInfo.getInstance().getUserId());
        params.put("members", QDGson.getGson().toJson(ids));
        params.put("avatar", iconUrl);

        QDClient.getInstance().getGroupManager().createGroup(params, new QDResultCallBack<QDGroup>() {

            @Override
            public void onSuccess(QDGroup result) {
                getWaitingDialog().dismiss();

                // 去群聊
                Intent intent = new Intent(context, QDGroupChatActivity.class);
                intent.putExtra("chatId", result.getId());
                intent.putExtra("chatName", result.getName());
                intent.putExtra("chatAvatar", result.getIcon());
                startActivity(intent);
            }

            @Override
            public void onError(String message) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, message);
            }
        });
    }

    /**
     * Maps the switch to 1 or 0 and sends it as the only setting in the request.
     */
    private void sendTopStatus(int isTop) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("is_top", isTop);
        sendConversationSetting(hashMap);
    }

    private void sendNoDisturbingStyle(int noDisturbingStyle) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("no_disturbing_style", noDisturbingStyle);
        sendConversationSetting(hashMap);
    }

    /**
     * Adds type 0 and chatId to the caller's one-key map, so each request changes exactly one
     * setting; success needs no action because the switch already shows the new state.
     */
    private void sendConversationSetting(Map<String, Object> params) {
        params.put("conversion_type", 0);
        params.put("conversion_id", chatId);
        // A failed request is reported to the user; the switch stays in its toggled position
        // until the screen is reopened.
        QDClient.getInstance().getSelfManager().setConversation(params, new QDResultCallBack() {

            @Override
            public void onSuccess(Object result) {
                // Empty
            }

            @Override
            public void onError(String message) {
                QDUtil.showToast(context, message);
            }
        });
    }
}
