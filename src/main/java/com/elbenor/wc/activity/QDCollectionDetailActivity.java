/*
 * Shows one collected message in detail, passed as the "message" parcelable extra. The title
 * status line shows the sender and the creation date. The stored data is decoded and parsed as
 * JSON, and the type, matched ignoring case, decides which section becomes visible. Text is shown
 * with emoji rendering. An image loads from the file server and opens a preview on tap. Audio
 * shows its duration and plays a local copy on tap. Any other type makes none of the three
 * sections visible.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.longchat.base.bean.QDCollectMessage;
import com.longchat.base.http.QDGson;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.utils.QDRecorderUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.DateUtil;
import unnamed.EmojiHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.JsonObject;
import unnamed.SingleClickListener;

public class QDCollectionDetailActivity extends QDBaseActivity {

    private TextView contentView;
    private ImageView imageView;
    private TextView timeView;
    private ImageView voiceView;
    private Group voiceGroup;
    private QDCollectMessage collectMessage;

    /**
     * Canonicalizes both paths and appends a trailing separator to the base, so a sibling folder
     * whose name starts the same does not match. Returns false if canonicalization throws.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_detail);

        initTitleBar();
        contentView = findViewById(R.id.tv_content);
        imageView = findViewById(R.id.iv_img);

        timeView = findViewById(R.id.tv_time);

        voiceView = findViewById(R.id.iv_voice);
        voiceGroup = findViewById(R.id.group);

        titleNameText.setText(R.string.acc_detail);
        titleStatusText.setVisibility(View.VISIBLE);

        collectMessage = getIntent().getParcelableExtra("message");
        // createDate is in seconds and is scaled to milliseconds for formatting.
        titleStatusText.setText(getString(R.string.collection_from, collectMessage.getSenderName(),
                DateUtil.format(collectMessage.getCreateDate() * 1000L, "yyyy/MM/dd")));

        String content = QDUtil.decodeString(collectMessage.getData());

        JsonObject root = QDGson.getGson().fromJson(content, JsonObject.class);

        if (collectMessage.getType().equalsIgnoreCase("text")) {
            contentView.setVisibility(View.VISIBLE);
            String text = root.get("text").getAsString();
            CharSequence msg = EmojiHelper.getInstance().toEmojiText((CharSequence) text);
            contentView.setText(msg);
        } else if (collectMessage.getType().equalsIgnoreCase("image")) {
            imageView.setVisibility(View.VISIBLE);
            JsonObject file_node = root.getAsJsonObject("file");
            final String file_url = AppUtil.getWebFileServerUrl() + file_node.get("url").getAsString();
            // The image is loaded through toAbsoluteUrl with a line-color placeholder while it
            // loads. The preview tap passes the plain file_url instead.
            RequestBuilder request = Glide.with(context).asBitmap();
            request.load(AppUtil.toAbsoluteUrl(file_url));
            ((RequestBuilder) request.placeholder(R.color.colorLine)).into(imageView);

            imageView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    ArrayList<String> stringList = new ArrayList<>(1);
                    Intent intent = new Intent(context, QDPreviewImgActivity.class);
                    stringList.add(file_url);
                    intent.putStringArrayListExtra("imgList", stringList);
                    startActivity(intent);
                }
            });
        } else if (collectMessage.getType().equalsIgnoreCase("audio")) {
            voiceGroup.setVisibility(View.VISIBLE);

            final JsonObject fileInfo = root.getAsJsonObject("file");

            // Duration comes from the "file" object and is shown before anything plays.
            timeView.setText(AppUtil.formatDuration(fileInfo.get("duration").getAsLong()));

            findViewById(R.id.iv_back).setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    String imgName = fileInfo.get("name").getAsString();
                    // Path built from the stored file name under the audio folder.
                    String path = AppPaths.AUDIO_PATH + imgName;

                    File file = new File(path);
                    // Playback happens only for a local file inside AUDIO_PATH. Otherwise the tap
                    // does nothing and no download is started.
                    if (isInsideFolder(AppPaths.AUDIO_PATH, path) && file.exists()) {
                        // Disabled so a second tap cannot start overlapping playback; onComplete
                        // enables it again.
                        findViewById(R.id.iv_back).setEnabled(false);
                        voiceView.setImageResource(R.drawable.im_chat_record_play_anim_left);
                        final AnimationDrawable animationDrawable = (AnimationDrawable) voiceView.getDrawable();
                        animationDrawable.start();

                        QDRecorderUtil.play(context, file.getPath(), new QDRecorderUtil.OnPlayCompleteListener() {
                            @Override
                            public void onComplete() {
                                findViewById(R.id.iv_back).setEnabled(true);
                                animationDrawable.stop();
                                // Stops the animation and puts back the static voice icon once
                                // playback finishes.
                                voiceView.setImageResource(R.mipmap.im_chat_to_voice_playing_f3_left);
                            }
                        });
                    }
                }
            });
        }
    }
}
