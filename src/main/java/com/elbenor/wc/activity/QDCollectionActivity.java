/*
 * Shows the user's saved collections as a list and lets them open, delete or forward entries. In
 * mode 0 it fetches every collection from QDClient, fills the adapter, and posts a task that sorts
 * the items into image, video, file and other lists. The image and video lists get month header
 * entries mixed in. The four top buttons hand those lists to a new screen: images and videos go to
 * QDCollectionPicActivity, while files and others open another instance of this activity with a
 * nonzero mode. A non-empty chatId extra turns the screen into a picker, where a tap returns a
 * QDMessage built from the item instead of opening it. A result code of -2 on request 1000 makes a
 * mode 0 screen reload.
 */
package com.elbenor.wc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDCollectMessage;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.util.QDStringUtil;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDCollectionAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.DateUtil;
import unnamed.ItemClickListener;
import com.google.gson.JsonObject;
import unnamed.PopupMenu;

/**
 * 收藏列表
 */
public class QDCollectionActivity extends QDBaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate on the main thread, so the task posted to it runs later on that same
     * thread, after the current UI runnable finishes.
     */
    private Handler handler;
    /**
     * Full list from the last successful fetch. distributeTask reads it as its source.
     */
    private List<QDCollectMessage> collections;
    /**
     * Images with a header entry before each new month. These four lists are filled only by
     * distributeTask, so they stay empty until the first fetch returns, and they stay empty at all
     * in nonzero mode.
     */
    private List<QDCollectMessage> picMessages;
    private List<QDCollectMessage> videoMessages;
    private List<QDCollectMessage> fileMessages;
    private List<QDCollectMessage> otherMessages;

    private ListView listView;
    private QDCollectionAdapter adapter;
    /**
     * Set when any delete starts, whether or not the request succeeds. In nonzero mode it makes a
     * back press finish with result -2.
     */
    private boolean deleting;

    private ConstraintLayout topLayout;
    /**
     * 0 ：收藏列表，默认类型
     * 1 ：收藏的文件
     * 2 ：其它收藏
     */
    private int mode;

    /**
     * When non-empty, item taps forward the item back to the caller and the popup menu is not set
     * up.
     */
    private String chatId;
    /**
     * Passed on only to the picture and video screen.
     */
    private boolean isGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before the adapter is attached, because it assigns listView. The five
        // lists must exist before loadCollections, because its callback clears them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        initTitleBar();
        initViews();

        titleBackText.setText(R.string.self_collect);

        adapter = new QDCollectionAdapter(context);
        listView.setAdapter(adapter);

        handler = new Handler();
        collections = new ArrayList<>();

        picMessages = new ArrayList<>();
        videoMessages = new ArrayList<>();
        fileMessages = new ArrayList<>();
        otherMessages = new ArrayList<>();

        chatId = getIntent().getStringExtra("chatId");
        String chatName = getIntent().getStringExtra("chatName");
        String chatAvatar = getIntent().getStringExtra("chatAvatar");
        isGroup = getIntent().getBooleanExtra("isGroup",false);

        // 0 is the default when the extra is absent, which gives the full fetched list.
        mode = getIntent().getIntExtra("mode", 0);
        String tip = getIntent().getStringExtra("title");

        if (!TextUtils.isEmpty(tip)) {
            titleBackText.setText(tip);
        }

        // 显示文件、其它
        if (mode != 0) {
            // Nonzero mode shows the list passed in by the parent and never fetches, so the
            // category buttons are hidden.
            topLayout.setVisibility(View.GONE);
            List<QDCollectMessage> list = getIntent().getParcelableArrayListExtra("messageList");
            adapter.setMessages(list);
        } else {
            loadCollections();
        }

        // The delete and forward popup is offered only when the screen is not acting as a picker.
        if (TextUtils.isEmpty(chatId)) {
            showItemMenu(listView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code every onClick launch uses, and -2 is what onBackPressed sets
        // after a delete in a child screen.
        if (requestCode == 1000 && resultCode == -2) {
            loadCollections();
        }
    }

    /**
     * 加载收藏消息
     */
    private void loadCollections() {
        QDClient.getInstance().getCollections(new QDResultCallBack<List<QDCollectMessage>>() {
            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback delivers the error as a string, so it is turned into an int
                        // code before the message lookup.
                        QDUtil.showToast(context, AppUtil.getErrorMessage(context, QDStringUtil.strToInt(error)));
                    }
                });
            }

            @Override
            public void onSuccess(final List<QDCollectMessage> collects) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every list only appends, so all five are cleared first; otherwise each
                        // reload would duplicate entries.
                        collections.clear();
                        picMessages.clear();
                        videoMessages.clear();
                        fileMessages.clear();
                        otherMessages.clear();
                        // An empty result empties the adapter and returns early.
                        if (collects.size() == 0) {
                            adapter.setMessages(collects);
                            return;
                        }

                        collections.addAll(collects);


                        // 分发收藏的消息
                        handler.post(distributeTask);

                        adapter.setMessages(collects);
                    }
                });
            }
        });
    }

    /**
     * 分发收藏消息的任务
     */
    private Runnable distributeTask = new Runnable() {
        @Override
        public void run() {
            // 分发消息，图片、视频、文件、其它
            for (QDCollectMessage message : collections) {
                String type = message.getType();
                if (type.equals("image")) {
                    appendMessage(picMessages, message);
                } else if (type.equals("file")) {
                    fileMessages.add(message);
                } else if (type.equals("video")) {
                    appendMessage(videoMessages, message);
                } else {
                    otherMessages.add(message);
                }
            }
        }
    };

    private void initViews() {
        // The ListView shows this empty view whenever the adapter has no items.
        showEmptyView(R.mipmap.ic_empty_collection, R.string.empty_collection);

        listView = findViewById(R.id.lv_list);
        listView.setEmptyView(emptyStateView);

        topLayout = findViewById(R.id.layout_top);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parentView, View selectedView, int position, long id) {
                // With a chatId, a tap forwards the item to the caller; without one, it opens the
                // item by type.
                if (!TextUtils.isEmpty(chatId)) {
                    QDCollectMessage message = adapter.getItem(position);
                    forwardMessage(message);
                } else {
                    QDCollectMessage message = adapter.getItem(position);
                    openMessage(message);
                }
            }
        });
        findViewById(R.id.tv_pic).setOnClickListener(this);
        findViewById(R.id.tv_video).setOnClickListener(this);
        findViewById(R.id.tv_file).setOnClickListener(this);
        findViewById(R.id.tv_other).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Pictures and videos open QDCollectionPicActivity. Files and others reopen this activity.
        // Each passes mode 1 or 2 plus the matching list. The casts hold because onCreate creates
        // all four lists as ArrayList.
        switch (v.getId()) {
            case R.id.tv_pic:
            case R.id.tv_video:
                intent = new Intent(context, QDCollectionPicActivity.class);
                if (v.getId() == R.id.tv_pic) {
                    intent.putExtra("title", getString(R.string.str_pic));
                    intent.putExtra("mode", 1);
                    intent.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) picMessages);
                } else {
                    intent.putExtra("title", getString(R.string.str_video));
                    intent.putExtra("mode", 2);
                    intent.putParcelableArrayListExtra("messageList", (
                            ArrayList<? extends Parcelable>) videoMessages);
                }
                intent.putExtra("chatId",chatId);
                intent.putExtra("isGroup",isGroup);
                break;
            case R.id.tv_file:
            case R.id.tv_other:
                intent = new Intent(this, QDCollectionActivity.class);
                if (v.getId() == R.id.tv_file) {
                    intent.putExtra("title", getString(R.string.str_file));
                    intent.putExtra("mode", 1);
                    intent.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) fileMessages);
                } else {
                    intent.putExtra("title", getString(R.string.str_other));
                    intent.putExtra("mode", 2);
                    intent.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) otherMessages);
                }
                break;

        }
        // Every launch uses request 1000, so a child that deleted something can trigger a reload
        // through onActivityResult.
        startActivityForResult(intent, 1000);
    }

    /**
     * 追加折叠列表的消息列表
     */
    private void appendMessage(List<QDCollectMessage> list, QDCollectMessage message) {

        // createDate is in seconds; the 1000L keeps the millisecond product in long arithmetic.
        // Because a header is always followed by its message, the last entry compared is always a
        // real message. Two messages from the same month followed by one from the next month give
        // header, message, message, header, message.
        String dateStr = DateUtil.format(message.getCreateDate() * 1000L, "MM月 yyyy年");

        // 月份变化时先插入一条只带日期的分组头
        if (list.size() == 0 || !TextUtils.equals(dateStr,
                DateUtil.format(list.get(list.size() - 1).getCreateDate() * 1000L,
                        "MM月 yyyy年"))) {
            // A header is a blank QDCollectMessage whose data holds only the formatted month
            // string.
            QDCollectMessage message1 = new QDCollectMessage();
            message1.setData(dateStr);
            list.add(message1);
        }
        list.add(message);
    }

    /**
     * 打开消息
     */
    private void openMessage(QDCollectMessage message) {
        // Types not listed here, such as headers or other unknown types, do nothing on tap.
        switch (message.getType()) {
            case "location":
                openLocation(message);
                break;
            case "image":
            case "audio":
            case "text":
                openDetail(message);
                break;
            case "file":
                openFile(message);
                break;
            case "video":
                openVideo(message);
                break;
        }
    }

    /**
     * 打开收藏中的视频
     */
    private void openVideo(QDCollectMessage message) {
        // The stored data is decoded and then parsed. The "file" object's url is relative and is
        // prefixed with the web file server URL.
        String data = QDUtil.decodeString(message.getData());

        JsonObject fileInfo = QDGson.getGson().fromJson(data, JsonObject.class).getAsJsonObject("file");

        Intent intent = new Intent(context, QDPlayVideoActivity.class);
        intent.putExtra("filePath", AppUtil.getWebFileServerUrl() + fileInfo.get("url").getAsString());
        context.startActivity(intent);
    }

    /**
     * 打开文件
     */
    private void openFile(QDCollectMessage message) {
        String data = QDUtil.decodeString(message.getData());
        JsonObject jsonNode = QDGson.getGson().fromJson(data, JsonObject.class);
        JsonObject fileInfo = jsonNode.getAsJsonObject("file");

        // The local path is built from the file name stored in the collection data.
        String path = AppPaths.FILE_PATH + fileInfo.get("name").getAsString();

        // This rejects a name whose canonical path escapes FILE_PATH, for example one with ".."
        // segments. The download-failed toast is shown and nothing is read or written.
        if (!isInsideFolder(AppPaths.FILE_PATH, path)) {
            QDUtil.showToast(context, R.string.file_download_failed);
            return;
        }

        // An existing local copy is opened directly without any network request.
        if (new File(path).exists()) {

            AppUtil.openFile(context, path);

        } else {
            // Documents that pass the free-space check and are no larger than the online office
            // limit open through openWpsDocument with their fileid. Every other case downloads to
            // the checked path.
            if (AppUtil.isDocument(fileInfo.get("name").getAsString()) && AppUtil.hasFreeSpace(1024 * 1024) && fileInfo.get("size").getAsLong() <=
                    AppUtil.getOfficeOnlineMaxSize()) {
                ((QDBaseActivity) context).openWpsDocument(fileInfo.get("fileid").getAsString());
            } else {
                downloadFile(context, AppUtil.getWebFileServerUrl() + fileInfo.get("url").getAsString(), path);
            }
        }
    }


    /**
     * Both paths are canonicalized, and the base gets a trailing separator so that a sibling
     * folder such as "files2" does not count as inside "files". Returns false if canonicalization
     * throws.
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

    /**
     * The "content" field is itself a JSON string, so it is parsed a second time and then passed
     * on re-serialized as "info".
     */
    private void openLocation(QDCollectMessage message) {
        String data = QDUtil.decodeString(message.getData());

        JsonObject jsonNode = QDGson.getGson().fromJson(data, JsonObject.class);
        String content = jsonNode.get("content").getAsString();

        JsonObject locationNode = QDGson.getGson().fromJson(content, JsonObject.class);

        Intent intent = new Intent(context, QDGaodeInfoActivity.class);
        intent.putExtra("info", locationNode.toString());
        context.startActivity(intent);
    }


    /**
     * 查看收藏的详细信息
     */
    private void openDetail(QDCollectMessage message) {
        Intent intent = new Intent(context, QDCollectionDetailActivity.class);
        intent.putExtra("message", message);
        startActivity(intent);
    }


    /**
     * 删除收藏的消息
     */
    public void deleteItem(final int pos) {
        // The flag is set before the request, so a failed delete also causes result -2 on back.
        deleting = true;
        getWaitingDialog().show();
        QDClient.getInstance().deleteCollection(adapter.getItem(pos).getGid(), new QDResultCallBack<Object>() {
            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWaitingDialog().dismiss();
                        // The cast to Object picks a different getErrorMessage overload from the
                        // int one that loadCollections uses.
                        QDUtil.showToast(context, AppUtil.getErrorMessage(context, (Object) error));
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWaitingDialog().dismiss();
                        // The row is removed locally first. In mode 0 a full reload also rebuilds
                        // the category lists. In nonzero mode the parent refreshes through result
                        // -2 when the user presses back.
                        adapter.removeItem(pos);
                        if (mode == 0) {
                            loadCollections();
                        }
                    }
                });
            }
        });
    }


    /**
     * 下载消息附件
     */
    private void downloadFile(final Context context, String url, String localPath) {
        // The waiting dialog stays up until the download fails or succeeds; progress updates are
        // ignored.
        getWaitingDialog().show();
        QDClient.getInstance().getFileManager().downloadFile(localPath, url, new QDFileDownLoadCallBack() {

            @Override
            public void onDownLoading(int progress) {

            }

            @Override
            public void onDownLoadFailed(String message) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, R.string.file_download_failed);
            }

            @Override
            public void onDownLoadSuccess(String filePath) {
                getWaitingDialog().dismiss();
                AppUtil.openFile(context, filePath);
            }
        });
    }


    /**
     * The listener treats id 0 as delete and id 1 as forward, which matches the order the labels
     * and icons are added below.
     */
    private void showItemMenu(View view) {
        List<String> strings = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();

        String delete = context.getResources().getString(R.string.str_del);
        String forward = getResources().getString(R.string.str_forward);

        strings.add(delete);
        icons.add(R.mipmap.ic_popup_del);

        strings.add(forward);
        icons.add(R.mipmap.ic_popup_forward);

        PopupMenu popupMenu = new PopupMenu();
        popupMenu.setup(context, view, strings, icons, new PopupMenu.PopupItemListener() {
            @Override
            public void onItemClick(View view, int pos, int id, String name) {
                switch (id) {
                    case 0:
                        deleteItem(pos);
                        break;
                    case 1:
                        forwardMessage(adapter.getItem(pos));
                        break;
                }
            }
        });
        popupMenu.setPopupBackground(popupMenu.createBackground(popupMenu.dpToPx(16.0F),
                popupMenu.dpToPx(8.0F), Color.DKGRAY));
    }


    /**
     * 转发消息3
     */
    public void forwardMessage(QDCollectMessage collect) {

        // Builds a new QDMessage from the collected item's type and its decoded JSON data.
        QDMessage message = new QDMessage();
        message.setType(collect.getType());

        JsonObject root = QDGson.getGson().fromJson(QDUtil.decodeString(collect.getData()), JsonObject.class);

        // Missing text, extdata or content becomes "". The file node is set only when present.
        String text = root.get("text").isJsonNull() ? "" : root.get("text").getAsString();
        message.setText(text);
        message.setExtData(root.get("extdata").isJsonNull() ? "" : root.get("extdata").getAsString());
        message.setContent(root.get("content").isJsonNull() ? "" : root.get("content").getAsString());
        if (root.has("file") && root.get("file").isJsonObject()) {
            message.setFileInfo(root.get("file").getAsJsonObject().toString());
        }

        // Index use by type: image 0, audio 1, file 2, video 3, location 4.
        String[] subject = getResources().getStringArray(R.array.chat_msg_subject);


        switch (collect.getType()) {
            case "image":
                message.setSubject(subject[0]);
                break;
            case "audio":
                message.setSubject(subject[1]);
                break;
            case "video":
                message.setSubject(subject[3]);
                break;
            case "location":
                message.setSubject(subject[4]);
                break;
            case "file":
                message.setSubject(subject[2]);
                break;
            case "text": {
                // A text item uses its first 80 characters as the subject, so a 200-character text
                // gives an 80-character subject. Other types leave the subject unset.
                String body = root.get("text").getAsString();
                if (body.length() > 80) {
                    message.setSubject(body.substring(0, 80));
                } else {
                    message.setSubject(body);
                }
            }
        }
        // If not picking, the contact selector opens in select mode 1003 with the message. If
        // picking, the message goes back as RESULT_OK and the screen closes.
        if (TextUtils.isEmpty(chatId)) {
            Intent intent = new Intent(context, QDSelectContactActivity.class);
            intent.putExtra("selectMode", 1003);
            intent.putExtra("message", message);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("message", message);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mode == 0) {
            super.onBackPressed();
        } else {
            // A nonzero-mode screen that attempted a delete finishes with -2 so the mode 0 parent
            // reloads. Otherwise back behaves normally.
            if (deleting) {
                setResult(-2);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }
}
