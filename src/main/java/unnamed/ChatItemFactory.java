/*
 * Builds the Android views that show each kind of chat message and wires their taps and long
 * presses to activities, downloads and client calls. Most create methods parse JSON from the
 * QDMessage's extData, content or fileInfo with the shared Gson, inflate or build a view, style
 * its text through applyTextStyleFull and attach a listener. Downloads run through the client file
 * manager and write the resulting path back to the message and QDMessageDao. Several actions cast
 * the Context to Activity or QDChatActivity, so callers pass the chat activity. showMessageMenu
 * builds the long-press menu and dispatches the chosen label back to that activity.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.database.QDEmojiDao;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.http.QDFileManager;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDAtClickSpan;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDChatActivity;
import com.elbenor.wc.activity.QDGaodeInfoActivity;
import com.elbenor.wc.activity.QDGroupChatActivity;
import com.elbenor.wc.activity.QDMergeMessageActivity;
import com.elbenor.wc.activity.QDPlayVideoActivity;
import com.elbenor.wc.activity.QDPreviewImgActivity;
import com.elbenor.wc.activity.QDTextActivity;
import com.elbenor.wc.activity.QDUserDetailActivity;
import com.elbenor.wc.entity.QDAppItem;
import com.elbenor.wc.view.QDImageView;
import com.elbenor.wc.view.QDWaitingDialog;
import com.elbenor.wc.view.round.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * All members are static, and the class holds no per-instance state beyond the two shared static
 * fields below.
 */
public class ChatItemFactory {


    /**
     * One LayoutParams instance is shared by every view it is assigned to (card views and GIF
     * views), so changing it changes all of them. createTextView builds its own local copy
     * instead.
     */
    public static LinearLayout.LayoutParams wrapContentParams =
            new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Indexed by QDSDKConfig's configured text color in applyTextStyleFull. With five entries the
     * configured value must be 0 to 4, otherwise the array access throws.
     */
    public static final String[] textColors = {"#333333", "#FF0000", "#FF7700", "#FFC400", "#54FF00"};


    /**
     * Thin entry point; routing by the JSON's type field happens in openContentByType.
     */
    public static void openContent(Context context, JsonObject jsonObject) {
        openContentByType(context, jsonObject);
    }

    public static void collect(Context context, QDMessage message) {
        collectMessage(context, message);
    }

    /**
     * Sends the message to the server collection. It builds a JSON request with type, msgid,
     * source, sender fields, fileid and an encoded data payload, then reports the result as a
     * toast. Both callbacks hop to the UI thread through runOnUiThread, so context must be an
     * Activity.
     */
    public static void collectMessage(Context context, QDMessage message) {
        JsonObject body = new JsonObject();
        String groupId = message.getGroupId();
        String source;
        // Source is the sender name in a one-to-one chat, or the prefix 群- followed by the group
        // name when the message has a group id.
        if (TextUtils.isEmpty(groupId)) {
            source = message.getSenderName();
        } else {
            source = "群-" + QDGroupDao.getInstance().getGroupById(groupId).getName();
        }

        body.addProperty("type", message.getType());
        body.addProperty("msgid", message.getMsgId());
        body.addProperty("source", source);
        body.addProperty("senderid", message.getSenderAccount());
        body.addProperty("sendername", message.getSenderName());

        JsonObject data = new JsonObject();
        data.addProperty("text", message.getText());
        data.addProperty("extdata", message.getExtData());
        data.addProperty("content", message.getContent());
        // The parsed fileInfo is nested as an object under file, and its fileid is mirrored at the
        // top level. Without file info an empty object and an empty fileid are sent, so both keys
        // are present in every request.
        if (!TextUtils.isEmpty(message.getFileInfo())) {
            JsonObject jsonObject = QDGson.getGson().fromJson(message.getFileInfo(), JsonObject.class);
            data.add("file", jsonObject);
            if (jsonObject.has("fileid")) {
                body.addProperty("fileid", jsonObject.get("fileid").getAsString());
            } else {
                body.addProperty("fileid", "");
            }
        } else {
            data.add("file", new JsonObject());
            body.addProperty("fileid", "");
        }
        // data is serialised to a string and passed through QDUtil.encoderString, so the request
        // carries it as an encoded string rather than as a nested object.
        body.addProperty("data", QDUtil.encoderString(data.toString()));

        QDClient.getInstance().collectMessage(body.toString(),
                new QDResultCallBack() {
                    @Override
                    public void onError(final String errorCode) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The error code string is parsed with Integer.valueOf before
                                // AppUtil.getErrorMessage maps it, so a non-numeric code throws
                                // NumberFormatException here.
                                QDUtil.showToast(context, AppUtil.getErrorMessage(context, Integer.valueOf(errorCode)));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object object) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QDUtil.showToast(context, context.getResources().getString(R.string.collect_success));
                            }
                        });
                    }
                });
    }

    /**
     * Renders a card from extData, which holds a type and a data object. The type is matched
     * case-insensitively against personcard, grouppoptip and link. Any other type returns null, so
     * callers must handle a null view. Every field is read with get(...).getAsString() or
     * getAsInt(), so a missing key throws instead of falling back to a default.
     */
    public static View createCardView(final Context context, QDMessage message) {

        JsonObject jsonObject = QDGson.getGson().fromJson(message.getExtData(), JsonObject.class);
        // data is round-tripped through toString, so the card reads from its own freshly parsed
        // copy.
        JsonObject data = QDGson.getGson().fromJson(jsonObject.get("data").getAsJsonObject().toString(),
                JsonObject.class);

        if (jsonObject.get("type").getAsString().equalsIgnoreCase("personcard")) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_chat_card, null);
            ImageView ivIcon = view.findViewById(R.id.iv_chat_card_icon);
            TextView tvTitle = view.findViewById(R.id.iv_chat_card_title);
            TextView tvDesc = view.findViewById(R.id.tv_chat_card_desc);
            TextView tvType = view.findViewById(R.id.tv_chat_card_info);

            // personcard needs userid, title, icon, desc and name in data. title is the displayed
            // name and also goes to the avatar loader; name fills the info line.
            final String userId = data.get("userid").getAsString();
            String name = data.get("title").getAsString();
            String icon = data.get("icon").getAsString();
            String desc = data.get("desc").getAsString();
            String info = data.get("name").getAsString();

            AvatarLoader.getInstance().loadAvatar(context, userId, name, icon, ivIcon);

            tvTitle.setText(name);
            tvDesc.setText(desc);
            tvType.setText(info);

            applyTextStyle(context, tvTitle);
            applyTextStyleDefault(context, tvDesc, false);
            applyTextStyleDefault(context, tvType, false);
            view.setLayoutParams(wrapContentParams);

            // Tapping a person card opens the detail screen for the card's userid.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QDUserDetailActivity.class);
                    intent.putExtra("userId", userId);
                    context.startActivity(intent);
                }
            });

            return view;
        } else if (jsonObject.get("type").getAsString().equalsIgnoreCase("grouppoptip")) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_chat_group_tip, null);

            TextView tvName = view.findViewById(R.id.tv_name);
            TextView tvContent = view.findViewById(R.id.tv_content);

            // grouppoptip needs groupid, groupname and content in data.
            final String groupId = data.get("groupid").getAsString();
            final String groupName = data.get("groupname").getAsString();
            String content = data.get("content").getAsString();

            tvName.setText(groupName);
            tvContent.setText(content);

            applyTextStyleDefault(context, tvName, false);
            applyTextStyle(context, tvContent);

            // Tapping the tip opens that group's chat with its id and name and an empty avatar
            // string.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QDGroupChatActivity.class);
                    intent.putExtra("chatId", groupId);
                    intent.putExtra("chatName", groupName);
                    intent.putExtra("chatAvatar", "");
                    context.startActivity(intent);
                }
            });

            return view;
        } else if (jsonObject.get("type").getAsString().equalsIgnoreCase("link")) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_chat_custom, null);

            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvDesc = view.findViewById(R.id.tv_desc);
            TextView tvDetail = view.findViewById(R.id.tv_detail);
            ImageView ivIcon = view.findViewById(R.id.iv_icon);

            View line = view.findViewById(R.id.view_line);

            applyTextStyle(context, tvTitle);
            applyTextStyleDefault(context, tvDesc, false);
            applyTextStyleDefault(context, tvDetail, false);

            // target_type decides how openLink opens url_mobile. A value of 2 opens a browser, and
            // any other value goes through AppUtil.openLink.
            final String title = data.get("title").getAsString();
            String desc = data.get("desc").getAsString();
            String icon = data.get("icon").getAsString();
            final String url = data.get("url_mobile").getAsString();
            final int type = data.get("target_type").getAsInt();
            String lastTitle = data.get("foot_title").getAsString();

            tvTitle.setText(title);
            tvDesc.setText(desc);

            // An empty icon removes the image from the layout rather than leaving a blank slot.
            if (TextUtils.isEmpty(icon)) {
                ivIcon.setVisibility(View.GONE);
            } else {
                AvatarLoader.getInstance().loadImage(context, icon, ivIcon);
            }

            // With no footer title the divider is made INVISIBLE, which keeps its space, while the
            // detail text is GONE and takes none.
            if (TextUtils.isEmpty(lastTitle)) {
                line.setVisibility(View.INVISIBLE);
                tvDetail.setVisibility(View.GONE);
            } else {
                tvDetail.setText(lastTitle);
            }

            // A link without url_mobile still renders but has no tap action.
            if (!TextUtils.isEmpty(url)) {
                view.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        openLink(context, url, type);
                    }
                });
            }
            return view;
        }

        return null;
    }

    /**
     * Renders a file bubble with icon, name, size, a status line and a progress bar, and handles
     * transfers in both directions. Upload progress arrives through a QDFileCallBack registered
     * under the message id. A tap either opens the local copy, opens an online preview or
     * downloads the file through downLoadCallBack. When fileInfo is empty only the background is
     * set and no tap listener is attached.
     */
    public static View createFileView(final Context context, final QDMessage message) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_file, null);

        ImageView ivIcon = view.findViewById(R.id.iv_icon);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvSize = view.findViewById(R.id.tv_size);
        TextView tvState = view.findViewById(R.id.tv_status);
        final ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        // A max of 100 lets upload percent and download progress values be set directly.
        progressBar.setMax(100);

        // Direction 0 gets the right-side bubble; any other value gets the left one.
        if (message.getDirection() == 0) {
            view.setBackgroundResource(R.drawable.ic_chat_right);
        } else {
            view.setBackgroundResource(R.drawable.ic_chat_left);
        }

        applyTextStyle(context, tvName);
        applyTextStyleDefault(context, tvSize, false);

        // Upload callbacks only update this view. Progress shows while uploading and is hidden,
        // with a final status text, on success or failure.
        QDFileCallBack<QDFileBody> callBack = new QDFileCallBack<QDFileBody>() {

            @Override
            public void onUploadSuccess(QDFileBody qdUploadFileResponse) {
                progressBar.setVisibility(View.GONE);
                tvState.setText(R.string.file_uploaded);
            }

            @Override
            public void onUploadFailed(String msgId) {
                progressBar.setVisibility(View.GONE);
                tvState.setText(R.string.file_upload_failed);
            }

            @Override
            public void onUploading(String msgId, int percent) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(percent);
            }
        };

        // Download callbacks also change the shared message object. Failure sets file status 5 in
        // memory only. Success sets status 4, stores the local path, persists the message through
        // QDMessageDao and immediately opens the file.
        final QDFileDownLoadCallBack downLoadCallBack = new QDFileDownLoadCallBack() {

            @Override
            public void onDownLoadFailed(String msgId) {
                progressBar.setVisibility(View.GONE);
                message.setFileStatus(5);
                tvState.setText(R.string.file_download_failed);
            }

            @Override
            public void onDownLoadSuccess(String localPath) {
                progressBar.setVisibility(View.GONE);
                message.setFileStatus(4);
                message.setFilePath(localPath);
                QDMessageDao.getInstance().updateMessage(message);
                tvState.setText(R.string.file_downloaded);
                AppUtil.openFileByType(context, localPath, new File(localPath).getName());
            }

            @Override
            public void onDownLoading(int progress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }
        };

        String fileInfo = message.getFileInfo();
        if (!TextUtils.isEmpty(fileInfo)) {
            final QDFileBody fileResponse = QDGson.getGson()
                    .fromJson(fileInfo, QDFileBody.class);

            ivIcon.setImageResource(AppUtil.getFileIconRes(context, fileResponse.getName()));
            tvName.setText(fileResponse.getName());
            tvSize.setText(AppUtil.formatFileSize(fileResponse.getSize()));

            // Registering under msgId lets QDFileManager route an in-progress upload to this
            // freshly built view.
            QDFileManager.getInstance().addUploadCallBack(message.getMsgId(), callBack);
            // Status codes map to labels: 0 uploading, 1 uploaded, 2 upload failed, 3
            // file_undownload, 4 downloaded and 5 download failed. Any other value leaves the
            // status text as the layout set it.
            switch (message.getFileStatus()) {
                case 0:
                    tvState.setText(R.string.file_uploading);
                    break;
                case 1:
                    tvState.setText(R.string.file_uploaded);
                    break;
                case 2:
                    tvState.setText(R.string.file_upload_failed);
                    break;
                case 4:
                    tvState.setText(R.string.file_downloaded);
                    break;
                case 3:
                    tvState.setText(R.string.file_undownload);
                    break;
                case 5:
                    tvState.setText(R.string.file_download_failed);
                    break;
                default:
                    break;
            }

            // A tap with no stored path goes to preview or download. A stored path is opened only
            // when the file exists and its length equals the recorded size. For example, a
            // recorded size of 2048 with a 1024-byte local file fails the check; the file is
            // deleted and the preview-or-download choice runs again.
            view.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The path is re-read on every tap, so a path stored by an earlier successful
                    // download is picked up on the next tap.
                    String path = message.getFilePath();
                    if (TextUtils.isEmpty(path)) {
                        // Online preview needs a previewable name, AppUtil.hasClientFlag(1048576)
                        // and a size no larger than AppUtil.getOfficeOnlineMaxSize(). Here context is
                        // cast to QDChatActivity.
                        if (AppUtil.isDocument(fileResponse.getName()) && AppUtil.hasClientFlag(1048576) &&
                                fileResponse.getSize() <= AppUtil.getOfficeOnlineMaxSize()) {
                            ((QDChatActivity)context).openWpsDocument(fileResponse.getId());
                        } else {
                            // The file is saved under AppPaths.fileDir by its base name, so a
                            // server name such as docs\q1\plan.pdf is stored as plan.pdf.
                            String localPath = AppPaths.fileDir + baseFileName(fileResponse.getName());
                            // The download URL is the web file server base joined with the body's
                            // relative url.
                            String url = AppUtil.getWebFileServerUrl() + fileResponse.getUrl();

                            // This check runs after the paths are built but before anything is
                            // requested. When AppUtil.isMsgAceAllowed(16) is true, nothing is
                            // downloaded and only a toast is shown.
                            if (AppUtil.isMsgAceAllowed(16)) {
                                QDUtil.showToast(context, R.string.ban_mobile_download_file);
                                return;
                            }

                            // Progress, status and opening the finished file are all handled by
                            // downLoadCallBack.
                            QDFileManager.getInstance().downloadFile(localPath,
                                    url, downLoadCallBack);
                        }
                    } else {
                        File file = new File(path);
                        if (file.exists() && file.length() == fileResponse.getSize()) {
                            AppUtil.openFileByType(context, path, fileResponse.getName());
                        } else {
                            // The stale or partial copy is removed before deciding again. delete
                            // does nothing when the file does not exist.
                            file.delete();
                            if (AppUtil.isDocument(fileResponse.getName()) && AppUtil.hasClientFlag(1048576) &&
                                    fileResponse.getSize() <= AppUtil.getOfficeOnlineMaxSize()) {
                                ((QDChatActivity)context).openWpsDocument(fileResponse.getId());
                            } else {
                                // Same path and URL derivation as the no-path branch above.
                                String localPath = AppPaths.fileDir + baseFileName(fileResponse.getName());
                                String url = AppUtil.getWebFileServerUrl() + fileResponse.getUrl();

                                if (AppUtil.isMsgAceAllowed(16)) {
                                    QDUtil.showToast(context, R.string.ban_mobile_download_file);
                                    return;
                                }

                                QDFileManager.getInstance().downloadFile(localPath,
                                        url, downLoadCallBack);
                            }
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * Renders an app form card from extData parsed as QDAppItem: header labels, then body labels,
     * a divider, then either a footer label or a row of buttons. Tapping the card opens the item's
     * target URL through AppUtil.openLink, and does nothing when there is no target.
     */
    public static View createFormView(final Context context, QDMessage message) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_formview, null);
        LinearLayout llContainer = view.findViewById(R.id.ll_container);
        LinearLayout llFooter = view.findViewById(R.id.ll_footer);

        final QDAppItem appItem = QDGson.getGson().fromJson(message.getExtData(), QDAppItem.class);

        // A null header or body list leaves that part out; only the divider is added
        // unconditionally.
        List<QDAppItem.LabelBean> headers = appItem.getHeader();
        List<QDAppItem.LabelBean> bodies = appItem.getBody();

        // Headers pass isHeader true, so header labels without their own color use colorTextNormal
        // instead of colorTextGray.
        if (headers != null) {
            for (QDAppItem.LabelBean labelBean : headers) {
                View labelView = createLabelView(context, labelBean, true);
                llContainer.addView(labelView);
            }
        }

        if (bodies != null) {
            for (QDAppItem.LabelBean labelBean : bodies) {
                View labelView = createLabelView(context, labelBean, false);
                llContainer.addView(labelView);
            }
        }

        // The 1dp divider with a 10dp top margin is always added. It gets colorLine only when a
        // footer or an action follows, so otherwise it stays uncolored.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtil.dpToPx(context, 1));
        lineParams.setMargins(0, AppUtil.dpToPx(context, 10), 0, 0);
        View lineView = new View(context);
        lineView.setLayoutParams(lineParams);
        llContainer.addView(lineView);

        QDAppItem.LabelBean labelBean = appItem.getFooter();
        QDAppItem.ActionBean actionBean = appItem.getAction();

        if (labelBean != null || actionBean != null) {
            lineView.setBackgroundColor(context.getResources().getColor(R.color.colorLine));
        }

        // A footer label wins over buttons. An action whose value is non-empty leaves the footer
        // empty.
        if (labelBean != null) {
            View labelView = createLabelView(context, labelBean, false);
            labelView.setPadding(0, AppUtil.dpToPx(context, 10), 0, AppUtil.dpToPx(context, 10));
            llFooter.addView(labelView);
        } else if (actionBean != null && TextUtils.isEmpty(actionBean.getValue())){
            // Zero width with weight 1 splits the footer width equally, and one params object is
            // shared by every button; three buttons each get a third.
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            for (QDAppItem.LabelBean actionBaned : actionBean.getBtns()) {
                View labelView = createLabelView(context, actionBaned, false);
                labelView.setLayoutParams(labelParams);
                ((TextView)labelView).setGravity(Gravity.CENTER);
                labelView.setPadding(0, AppUtil.dpToPx(context, 10), 0, AppUtil.dpToPx(context, 10));
                llFooter.addView(labelView);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appItem.getTarget() == null) {
                    return;
                }

                String url = appItem.getTarget().getUrl();
                AppUtil.openLink(context, url);
            }
        });

        return view;
    }

    /**
     * Renders an image message from the local file when filePath names an existing file, otherwise
     * from the URL in fileInfo. A name ending in gif, in any letter case, gets a GifImageView with
     * its own cache under AppPaths.imageDir. Other images inflate item_chat_imageview and load
     * through AvatarLoader, with the progress bar shown only for remote loads. Either view opens
     * the conversation's image preview on tap.
     */
    public static View createImageView(final Context context, final QDMessage message) {
        String imagePath = "";
        if (!TextUtils.isEmpty(message.getFilePath())) {
            imagePath = message.getFilePath();
        }

        String imageUrl = "";
        // With no file path this is new File(""), whose exists() is false, so the empty-path and
        // missing-file cases take the same remote branch.
        File imageFile = new File(imagePath);
        boolean isGif = false;
        if (TextUtils.isEmpty(imagePath) || !imageFile.exists()) {
            if (!TextUtils.isEmpty(message.getFileInfo())) {
                QDFileBody fileBody = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
                imageUrl = fileBody.getUrl();
                // The check is a plain suffix test, so photo.GIF counts as a GIF, and so does any
                // name that merely ends in those three letters.
                if (fileBody.getName().toLowerCase().endsWith("gif")) {
                    isGif = true;
                }
            }
        } else {
            if (imageFile.getName().toLowerCase().endsWith("gif")) {
                isGif = true;
            }
        }

        if (isGif) {
            final GifImageView giftImageView = new GifImageView(context);
            giftImageView.setLayoutParams(wrapContentParams);
            giftImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (TextUtils.isEmpty(imagePath) || !imageFile.exists()) {
                // A light gray background stands in until a frame is loaded, and it stays if
                // nothing loads.
                giftImageView.setBackgroundColor(Color.parseColor("#EEEEEE"));
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The cache name is the last URL segment, so /file/abc/anim.gif becomes
                    // AppPaths.imageDir + anim.gif. A URL without a slash is used whole, because
                    // lastIndexOf returns -1 and substring(0) keeps everything.
                    String localPath = AppPaths.imageDir +
                            imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    if (new File(localPath).exists()) {
                        try {
                            giftImageView.setBackgroundColor(Color.TRANSPARENT);
                            giftImageView.setImageDrawable(new GifDrawable(localPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The download writes to the same cache path, so the next render finds the
                        // file and skips this step. Failure and progress are ignored, which leaves
                        // the gray background.
                        downloadFile(message, localPath, new QDFileDownLoadCallBack() {
                            @Override
                            public void onDownLoadSuccess(String filePath) {
                                try {
                                    giftImageView.setBackgroundColor(Color.TRANSPARENT);
                                    GifDrawable gifDrawable = new GifDrawable(filePath);
                                    giftImageView.setImageDrawable(gifDrawable);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDownLoadFailed(String msgId) {

                            }

                            @Override
                            public void onDownLoading(int progress) {

                            }
                        });
                    }
                }
            } else {
                // A local GIF that fails to decode falls back to the gray background.
                try {
                    GifDrawable gifDrawable = new GifDrawable(imagePath);
                    giftImageView.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    giftImageView.setBackgroundColor(Color.parseColor("#EEEEEE"));
                    e.printStackTrace();
                }
            }

            // Tapping a GIF opens the same preview as a static image.
            giftImageView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    openImages(context, message);
                }
            });
            return giftImageView;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_imageview, null);
        QDImageView ivImage = view.findViewById(R.id.iv_img);
        ProgressBar bar = view.findViewById(R.id.progress_bar);

        // Same source choice as above: a missing or empty path loads the remote URL with a
        // progress bar, and an existing file loads locally with the bar hidden.
        if (TextUtils.isEmpty(imagePath) || !imageFile.exists()) {
            AvatarLoader.getInstance().loadImageWithProgress(context, imageUrl, ivImage, bar);
        } else {
            bar.setVisibility(View.GONE);
            AvatarLoader.getInstance().loadLocalImage(context, imagePath, ivImage);
        }
        ivImage.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openImages(context, message);
            }
        });

        return view;
    }

    /**
     * Renders a location from content JSON, which must contain title and addr. A tap passes the
     * raw content string to QDGaodeInfoActivity as info.
     */
    public static View createLocationView(final Context context, final QDMessage message) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_location, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvDetail = view.findViewById(R.id.tv_desc);

        JsonObject data = QDGson.getGson().fromJson(message.getContent(), JsonObject.class);
        tvTitle.setText(data.get("title").getAsString());
        tvDetail.setText(data.get("addr").getAsString());

        applyTextStyle(context, tvTitle);
        applyTextStyleDefault(context, tvDetail, false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDGaodeInfoActivity.class);
                intent.putExtra("info", message.getContent());
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Renders a merged-forward card. The message text must contain a newline: the part before the
     * first newline becomes the title and everything after it becomes the body. For example, "Chat
     * with A\nA: hi\nA: bye" gives title "Chat with A" and body "A: hi\nA: bye". Without a newline
     * indexOf returns -1 and substring throws.
     */
    public static View createMergeView(final Context context, final QDMessage message) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_merge, null);
        final TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvBottom = view.findViewById(R.id.tv_bottom);

        String mergeTitle = message.getText();
        int index = mergeTitle.indexOf("\n");

        tvTitle.setText(mergeTitle.substring(0, index));
        tvContent.setText(mergeTitle.substring(index + 1));

        tvContent.getViewTreeObserver().addOnGlobalLayoutListener(new LineCountListener(tvContent, 4));

        // Direction 1 uses the left bubble with theme text colors. Every other direction uses the
        // right bubble with white text.
        if (message.getDirection() == 1) {
            view.setBackgroundResource(R.drawable.ic_chat_left);
            tvTitle.setTextColor(context.getResources()
                    .getColor(R.color.colorTextNormal));
            tvContent.setTextColor(context.getResources()
                    .getColor(R.color.colorTextTitle));
            tvBottom.setTextColor(context.getResources()
                    .getColor(R.color.colorTextTitle));
        } else {
            view.setBackgroundResource(R.drawable.ic_chat_right);
            tvTitle.setTextColor(Color.WHITE);
            tvContent.setTextColor(Color.WHITE);
            tvBottom.setTextColor(Color.WHITE);
        }

        // setColor false skips the configured color, so the colors chosen above stay and only
        // typeface and size are applied.
        applyTextStyleDefault(context, tvTitle, false);
        applyTextStyleDefault(context, tvContent, false);
        applyTextStyleDefault(context, tvBottom, false);

        // The detail screen receives the displayed title and the whole message.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDMergeMessageActivity.class);
                intent.putExtra("searchTitle", tvTitle.getText().toString());
                intent.putExtra("message", message);
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Renders the content text as one programmatic TextView. It shows an audio icon when the type
     * is netaudio and a video icon for any other type.
     */
    public static View createTextView(final Context context, final QDMessage message) {
        TextView tvContent = new TextView(context);
        final LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Text size comes from the configured message size, and the width is capped at 250dp so
        // longer text wraps.
        tvContent.setTextSize(QDSDKConfig.getInstance().getMsgTextSize());
        tvContent.setMaxWidth(AppUtil.dpToPx(context, 250));

        // applyTextStyle sets the configured color first. The direction branch below then
        // overrides it with black or white, so this call must stay before that branch.
        applyTextStyle(context, tvContent);

        int direction = message.getDirection();
        String type = message.getType();

        if (direction == 1) {
            tvContent.setTextColor(Color.BLACK);
            Drawable drawable;
            if (type.equalsIgnoreCase("netaudio")) {
                drawable = context.getResources().getDrawable(R.drawable.ic_audio, null);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.ic_video_left,
                        null);
            }
            // setCompoundDrawables draws nothing without bounds, so each drawable is given its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Direction 1 puts the icon left of the text on the left bubble; the other branch puts
            // it on the right, on the right bubble.
            tvContent.setCompoundDrawables(drawable, null, null, null);
            tvContent.setBackgroundResource(R.drawable.ic_chat_left);
        } else {
            tvContent.setTextColor(Color.WHITE);
            Drawable drawable;
            if (type.equalsIgnoreCase("netaudio")) {
                drawable = context.getResources().getDrawable(R.drawable.ic_audio, null);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.ic_video_right,
                        null);
            }

            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            tvContent.setCompoundDrawables(null, null, drawable, null);
            tvContent.setBackgroundResource(R.drawable.ic_chat_right);
        }
        // 5dp separates the icon and the text on whichever side the icon sits.
        tvContent.setCompoundDrawablePadding(AppUtil.dpToPx(context, 5));

        // Content is shown as-is, without emoji parsing or linkification.
        CharSequence spanText = message.getContent();
        tvContent.setText(spanText);
        tvContent.setLayoutParams(wrapContentParams);

        return tvContent;
    }

    /**
     * Renders a message that asks to be signed, together with its confirmation state. A confirmed
     * type shows already_signed and disables the label. Otherwise direction 0 shows no_sign with
     * no action, and other directions show confirm_sign with a tap that sends a msg_confirmed
     * message back to the original sender.
     */
    public static View createSignView(final Context context, final QDMessage message) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_sign, null);
        TextView tvContent = view.findViewById(R.id.tv_sign_content);
        TextView tvState = view.findViewById(R.id.tv_sign_state);

        if (message.getDirection() == 1) {
            view.setBackgroundResource(R.drawable.ic_chat_left);
        } else {
            view.setBackgroundResource(R.drawable.ic_chat_right);
        }

        // The message text is shown as the request body.
        tvContent.setText(message.getText());

        applyTextStyle(context, tvContent);
        applyTextStyleDefault(context, tvState, false);

        if (message.getType().equalsIgnoreCase("confirmed")) {
            tvState.setText(R.string.already_signed);
            tvState.setEnabled(false);
        } else {
            if (message.getDirection() == 0) {
                tvState.setText(R.string.no_sign);
            } else {
                tvState.setText(R.string.confirm_sign);
                // The confirmation body has the form
                // {"type":"msg_confirmed","style":"","data":{"msgid":...,"sendermsgnum":...}},
                // which identifies the original message by its id and number.
                final JsonObject body = new JsonObject();
                body.addProperty("type", "msg_confirmed");
                body.addProperty("style", "");

                JsonObject data = new JsonObject();
                data.addProperty("msgid", message.getMsgId());
                data.addProperty("sendermsgnum", message.getMsgNum());

                body.add("data", data);

                if (tvState.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.confirm_sign))) {
                    tvState.setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            final QDMessage confirmMessage = QDClient.getInstance()
                                    .createConfirmedMessage(message.getSenderAccount(),
                                            message.getSenderName(),
                                            body.toString());
                            // The original message changes only on success: flag becomes 0, type
                            // becomes confirmed, it is saved with insertMessage, and the label
                            // switches to already_signed and is disabled. Errors leave everything
                            // as is, so the user can tap again.
                            QDClient.getInstance().sendMessage(confirmMessage, new QDResultCallBack() {
                                @Override
                                public void onSuccess(Object object) {
                                    message.setFlag(0);
                                    message.setType("confirmed");
                                    QDMessageDao.getInstance().insertMessage(message);
                                    tvState.setText(R.string.already_signed);
                                    tvState.setEnabled(false);
                                }

                                @Override
                                public void onError(String msgId) {
                                }
                            });
                        }
                    });
                }
            }
        }

        return view;
    }

    /**
     * Renders a text bubble that may quote an earlier message. The quote row is hidden when there
     * is no source message id or no extData. Otherwise it shows the sender name, a colon and the
     * emoji-parsed subject, and tapping it opens the quoted content through openContent. The body
     * text is emoji-parsed and auto-linked, and when content carries an at array it gets a
     * clickable span for each mentioned user.
     */
    public static View createQuoteView(final Context context, final QDMessage message) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_text, null);
        TextView tvCite = view.findViewById(R.id.tv_cite_content);
        TextView tvContent = view.findViewById(R.id.tv_content);

        if (TextUtils.isEmpty(message.getSourceMsgId())) {
            tvCite.setVisibility(View.GONE);
        } else {
            tvCite.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(message.getExtData())) {
                tvCite.setVisibility(View.GONE);
                tvCite.setText(R.string.cite_content_revoke);
            } else {
                tvCite.setVisibility(View.VISIBLE);

                // extData supplies sendername and subject; the subject goes through
                // EmojiHelper.parseEmoji before it is appended after the name.
                JsonObject data = QDGson.getGson().fromJson(message.getExtData(), JsonObject.class);
                tvCite.setText(data.get("sendername").getAsString() + ": ");
                tvCite.append(EmojiHelper.getInstance().parseEmoji((CharSequence) data.get("subject").getAsString()));
            }
        }

        // Direction 1 keeps the default gravity with the left bubble. Other directions right-align
        // the whole row and use the right bubble.
        if (message.getDirection() == 1) {
            tvContent.setBackgroundResource(R.drawable.ic_chat_left);
        } else {
            ((LinearLayout)view).setGravity(Gravity.END);
            tvContent.setBackgroundResource(R.drawable.ic_chat_right);
        }

        // LinkMovementMethod lets clickable spans in the text respond to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // The mask is set before any setText, because auto-linking is applied only to text set
        // afterwards.
        tvContent.setAutoLinkMask(Linkify.ALL);

        CharSequence spanText = EmojiHelper.getInstance().parseEmoji((CharSequence) message.getText());
        tvContent.setText(spanText);

        // content is parsed only when non-empty. An at value that is missing or is not an array
        // leaves the plain emoji-parsed text.
        if (!TextUtils.isEmpty(message.getContent())) {
            JsonObject data = QDGson.getGson().fromJson(message.getContent(), JsonObject.class);

            if (data.has("at") && data.get("at").isJsonArray()) {
                // SpannableString copies the emoji spans from spanText, and the mention spans are
                // layered on top.
                SpannableString ss = new SpannableString(spanText);
                JsonArray jsonArray = data.getAsJsonArray("at");
                int length = jsonArray.size();
                for (int i = 0; i < length; i++) {
                    JsonObject th = jsonArray.get(i).getAsJsonObject();
                    String userId = th.get("userid").getAsString();
                    String userName = th.get("username").getAsString();
                    // Each mention covers start_position up to start_position + length, exclusive.
                    // An entry with start 0 and length 4 on "@Ann hi" spans "@Ann". An
                    // out-of-range entry throws inside setSpan and is caught, so the remaining
                    // mentions still apply.
                    int startPosition = th.get("start_position").getAsInt();
                    int contentLength = th.get("length").getAsInt();
                    try {
                        ss.setSpan(new QDAtClickSpan(context.getResources().getColor(R.color.colorBlue),
                                userId,
                                userName),
                                startPosition,
                                startPosition + contentLength,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tvContent.setText(ss);
            }
        }

        tvContent.setTextSize(16);
        applyTextStyle(context, tvContent);

        // The quote row gets the configured color and typeface but keeps the size from the layout.
        applyTextStyleFull(context, tvCite, true, false);

        // The quoted content is reparsed from extData at tap time and routed by its type field.
        tvCite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(message.getExtData())) {
                    return;
                }

                JsonObject jsonObject = QDGson.getGson().fromJson(message.getExtData(), JsonObject.class);
                openContent(context, jsonObject);
            }
        });

        return view;
    }

    /**
     * Renders a video thumbnail with its duration. On tap it plays the local file when filePath
     * names an existing file, and otherwise passes the server URL. With empty fileInfo no
     * thumbnail, duration or listener is set.
     */
    public static View createVideoView(final Context context, final QDMessage message) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_video, null);
        QDImageView ivIcon = view.findViewById(R.id.iv_icon);
        TextView tvDuration = view.findViewById(R.id.tv_time);

        String fileInfo = message.getFileInfo();
        if (!TextUtils.isEmpty(fileInfo)) {
            final QDFileBody fileResponse = QDGson.getGson()
                    .fromJson(fileInfo, QDFileBody.class);

            // A non-empty thumbPath is loaded locally without checking that the file exists; only
            // an empty one falls back to the remote thumbUrl.
            String thumbPath = message.getThumbPath();
            if (TextUtils.isEmpty(thumbPath)) {
                AvatarLoader.getInstance().loadImage(context, fileResponse.getThumbUrl(),
                        ivIcon);
            } else {
                AvatarLoader.getInstance().loadLocalImage(context, thumbPath, ivIcon);
            }

            // Duration comes from the file body and is formatted by AppUtil.formatDuration.
            tvDuration.setText(AppUtil.formatDuration(fileResponse.getDuration()));

            view.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(context, QDPlayVideoActivity.class);

                    String path = message.getFilePath();
                    if (TextUtils.isEmpty(path)) {
                        intent.putExtra("filePath", AppUtil.getWebFileServerUrl() + fileResponse.getUrl());
                    } else {
                        File file = new File(path);
                        if (file.exists()) {
                            intent.putExtra("filePath", message.getFilePath());
                        } else {
                            intent.putExtra("filePath", AppUtil.getWebFileServerUrl() + fileResponse.getUrl());
                        }
                    }
                    context.startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * Renders a voice bubble and starts fetching its audio. Direction 0 uses the right layout and
     * right icon frame, and others use the left. An unread dot shows for direction 1 until
     * playTime is set. The click handler is VoicePlayClickListener, which ignores taps until a
     * download has stored filePath.
     */
    public static View createVoiceView(final Context context, final QDMessage message) {
        int direction = message.getDirection();

        View view;
        if (direction == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_voice_right, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_voice_left, null);
        }

        ImageView ivIcon = view.findViewById(R.id.iv_voice);
        TextView tvTime = view.findViewById(R.id.tv_time);

        if (direction == 0) {
            ivIcon.setImageResource(R.mipmap.im_chat_to_voice_playing_f3_right);
        } else {
            ivIcon.setImageResource(R.mipmap.im_chat_to_voice_playing_f3_left);
        }

        // A successful download stores the path on the message and persists it. Failure leaves
        // filePath as it was, so an empty path keeps taps ignored.
        QDFileDownLoadCallBack callBack = new QDFileDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(String filePath) {
                message.setFilePath(filePath);
                QDMessageDao.getInstance().updateMessage(message);
            }

            @Override
            public void onDownLoadFailed(String msgId) {
            }

            @Override
            public void onDownLoading(int progress) {
            }
        };

        String path = message.getFilePath();
        final QDFileBody fileResponse = QDGson.getGson()
                .fromJson(message.getFileInfo(), QDFileBody.class);

        // playTime 0 marks a direction-1 voice that has never been played. VoicePlayClickListener
        // sets it on first play and hides this dot.
        if (direction == 1 && fileResponse.getPlayTime() == 0) {
            view.findViewById(R.id.iv_read_point).setVisibility(View.VISIBLE);
        }

        tvTime.setText(AppUtil.secondsFromMillis(fileResponse.getDuration()) + "\"");

        // With no path the audio goes to AppPaths.voiceDir under the file's base name. A path
        // whose file is missing is downloaded again to that same path, and an existing file is not
        // fetched.
        if (TextUtils.isEmpty(path)) {
            downloadFile(message, AppPaths.voiceDir + baseFileName(fileResponse.getName()), callBack);
        } else {
            File file = new File(path);
            if (!file.exists()) {
                downloadFile(message, path, callBack);
            }
        }

        applyTextStyle(context, tvTime);

        // The listener gets the parsed file body so it can record playTime into fileInfo later.
        view.setOnClickListener(new VoicePlayClickListener(message, direction, fileResponse, view, ivIcon, context));
        return view;
    }

    /**
     * Opens the image viewer for a message unless its status is 2. For ctype 4 only this message's
     * own image is shown, and isSecret is set. Otherwise every image message of the conversation,
     * looked up by group id or by account, is listed and the viewer starts at this message.
     * Nothing opens when no message has a URL.
     */
    public static void previewImages(Context context, QDMessage message) {
        if (message.getStatus() == 2) {
            return;
        }

        ArrayList<String> imgList = new ArrayList<>();
        int position = 0;
        boolean hasValue = false;
        if (message.getCtype() == 4) {
            String fileInfo = message.getFileInfo();
            if (!TextUtils.isEmpty(fileInfo)) {
                QDFileBody fileResponse = QDGson.getGson()
                        .fromJson(fileInfo, QDFileBody.class);
                if (!TextUtils.isEmpty(fileResponse.getUrl())) {
                    imgList.add(AppUtil.toAbsoluteUrl(fileResponse.getUrl()));
                    hasValue = true;
                }
            }
        } else {
            String account;
            // The account used is the receiver for direction 0 and the sender for any other
            // direction.
            if (message.getDirection() == 0) {
                account = message.getReceiverAccount();
            } else {
                account = message.getSenderAccount();
            }
            List<QDMessage> messages;
            if (TextUtils.isEmpty(message.getGroupId())) {
                messages = QDMessageDao.getInstance()
                        .getImageMessageByAccount(account);
            } else {
                messages = QDMessageDao.getInstance()
                        .getImageMessageByGroupId(message.getGroupId());
            }

            // Only messages with a non-empty URL enter the list, so position counts listed images.
            // For messages A without a URL, B, then this one, the list is [B, this] and position
            // is 1. If this message has no URL, position stays 0.
            for (int i = 0, length = messages.size(); i < length; i++) {
                String fileInfo = messages.get(i).getFileInfo();
                if (!TextUtils.isEmpty(fileInfo)) {
                    QDFileBody fileResponse = QDGson.getGson()
                            .fromJson(fileInfo, QDFileBody.class);
                    if (!TextUtils.isEmpty(fileResponse.getUrl())) {
                        imgList.add(AppUtil.toAbsoluteUrl(fileResponse.getUrl()));
                        if (messages.get(i).getMsgId().equalsIgnoreCase(message.getMsgId())) {
                            position = imgList.size() - 1;
                        }
                        hasValue = true;
                    }
                }
            }
        }

        if (hasValue) {
            Intent intent = new Intent(context, QDPreviewImgActivity.class);
            intent.putStringArrayListExtra("imgList", imgList);
            intent.putExtra("position", position);
            if (message.getCtype() == 4) {
                intent.putExtra("isSecret", true);
            }
            context.startActivity(intent);
        }
    }

    public static void openImages(Context context, final QDMessage message) {
        previewImages(context, message);
    }

    /**
     * Opens quoted or collected content according to its type field. The switch is case-sensitive,
     * and any type other than text, location, image, video or file does nothing.
     */
    public static void openContentByType(Context context, JsonObject jsonObject) {
        String type = jsonObject.get("type").getAsString();
        switch (type) {
            case "text":
                Intent intent = new Intent(context, QDTextActivity.class);
                intent.putExtra("content", jsonObject.get("text").getAsString());
                context.startActivity(intent);
                break;
            case "location":
                Intent locationIntent = new Intent(context, QDGaodeInfoActivity.class);
                // location content may be a nested object, which is serialised back to a string,
                // or may already be a string; QDGaodeInfoActivity gets a string either way.
                if (jsonObject.get("content").isJsonObject()) {
                    locationIntent.putExtra("info", jsonObject.get("content").getAsJsonObject().toString());
                } else {
                    locationIntent.putExtra("info", jsonObject.get("content").getAsString());
                }
                context.startActivity(locationIntent);
                break;
            case "image":
            case "video":
            case "file":
                QDFileBody fileBody;
                // file may be a nested object or a JSON string holding one; Gson parses either
                // form into QDFileBody.
                if (jsonObject.get("file").isJsonObject()) {
                    fileBody = QDGson.getGson().fromJson(jsonObject.get("file"), QDFileBody.class);
                } else {
                    fileBody = QDGson.getGson().fromJson(jsonObject.get("file").getAsString(),
                            QDFileBody.class);
                }

                // AppUtil.toAbsoluteUrl builds the URL used by all three branches below.
                String url = AppUtil.toAbsoluteUrl(fileBody.getUrl());

                // Files are cached under AppPaths.fileDir by base name. An existing copy opens at
                // once. Otherwise a waiting dialog covers the download, which opens the file on
                // success or shows the message id as a toast on failure.
                if (type.equalsIgnoreCase("file")) {
                    String path = AppPaths.fileDir + baseFileName(fileBody.getName());
                    if (new File(path).exists()) {
                        AppUtil.openFile(context, path);
                    } else {
                        final QDWaitingDialog dialog = new QDWaitingDialog(context);
                        dialog.showDialog();
                        QDClient.getInstance().getFileManager().downloadFile(path,
                                url, new QDFileDownLoadCallBack() {
                                    @Override
                                    public void onDownLoadFailed(String msgId) {
                                        dialog.dismissDialog();
                                        QDUtil.showToast(context, msgId);
                                    }

                                    @Override
                                    public void onDownLoadSuccess(String filePath) {
                                        dialog.dismissDialog();
                                        AppUtil.openFile(context, filePath);
                                    }

                                    @Override
                                    public void onDownLoading(int progress) {
                                    }
                                });
                    }
                } else if (type.equalsIgnoreCase("image")) {
                    // A single-image list is sent with no position extra.
                    ArrayList<String> imgList = new ArrayList<>(1);
                    imgList.add(url);
                    Intent intent1 = new Intent(context, QDPreviewImgActivity.class);
                    intent1.putStringArrayListExtra("imgList", imgList);
                    context.startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(context, QDPlayVideoActivity.class);
                    intent1.putExtra("filePath", url);
                    context.startActivity(intent1);
                }
                break;
        }
    }
    public static void openLink(Context context, String url, int type) {
        openUrl(context, url, type);
    }

    public static void copyText(Context context, String content) {
        copyToClipboard(context, content);
    }

    /**
     * Applies the configured typeface, color and message size.
     */
    public static void applyTextStyle(Context context, TextView textView) {
        applyTextStyleFull(context, textView, true, true);
    }

    /**
     * Always applies the configured size; setColor decides whether the configured color is
     * applied.
     */
    public static void applyTextStyleDefault(Context context, TextView textView, boolean setColor) {
        applyTextStyleFull(context, textView, setColor, true);
    }


    /**
     * Reads QDSDKConfig on each call. The typeface is applied every time: 0 is the default, 1 and
     * 2 are fonts loaded from assets, and any other value leaves the current typeface. The
     * setTypeface flag controls only the configured color from textColors, and setSize controls
     * the configured message size, so a color or size set earlier is replaced when its flag is
     * true.
     */
    public static void applyTextStyleFull(Context context, TextView textView,
                                           boolean setTypeface, boolean setSize) {
        int typefaceType = QDSDKConfig.getInstance().getConfigTypeface();
        if (typefaceType == 0) {
            textView.setTypeface(Typeface.DEFAULT);
        } else if (typefaceType == 1) {
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "work.ttf"));
        } else if (typefaceType == 2) {
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "WenQuanWeiMiHei-1.ttf"));
        }

        if (setTypeface) {
            textView.setTextColor(Color.parseColor(textColors[QDSDKConfig.getInstance().getConfigTextColor()]));
        }

        if (setSize) {
            textView.setTextSize(QDSDKConfig.getInstance().getMsgTextSize());
        }
    }

    /**
     * Returns the last path segment after turning backslashes into slashes, so dir\sub\report.pdf
     * and dir/sub/report.pdf both give report.pdf. A null name returns null.
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name.replace('\\', '/')).getName();
    }

    /**
     * Downloads the message's file to localPath from the web file server base joined with its
     * relative url. With empty fileInfo it returns without calling the callback, so callers get
     * neither success nor failure.
     */
    public static void downloadFile(QDMessage message, String localPath, QDFileDownLoadCallBack callBack) {
        String fileInfo = message.getFileInfo();
        if (TextUtils.isEmpty(fileInfo)) {
            return;
        }

        QDFileBody body = QDGson.getGson().fromJson(fileInfo, QDFileBody.class);
        String url = AppUtil.getWebFileServerUrl() + body.getUrl();
        QDClient.getInstance().getFileManager().downloadFile(localPath, url, callBack);
    }


    /**
     * Builds one form row. A non-empty image wins and returns a RoundedImageView with 5dp corners,
     * ignoring label, title and color. Otherwise it returns a TextView whose text is label, four
     * spaces and title, or just the title when label is empty. For example, label Status and title
     * Done give "Status    Done".
     */
    public static View createLabelView(Context context, QDAppItem.LabelBean labelBean, boolean isHeader) {
        if (!TextUtils.isEmpty(labelBean.getImage())) {
            RoundedImageView imageView = new RoundedImageView(context);
            imageView.setCornerRadius(AppUtil.dpToPx(context, 5));
            AvatarLoader.getInstance().loadImage(context, labelBean.getImage(), imageView);
            return imageView;
        }

        String content;
        String label = labelBean.getLabel();
        String title = labelBean.getTitle();

        if (!TextUtils.isEmpty(label)) {
            content = label + "    " + title;
        } else {
            content = title;
        }

        TextView textView = new TextView(context);
        textView.setPadding(0, AppUtil.dpToPx(context, 5), 0, 0);
        textView.setText(content);

        // An explicit color goes through Color.parseColor, which throws for a string it cannot
        // parse. Without one, headers use colorTextNormal and other rows use colorTextGray.
        if (!TextUtils.isEmpty(labelBean.getColor())) {
            textView.setTextColor(Color.parseColor(labelBean.getColor()));
        } else if (isHeader){
            textView.setTextColor(context.getResources().getColor(R.color.colorTextNormal));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.colorTextGray));
        }

        // Empty or m maps to 14, s to 12 and l to 16; any other size value sets nothing here.
        if (TextUtils.isEmpty(labelBean.getSize()) || labelBean.getSize().equalsIgnoreCase("m")) {
            textView.setTextSize(14);
        } else if (labelBean.getSize().equalsIgnoreCase("s")) {
            textView.setTextSize(12);
        } else if (labelBean.getSize().equalsIgnoreCase("l")) {
            textView.setTextSize(16);
        }

        // setColor false keeps the color picked above. The call still applies the configured
        // typeface and message size, which replaces the size set just before.
        applyTextStyleDefault(context, textView, false);
        return textView;
    }



    /**
     * Copies the text as plain-text clip data and confirms with a fixed toast.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData plainTextClip = ClipData.newPlainText("Label", text);
        clipboardManager.setPrimaryClip(plainTextClip);
        QDUtil.showToast(context, "已复制到剪切板");
    }

    /**
     * A type of 2 opens the URL in a browser; every other value goes through AppUtil.openLink.
     */
    public static void openUrl(Context context, final String url, int type) {
        if (type == 2) {
            AppUtil.openInBrowser(context, url);
        } else {
            AppUtil.openLink(context, url);
        }
    }

    //消息长按弹窗列表
    public static void showMenu(final Context context, final View view, final QDMessage message) {
        showMessageMenu(context, view, message, false);
    }

    /**
     * Builds the long-press menu's labels and icons in display order, then dispatches the tapped
     * label back to QDChatActivity. ctype 4 sets type 1, which leaves delete as the only entry,
     * because copy also requires type 0. With type 0 the list grows according to message type,
     * direction, group role, client flags and the revoke window, and it always ends with
     * multi-select. isShow lets forward and cite use the content handed back by the menu, and copy
     * uses that content whenever it is non-empty.
     */
    public static void showMessageMenu(final Context context, final View view, final QDMessage message, final boolean isShow) {
        int type = 0;
        if (message.getCtype() == 4) {
            type = 1;
        }

        final List<String> labels = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();

        String forward = context.getResources().getString(R.string.str_copy);
        String delete = context.getResources().getString(R.string.str_del);
        String forwardStr = context.getResources().getString(R.string.str_forward);
        String revoke = context.getResources().getString(R.string.str_revoke);
        String collect = context.getResources().getString(R.string.str_collection);
        String drop = context.getResources().getString(R.string.str_drop_msg);
        String cite = context.getResources().getString(R.string.str_cite);
        String multi = context.getResources().getString(R.string.str_multi);
        String saveToCloud = context.getResources().getString(R.string.save_to_cloud);
        String share = context.getResources().getString(R.string.str_share);
        String top = context.getResources().getString(R.string.top_or_untop);
        String emoji = context.getResources().getString(R.string.add_to_emoji);

        // Copy is offered only for text messages with type 0 whose flag is not 4.
        if (message.getType().equalsIgnoreCase("text") && type == 0 && message.getFlag() != 4) {
            labels.add(forward);
            icons.add(R.mipmap.ic_popup_copy);
        }

        // Delete is the only entry added for every message.
        labels.add(delete);
        icons.add(R.mipmap.ic_popup_del);
        if (type == 0) {
            labels.add(forwardStr);
            icons.add(R.mipmap.ic_popup_forward);

            if (message.getDirection() == 0) {
                // Revoke is offered on direction-0 messages inside a window that defaults to 2 *
                // 60 * 1000 = 120000. client_ext in the login config is itself a JSON string and
                // is parsed a second time. A cancel_message_time of 300 makes the window 300 *
                // 1000 = 300000, while 0 or a negative value other than -1 keeps the default. The
                // clock is System.currentTimeMillis() plus the login offset.
                long createTime = message.getCreateTime() / 1000;
                long currentTime = System.currentTimeMillis() + QDLoginInfo.getInstance().getOffsetTime();
                long timeInterval = 2 * 60 * 1000L;
                String config = QDLoginInfo.getInstance().getConfig();
                if (!TextUtils.isEmpty(config)) {
                    JsonObject object = QDGson.getGson().fromJson(config, JsonObject.class);
                    if (object.has("client_ext")) {
                        JsonObject object1 = QDGson.getGson().fromJson(object.get("client_ext").getAsString(), JsonObject.class);
                        if (object1.has("cancel_message_time")) {
                            long cancel = object1.get("cancel_message_time").getAsLong();
                            // -1 means a sent message can always be revoked
                            if (cancel == -1) {
                                timeInterval = -1l;
                            } else if (cancel > 0) {
                                timeInterval = object1.get("cancel_message_time").getAsLong() * 1000;
                            }
                        }
                    }
                }

                if (timeInterval == -1l || currentTime - createTime < timeInterval) {
                    labels.add(revoke);
                    icons.add(R.mipmap.ic_popup_revoke);
                }
            }

            // Messages of type custom cannot be collected; every other type can.
            if (!message.getType().equalsIgnoreCase("custom")) {
                labels.add(collect);
                icons.add(R.mipmap.ic_popup_collection);
            }

            if (!TextUtils.isEmpty(message.getGroupId())) {
                QDGroupMember qdGroupMember = QDGroupMemberDao.getInstance()
                        .getMemberByGroupIdAndAccount(message.getGroupId(),
                                QDLoginInfo.getInstance().getUserId());
                // Drop needs a group member record for the current user, a non-zero role and
                // AppUtil.hasClientFlag(8192).
                if (qdGroupMember != null && qdGroupMember.getRole() != 0 && AppUtil.hasClientFlag(8192)) {
                    labels.add(drop);
                    icons.add(R.mipmap.ic_popup_drop);
                }
            }

            // Cite covers text, image, file, video and location messages.
            if (message.getType().equalsIgnoreCase("text") ||
                    message.getType().equalsIgnoreCase("image") ||
                    message.getType().equalsIgnoreCase("file") ||
                    message.getType().equalsIgnoreCase("video") ||
                    message.getType().equalsIgnoreCase("location")) {
                labels.add(cite);
                icons.add(R.mipmap.ic_popup_cite);
            }


            // Save-to-cloud needs a file or image message and AppUtil.hasClientFlag(2097152).
            if ((message.getType().equalsIgnoreCase("file") || message.getType()
                    .equalsIgnoreCase("image")) && AppUtil.hasClientFlag(2097152)) {
                labels.add(saveToCloud);
                icons.add(R.mipmap.ic_popup_cloud);
            }

            // Share is offered for file messages only while AppUtil.isMsgAceAllowed(128) is false.
            if (message.getType().equalsIgnoreCase("file") && !AppUtil.isMsgAceAllowed(128)) {
                labels.add(share);
                icons.add(R.mipmap.ic_popup_share);
            }

            // Top is offered for image and text messages in a group when the current user's member
            // record has a non-zero role. This repeats the member lookup made for drop.
            if ((message.getType().equalsIgnoreCase("image") || message.getType().equalsIgnoreCase("text"))
                    && !TextUtils.isEmpty(message.getGroupId())) {
                QDGroupMember qdGroupMember = QDGroupMemberDao.getInstance()
                        .getMemberByGroupIdAndAccount(message.getGroupId(),
                                QDLoginInfo.getInstance().getUserId());
                if (qdGroupMember != null && qdGroupMember.getRole() != 0) {
                    labels.add(top);
                    icons.add(R.mipmap.ic_popup_top);
                }
            }

            // Only image messages can be added as emoji.
            if (message.getType().equalsIgnoreCase("image")) {
                labels.add(emoji);
                icons.add(R.mipmap.ic_popup_emoji);
            }

            // Multi-select ends the list for every type 0 message.
            labels.add(multi);
            icons.add(R.mipmap.ic_popup_multi);
        }

        PopupMenu menu = new PopupMenu();
        menu.show(context, view, labels, icons, new PopupMenu.PopupItemListener() {
            @Override
            public void onItemClick(View view, int position, int pos1, String content) {
                // pos1 indexes labels, and the label string picks the action. The comparisons run
                // in order, so if two resource strings were equal the earlier branch would win.
                String label = labels.get(pos1);
                if (label.equalsIgnoreCase(forward)) {
                    if (TextUtils.isEmpty(content)) {
                        copyText(context, message.getText());
                    } else {
                        copyText(context, content);
                    }
                } else if (label.equalsIgnoreCase(delete)) {
                    ((QDChatActivity)context).deleteMessageById(message.getMsgId());
                } else if (label.equalsIgnoreCase(forwardStr)) {
                    // With isShow set and non-empty content that differs from the message text,
                    // the text is swapped in only for the forwardMessage call and restored right
                    // after, so the shared message keeps its original text.
                    if (isShow
                            && !TextUtils.equals(message.getText(), content) && !TextUtils.isEmpty(content)) {
                        String text = message.getText();
                        message.setText(content);
                        ((QDChatActivity)context).forwardMessage(message);
                        message.setText(text);
                    } else {
                        ((QDChatActivity)context).forwardMessage(message);
                    }
                } else if (label.equalsIgnoreCase(revoke)) {
                    ((QDChatActivity)context).revokeMessage(message);
                } else if (label.equalsIgnoreCase(collect)) {
                    // Sends the message to the server collection through collectMessage.
                    collect(context, message);
                } else if (label.equalsIgnoreCase(drop)) {
                    ((QDChatActivity)context).dropGroupMessage(message);
                } else if (label.equalsIgnoreCase(cite)) {
                    // Same temporary text swap as for forward, this time around quoteMessage.
                    if (isShow
                            && !TextUtils.equals(message.getText(), content) && !TextUtils.isEmpty(content)) {
                        String text = message.getText();
                        message.setText(content);
                        ((QDChatActivity)context).quoteMessage(message);
                        message.setText(text);
                    } else {
                        ((QDChatActivity)context).quoteMessage(message);
                    }
                } else if (label.equalsIgnoreCase(multi)) {
                    ((QDChatActivity)context).startMultiSelect(message);
                } else if (label.equalsIgnoreCase(saveToCloud)) {
                    ((QDChatActivity)context).saveToCloud(message);
                } else if (label.equalsIgnoreCase(share)) {
                    ((QDChatActivity)context).openFileMessage(message);
                } else if (label.equalsIgnoreCase(top)) {
                    ((QDChatActivity)context).toggleTopMessage(message);
                } else if (label.equalsIgnoreCase(emoji)) {
                    // The image message is stored through QDEmojiDao, and the activity's emoji
                    // panel is hidden.
                    QDEmojiDao.getInstance().insertEmoji(message);
                    ((QDChatActivity)context).hideEmojiPanel();
                }
            }
        }, new PopupMenu.PopupDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss, a text message opens QDTextActivity with its full text.
                if (message.getType().equalsIgnoreCase("text")) {
                    Intent intent = new Intent(context, QDTextActivity.class);
                    intent.putExtra("content", message.getText());
                    context.startActivity(intent);
                }
            }
        }, false);

        // The popup background uses 16dp padding, an 8dp title height and a dark gray fill.
        int padding = menu.dp2px(16f);
        int mTitleHeight = menu.dp2px(8f);
        menu.applyBackground(menu.createBackground(padding, mTitleHeight, Color.DKGRAY));
    }
}
