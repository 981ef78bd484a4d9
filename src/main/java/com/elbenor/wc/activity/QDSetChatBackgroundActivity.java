/*
 * Changes one conversation's chat background through two paths that both end in setBackground. The
 * album row launches an image picker; the picked image is resolved to a file path and uploaded,
 * and the returned URL is stored. The default row stores an empty string directly. setBackground
 * sends the conversation settings map and closes the screen on success.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDConversation;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDFileModel;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.SingleClickListener;
import unnamed.UriPathResolver;

/**
 * The background of chat "chatId" ("isGroup" for a group): a picked image is uploaded and set on
 * the conversation, or the background is cleared. The chat reads it when it opens.
 */
public class QDSetChatBackgroundActivity extends QDBaseActivity {

    /**
     * Matched in onActivityResult to tell this image pick apart from other results.
     */
    private static final int REQUEST_PICK_IMAGE = 103;

    public String chatId;
    public boolean isGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_chat_background);
        initTitleBar();
        titleNameText.setText(R.string.set_chat_background);
        chatId = getIntent().getStringExtra("chatId");
        isGroup = getIntent().getBooleanExtra("isGroup", false);

        findViewById(R.id.tv_album).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        findViewById(R.id.tv_default).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The default option skips the upload and sends an empty URL as the background.
                setBackground("");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, a cancelled pick or a missing intent are ignored without a
        // message.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The content Uri is turned into a file path because the upload takes a File. A path that
        // cannot be resolved, or whose file no longer exists, stops here with a toast.
        String path = UriPathResolver.getPath(context, data.getData());
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            QDUtil.showToast(context, R.string.file_not_exist);
            return;
        }
        getWaitingDialog().showDialog();
        // The upload sends an empty map of extra fields.
        QDClient.getInstance().getFileManager().uploadFile(new File(path), new HashMap<String, String>(), new QDFileCallBack<QDFileModel>() {
            @Override
            public void onUploadSuccess(QDFileModel result) {
                // The upload's dialog is not dismissed here on success; setBackground shows it
                // again, and its own callbacks dismiss it.
                setBackground(result.getUrl());
            }

            @Override
            public void onUploadFailed(String errMsg) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, errMsg);
            }

            @Override
            public void onUploading(String id, int progress) {
            }
        });
    }

    /**
     * Used by both paths. On success it closes the screen without a result; on error it stays open
     * so the user can try again.
     */
    public final void setBackground(String url) {
        Map<String, Object> params = new HashMap<>();
        // conversation type 1 is a group, 0 a person
        params.put("conversion_type", isGroup ? 1 : 0);
        params.put("conversion_id", chatId);
        params.put("background", url);
        getWaitingDialog().showDialog();
        QDClient.getInstance().getSelfManager().setConversation(params, new QDResultCallBack<QDConversation>() {
            @Override
            public void onSuccess(QDConversation conversation) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.background_set_success);
                finish();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, error);
            }
        });
    }
}
