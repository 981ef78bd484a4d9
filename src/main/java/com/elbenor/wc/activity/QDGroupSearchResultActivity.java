/*
 * Lists search results for one chat in the mode given by the intent. Mode 0 shows group messages
 * mentioning the user, mode 1 shows images in a four-column grid under date headers, and mode 2
 * shows file messages. For groups, member icons are loaded into memberIcons for the message
 * adapter. One shared clickListener acts by mode: it previews an image at its index, opens or
 * downloads a file, or opens the group chat at the message time. File paths built from message
 * data are checked to stay inside the app's file directory before use.
 */
package com.elbenor.wc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.widget.GridDividerItemDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.DateUtil;
import unnamed.MessageResultAdapter;
import unnamed.SearchResultAdapter;

public class QDGroupSearchResultActivity extends QDBaseActivity {

    public RecyclerView recyclerView;
    public int mode;
    public String chatId;
    /**
     * Filled only in mode 1 and kept parallel to imagePaths, so index i in both lists refers to
     * the same image message.
     */
    public List<String> msgIds;
    public List<String> imagePaths;
    /**
     * Maps member account to icon; members with an empty icon are skipped, so the map may lack
     * some accounts.
     */
    public Map<String, String> memberIcons = new HashMap<>();
    public boolean isGroup;

    public ResultClickListener clickListener = new ResultClickListener() {

        @Override
        public void onItemClick(int position, QDMessage message) {
            if (mode == 1) {
                Intent intent = new Intent(context,
                        QDPreviewImgActivity.class);
                intent.putStringArrayListExtra("imgList", (ArrayList<String>) imagePaths);
                // The preview position is the message's index among images, so clicking the third
                // image in msgIds passes 2.
                intent.putExtra("position", msgIds.indexOf(message.getMsgId()));
                context.startActivity(intent);
            } else if (mode == 2) {
                String fileInfo = message.getFileInfo();
                // Messages without file info are ignored on click.
                if (!TextUtils.isEmpty(fileInfo)) {
                    QDFileBody fileBody = QDGson.getGson().fromJson(
                            fileInfo, QDFileBody.class);
                    String filePath = AppPaths.fileDir
                            + fileBody.getName();
                    // The file name comes from message data, so a name such as "../x" would
                    // resolve outside the file directory; such paths are refused with the
                    // download-failed toast.
                    if (!isInsideDir(AppPaths.fileDir, filePath)) {
                        QDUtil.showToast(context, R.string.file_download_failed);
                        return;
                    }
                    // An existing local copy is opened directly; otherwise the file is downloaded
                    // to the same path and opened when that finishes.
                    if (new File(filePath).exists()) {
                        AppUtil.openFile(context, filePath);
                    } else {
                        downloadFile4(context, AppUtil.getWebFileServerUrl()
                                + fileBody.getUrl(), filePath);
                    }
                }
            } else {
                // Any mode other than 1 and 2 lands here and opens the group named by chatId, so
                // this branch expects a group to exist in the local database.
                QDGroupDao groupDao = QDGroupDao
                        .getInstance();
                QDGroup group = groupDao
                        .getGroupById(chatId);
                Intent intent = new Intent(context,
                        QDGroupChatActivity.class);
                intent.putExtra("chatId", group.getId());
                intent.putExtra("chatName", group.getName());
                intent.putExtra("chatAvatar", group.getIcon());
                intent.putExtra("messageTime",
                        message.getCreateTime());

                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search_result);
        initTitleBar();
        recyclerView = findViewById(R.id.recycler_view);

        mode = getIntent().getIntExtra("mode", 0);
        chatId = getIntent().getStringExtra("chatId");
        isGroup = getIntent().getBooleanExtra("isGroup", false);

        // Only groups have a member list; for a one-to-one chat the icon map stays empty.
        if (isGroup) {
            List<QDGroupMember> memberList = QDGroupMemberDao.getInstance().getMembersByGroupId(chatId);
            for (QDGroupMember member : memberList) {
                String icon = member.getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    memberIcons.put(member.getAccount(), icon);
                }
            }
        }

        // Mode 1 builds its own grid layout and adapter in loadImages; the other modes share a
        // linear list with MessageResultAdapter.
        if (mode == 1) {
            titleBackText.setText(R.string.str_pic);
            loadImages();
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            MessageResultAdapter adapter = new MessageResultAdapter(context,
                    memberIcons, clickListener);
            recyclerView.setAdapter(adapter);
            if (mode == 0) {
                titleBackText.setText(R.string.search_self);
                List<QDMessage> list = QDMessageDao
                        .getInstance().getAtSelfMessageByGroupId(chatId);
                adapter.setMessages(list);
            } else if (mode == 2) {
                titleBackText.setText(R.string.str_file);
                List<QDMessage> list = isGroup ? QDMessageDao
                        .getInstance().getFileMessageByGroupId(chatId)
                        : QDMessageDao.getInstance()
                        .getFileMessageByAccountDesc(chatId);
                adapter.setMessages(list);
            }
        }
    }

    public interface ResultClickListener {
        void onItemClick(int position, QDMessage message);
    }

    public final void loadImages() {
        msgIds = new ArrayList<>();
        imagePaths = new ArrayList<>();
        // Four spans per row, which must match the 4 returned for header rows in getSpanSize.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        List<QDMessage> imageList = isGroup ? QDMessageDao
                .getInstance().getImageMessageByGroupIdDesc(chatId)
                : QDMessageDao.getInstance()
                .getImageMessageByAccountDesc(chatId);

        QDMessage message;
        String label = "";
        List<QDMessage> items = new ArrayList<>();
        for (int i = 0, size = imageList.size(); i < size; i++) {
            message = imageList.get(i);
            msgIds.add(message.getMsgId());
            QDFileBody fileBody = QDGson.getGson().fromJson(
                    message.getFileInfo(), QDFileBody.class);
            imagePaths.add(AppUtil.toAbsoluteUrl(fileBody.getUrl()));

            // The scaled time feeds both daysSince, which compares it against currentTimeMillis,
            // and formatTime, so both treat it in the same unit.
            long time = message.getCreateTime() / 1000;
            String timeLabel;
            // Images up to 7 whole days old share one label; older ones are grouped by a
            // year-and-month pattern.
            if (daysSince(time) <= 7) {
                timeLabel = getResources().getString(R.string.within_7_day);
            } else {
                timeLabel = DateUtil.formatTime(time, "yyyy\u5e74MM\u6708");
            }
            // a message without id acts as a date header
            if (!TextUtils.equals(label, timeLabel)) {
                QDMessage labelMessage = new QDMessage();
                labelMessage.setSubject(timeLabel);
                items.add(labelMessage);
                label = timeLabel;
            }
            items.add(message);
        }

        layoutManager
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        // Header rows have no message id and span all 4 columns, so each starts a
                        // new row; image rows take one cell each.
                        return TextUtils.isEmpty(
                                items.get(position).getMsgId()) ? 4 : 1;
                    }
                });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView
                .addItemDecoration(new GridDividerItemDecoration(context));
        SearchResultAdapter adapter = new SearchResultAdapter(
                context, clickListener);
        recyclerView.setAdapter(adapter);
        adapter.setMessages(items);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; appending the separator
     * stops a sibling such as "/files2" matching base "/files"; any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator)
                    ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns whole days elapsed, using integer division, so 36 hours gives 1.
     */
    public final int daysSince(long time) {
        return Integer.parseInt(String.valueOf((System.currentTimeMillis() - time)
                / (24 * 3600 * 1000)));
    }

    /**
     * Shows the waiting dialog while the file manager downloads to filePath, then opens the
     * reported path on success or shows the failure toast; progress updates are ignored.
     */
    public final void downloadFile4(final Context context, String url,
                               final String filePath) {
        getWaitingDialog().showLoading();
        QDClient.getInstance().getFileManager()
                .downloadFile(filePath, url, new QDFileDownLoadCallBack() {

                    @Override
                    public void onDownLoading(int percent) {

                    }

                    @Override
                    public void onDownLoadSuccess(String path) {
                        getWaitingDialog().hideLoading();
                        AppUtil.openFile(context, path);
                    }

                    @Override
                    public void onDownLoadFailed(String error) {
                        getWaitingDialog().hideLoading();
                        QDUtil.showToast(context, R.string.file_download_failed);
                    }
                });
    }
}
