/*
 * Composes a comment with text, emoji, @mentions and image attachments, then uploads the images
 * one at a time and posts the comment. sendComment checks the text, clears the upload state and
 * starts a chain: each upload success stores the file's metadata in attachments and posts message
 * 1 to uiHandler, which starts the next upload or, after the last one, calls submitComment.
 * Mentions live as QDAtClickSpan spans inside the input text. They are added from the member
 * picker result (request 120), removed as a whole on deletion, and gathered again at submit time.
 * Images from the camera (102) or album (103) are compressed, appended to imagePaths and shown as
 * removable rows in imageContainer.
 */
package com.elbenor.wc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDComment;
import com.longchat.base.model.QDFileModel;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDAtClickSpan;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.CameraHelper;
import unnamed.ChooserDialog;
import com.google.gson.JsonArray;
import unnamed.EmojiHelper;
import unnamed.EmojiPanel;
import unnamed.FileDownloadCallback;
import com.google.gson.JsonObject;

/**
 * 发布留言
 */
public class QDCommentSendActivity extends QDBaseActivity implements EmojiPanel.OnEmojiListener, View.OnClickListener, TextWatcher {
    /**
     * Read from the "mode" extra (default 1) and sent unchanged as "m_type".
     */
    public int mode; //类型
    /**
     * Sent unchanged as "m_id".
     */
    public String modeId; //相关模块对应的ID
    /**
     * Parsed from the "info" extra; the member picker returns an index into this same array.
     */
    public JsonArray mentionList; //可@人员列表

    public TextView countText; //图片数量文本
    public EditText inputEdit; //输入框
    public LinearLayout imageContainer; //图片列表容器
    public LinearLayout faceContainer; //表情容器

    /**
     * Count of uploads started in the current send, so it is also the index of the next path to
     * upload.
     */
    public int uploadIndex = 0;
    /**
     * One map per successful upload (id, name, url, size), serialized to JSON as "attachs".
     */
    public List<Map<String, String>> attachments; //附件列表

    public String cameraLabel; //拍照
    public String albumLabel; //从相册选择
    public ChooserDialog photoPicker; //照片选择
    /**
     * Paths in the order they were added; the delete button removes entries by value.
     */
    public List<String> imagePaths; //已选图片列表
    /**
     * Format string that takes the current image count.
     */
    public String imgCountFormat; //图片数量格式

    public EmojiPanel emojiPanel; //表情面板

    /**
     * Brings each upload result back to this handler, which drives the sequential upload chain.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Worked case with two images: sendComment uploads index 0 and sets uploadIndex to
                // 1; on success 1 != 2, so path 1 is uploaded and uploadIndex becomes 2; on the
                // next success 2 == 2 and the comment is submitted.
                if (uploadIndex == imagePaths.size()) {
                    submitComment();
                } else {
                    String path = imagePaths.get(uploadIndex);
                    uploadIndex++;
                    uploadFile(path);
                }
            } else {
                // Any other value means an upload failed: the chain stops without submitting, and
                // attachments stays as it is until the next sendComment clears it.
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, R.string.warn_file_upload_failed);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_send);
        initTitleBar();
        initViews();

        titleBackText.setText(R.string.str_comment);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_send);

        // The labels must be loaded before initPhotoPicker, because their current values are
        // handed to the builder there.
        cameraLabel = context.getResources().getString(R.string.str_camera);
        albumLabel = context.getResources().getString(R.string.str_album);
        imagePaths = new ArrayList<>();
        attachments = new ArrayList<>();
        initPhotoPicker();

        imgCountFormat = getResources().getString(R.string.comment_img_count);
        String json = getIntent().getStringExtra("info");
        mode = getIntent().getIntExtra("mode", 1);
        modeId = getIntent().getStringExtra("modeId");
        mentionList = QDGson.getGson().fromJson(json, JsonArray.class);

        findViewById(R.id.iv_emjoy).setOnClickListener(this);
        findViewById(R.id.root_view).setOnClickListener(this);
        findViewById(R.id.iv_pic).setOnClickListener(this);
        findViewById(R.id.iv_at).setOnClickListener(this);
        inputEdit.setOnClickListener(this);
        inputEdit.addTextChangedListener(this);
        titleRightText.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 102:
                    //拍照
                    String path = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? CameraHelper.getPhotoPath(context) : CameraHelper.getPhotoPath();
                    compressImage(path);
                    break;
                case 103:
                    //从相册选取的照片
                    for (Photo photo : CameraHelper.selectedPhotos) {
                        compressImage(photo.getPath());
                    }
                    break;
                case 120:
                    if (data != null) {
                        int index = data.getIntExtra("index", -1);
                        if (index != -1) {
                            // index is a position in mentionList, which stays aligned because the
                            // member screen got the same "info" JSON.
                            JsonObject node = mentionList.get(index).getAsJsonObject();
                            String id = node.get("id").getAsString();
                            String name = node.get("name").getAsString();
                            // The span covers all of "@name", and EXCLUSIVE_EXCLUSIVE keeps text
                            // typed at either edge outside it; submitComment reads the id and name
                            // back from the span, not from the text.
                            SpannableString span = new SpannableString("@" + name);
                            QDAtClickSpan atSpan = new QDAtClickSpan(getResources().getColor(R.color.colorTitleEnd), id, name);
                            span.setSpan(atSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            inputEdit.append(span);
                            // The trailing space keeps the next typed text apart from the mention.
                            inputEdit.append(" ");
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                hideKeyboard();
                faceContainer.setVisibility(View.GONE);
                sendComment();
                break;
            case R.id.root_view:
                hideKeyboard();
                faceContainer.setVisibility(View.GONE);
                break;
            case R.id.iv_emjoy:
                hideKeyboard();
                if (faceContainer.getVisibility() == View.VISIBLE) {
                    faceContainer.setVisibility(View.GONE);
                } else {
                    faceContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_pic:
                hideKeyboard();
                faceContainer.setVisibility(View.GONE);
                photoPicker.show();
                break;
            case R.id.iv_at:
                hideKeyboard();
                faceContainer.setVisibility(View.GONE);
                Intent intent = new Intent(context, QDCommentMembersActivity.class);
                // The raw "info" JSON is passed on so the index returned under request 120 matches
                // mentionList.
                String json = getIntent().getStringExtra("info");
                intent.putExtra("info", json);
                startActivityForResult(intent, 120);
                break;
            case R.id.et_input:
                faceContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onEmojiSelected(int iconType, int index, boolean isDelAction) {
        if (iconType == 0) {
            if (isDelAction) {
                // Deletion goes through a simulated DEL key, so it removes text like a keyboard
                // backspace and triggers onTextChanged.
                deleteChar();
            } else {
                insertText(EmojiHelper.getInstance().getEmoji(index));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // before is 0 for a pure insertion, where no mention can have been cut.
        if (before == 0) {
            return;
        }
        // Deleting the end of an @ mention removes the whole mention
        Editable text = inputEdit.getText();
        // Worked case: "@Ann hi" has a span over 0..4. Deleting the "n" at 3 gives start 3 and a
        // span end of 3, so "@An" is removed too. Deleting the space at 4 gives start 4 and span
        // end 4, so the mention is also removed.
        Object[] spans = text.getSpans(0, inputEdit.length(), QDAtClickSpan.class);
        for (Object atSpan : spans) {
            int end = inputEdit.getText().getSpanEnd(atSpan);
            if (end == start) {
                int spanStart = inputEdit.getText().getSpanStart(atSpan);
                inputEdit.getText().delete(spanStart, end);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public final void sendComment() {
        // Only the text is checked, so images without text are refused.
        if (TextUtils.isEmpty(inputEdit.getText().toString())) {
            QDUtil.showToast(context, R.string.warn_content_empty);
            return;
        }
        // The index and attachments are reset so a retry after a failed upload starts from the
        // first image without duplicate entries.
        uploadIndex = 0;
        attachments.clear();
        // The dialog stays up across the whole chain; it is dismissed only by an upload failure or
        // by the create call's success or error.
        getWaitingDialog().show();
        if (imagePaths.size() != 0) {
            String path = imagePaths.get(uploadIndex);
            uploadIndex++;
            uploadFile(path);
        } else {
            submitComment();
        }
    }

    public void deleteChar() {
        inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public final void initPhotoPicker() {
        ChooserDialog.ShareDialogBuilder builder = new ChooserDialog.ShareDialogBuilder();
        builder.setContext(context);
        builder.setLabels(cameraLabel, albumLabel);
        builder.setShowCamera(true);
        builder.setOnPhotoPickListener(new ChooserDialog.OnPhotoPickListener() {
            @Override
            public void onPhotoPick(String label, int index) {
                // At most three images are allowed; the check is made before a source is opened,
                // against images already compressed and added.
                if (imagePaths.size() >= 3) {
                    String info = context.getResources().getString(R.string.over_photo_limit1);
                    QDUtil.showToast(context, String.format(info, String.valueOf(3)));
                    return;
                }
                if (index == 0) {
                    //拍照
                    CameraHelper.openCamera(context);
                } else {
                    //从相册中选取
                    Intent intent = new Intent(context, QDPhotosActivity.class);
                    // Asks the album for only the remaining slots, e.g. one image already chosen
                    // allows 2 more.
                    intent.putExtra("limit", 3 - imagePaths.size());
                    intent.putExtra("isOnlyImg", true);
                    startActivityForResult(intent, 103);
                }
            }
        });
        photoPicker = builder.build();
    }

    public final void initFacePanel() {
        // Every emoji selection or delete is routed back to onEmojiSelected.
        emojiPanel = new EmojiPanel(this, 0, EmojiHelper.getInstance().getEmojiList(), null);
        emojiPanel.setOnEmojiListener(this);
        faceContainer.addView(emojiPanel.getView());
    }

    public final void initViews() {
        faceContainer = findViewById(R.id.ll_face);
        inputEdit = findViewById(R.id.et_input);
        imageContainer = findViewById(R.id.ll_container);
        countText = findViewById(R.id.tv_count);
        // LinkMovementMethod lets clickable spans in the edit box respond to taps.
        inputEdit.setMovementMethod(LinkMovementMethod.getInstance());
        // faceContainer must be assigned before this call, since the emoji panel's view is added
        // to it.
        initFacePanel();
    }

    public final void submitComment() {
        Map<String, Object> params = new HashMap<>();
        params.put("m_type", mode);
        params.put("m_id", modeId);
        // intro is the plain text, including the visible "@name" characters.
        params.put("intro", inputEdit.getText().toString());
        params.put("create_uid", QDLoginInfo.getInstance().getUserId());
        params.put("create_uname", QDLoginInfo.getInstance().getUserName());
        List<Map<String, Object>> ats = new ArrayList<>();
        Editable text = inputEdit.getText();
        Object[] spans = text.getSpans(0, inputEdit.length(), QDAtClickSpan.class);
        // Mentions are read from the spans still in the text, so deleted mentions drop out; the
        // same person mentioned twice yields two entries.
        for (Object atSpan : spans) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", ((QDAtClickSpan) atSpan).getUserId());
            map.put("name", ((QDAtClickSpan) atSpan).getUserName());
            ats.add(map);
        }
        // Both "ats" and "attachs" are sent as JSON strings, not as nested objects.
        params.put("ats", QDGson.getGson().toJson(ats));
        params.put("attachs", QDGson.getGson().toJson(attachments));

        QDClient.getInstance().getWorkManager().createComment(params, new QDResultCallBack<QDComment>() {
            @Override
            public void onSuccess(QDComment response) {
                getWaitingDialog().dismiss();
                Intent data = new Intent();
                // The created comment goes back to the caller under "comment" together with
                // RESULT_OK.
                data.putExtra("comment", response);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(String msg) {
                getWaitingDialog().dismiss();
                // On error the screen stays open with its text and images, so sending again
                // restarts the uploads.
                QDUtil.showToast(context, msg);
            }
        });
    }

    public final void compressImage(final String path) {
        // Compressed copies go into AppPaths.compressDir.
        CameraHelper.compress(context, path, AppPaths.compressDir, new FileDownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File response) {
                imagePaths.add(response.getPath());
                addImageView(response.getPath());
            }

            @Override
            public void onError(Throwable t) {
                // If compression fails the original file is attached instead, so the image is
                // never dropped.
                imagePaths.add(path);
                addImageView(path);
            }
        });
    }

    /**
     * Builds one row per image with its file name and size; the delete button removes it, and
     * tapping the row previews all images.
     */
    public final void addImageView(final String path) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final View itemView = LayoutInflater.from(context).inflate(R.layout.view_comment_img, null);
        params.setMargins(AppUtil.dpToPx(context, 10), AppUtil.dpToPx(context, 10), AppUtil.dpToPx(context, 10), 0);
        itemView.setLayoutParams(params);
        TextView nameText = itemView.findViewById(R.id.tv_name);
        TextView sizeText = itemView.findViewById(R.id.tv_size);
        File file = new File(path);
        nameText.setText(file.getName());
        sizeText.setText(AppUtil.formatFileSize(file.length()));
        itemView.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position is looked up at click time, because earlier rows may already
                // have been removed.
                int index = imageContainer.indexOfChild(itemView);
                imageContainer.removeViewAt(index);
                imagePaths.remove(path);
                countText.setText(String.format(imgCountFormat, imagePaths.size()));
                // The list hides once it is empty, and addImageView shows it again.
                if (imagePaths.size() == 0) {
                    imageContainer.setVisibility(View.GONE);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDPreviewImgActivity.class);
                // The cast holds because imagePaths is created as an ArrayList in onCreate.
                intent.putStringArrayListExtra("imgList", (ArrayList<String>) imagePaths);
                intent.putExtra("position", imagePaths.indexOf(path));
                startActivity(intent);
            }
        });
        imageContainer.addView(itemView);
        countText.setText(String.format(imgCountFormat, imagePaths.size()));
        imageContainer.setVisibility(View.VISIBLE);
    }

    public final void uploadFile(String path) {
        File file = new File(path);
        Map<String, String> params = new HashMap<>();
        // Each file is uploaded with type "app" and its own file name.
        params.put("type", "app");
        params.put("name", file.getName());

        QDClient.getInstance().getFileManager().uploadFile(file, params, new QDFileCallBack<QDFileModel>() {

            @Override
            public void onUploading(String gid, int progress) {

            }

            @Override
            public void onUploadSuccess(QDFileModel response) {
                Map<String, String> params = new HashMap<>();
                params.put("id", response.getGid());
                params.put("name", response.getName());
                params.put("url", response.getUrl());
                // size is stored as a string because attachment maps hold only strings.
                params.put("size", String.valueOf(response.getSize()));
                attachments.add(params);
                // Message 1 tells uiHandler the upload succeeded, and the next step runs inside
                // uiHandler.
                uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onUploadFailed(String errorMsg) {
                uiHandler.sendEmptyMessage(0);
            }
        });
    }

    public void insertText(CharSequence text) {
        // Worked case: text "ab" with 1..2 selected becomes "a" plus the emoji, and the cursor
        // lands after it.
        int start = inputEdit.getSelectionStart();
        int end = inputEdit.getSelectionEnd();
        if (start != end) {
            inputEdit.getText().delete(start, end);
        }
        // Without a cursor the selection start is negative, so the text goes in at the beginning.
        if (start < 0) {
            start = 0;
        }
        inputEdit.getText().insert(start, text);

        inputEdit.setSelection(start + text.length());
    }
}
