/*
 * Shows a grid of saved collection items, grouped under month headers, in either image mode (1) or
 * video mode (2), and lets the user select items to delete or forward. onCreate reads the item
 * list from the intent, and setupList builds the grid and, in image mode, the parallel id and path
 * lists used for previewing. A long press switches into edit mode, which shows the bottom bar.
 * Taps then toggle selection by gid. Back leaves edit mode first. Deletion calls the server,
 * filters the kept items, rebuilds the month headers with appendWithDateHeader and hands the new
 * list to the adapter.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDCollectMessage;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.view.QDWarnDialog;
import com.elbenor.wc.widget.GridDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtil;
import unnamed.CollectionAdapter;
import unnamed.DateUtil;
import com.google.gson.JsonObject;
import unnamed.SingleClickListener;

public class QDCollectionPicActivity extends QDBaseActivity {
    public RecyclerView recyclerView;
    public ConstraintLayout bottomLayout;

    public CollectionAdapter adapter;

    /**
     * 1 opens taps in the image previewer and 2 plays them as video; onCreate defaults to 1 when
     * no extra is given.
     */
    public int mode;
    public List<QDCollectMessage> messages;
    /**
     * Only built in mode 1, and kept index-aligned with filePaths, so the same index finds an
     * item's id and its preview path.
     */
    public List<String> msgIds;//显示时的图片的id
    public List<String> filePaths;//显示时的图片的路径
    public boolean editMode;
    /**
     * Set after a successful delete so leaving the screen reports result code -2 instead of a
     * normal back.
     */
    public boolean deleted;

    /**
     * Runs the server delete only after the user confirms the warning dialog.
     */
    public QDWarnDialog.OnConfirmListener confirmListener = new QDWarnDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            deleteSelected();
        }
    };

    public ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public void onItemClick(int position, QDCollectMessage item) {
            if (editMode) {
                // Selection is keyed by gid, so a tap on a selected item removes it and a tap on
                // any other item adds it.
                if (adapter.getSelectedIds().contains(item.getGid())) {
                    adapter.removeSelectedId(item.getGid());
                } else {
                    adapter.addSelectedId(item.getGid());
                }
                adapter.notifyDataSetChanged();
            } else if (mode == 1) {
                Intent intent = new Intent(context, QDPreviewImgActivity.class);
                intent.putStringArrayListExtra("imgList", (ArrayList<String>) filePaths);
                // The preview opens at the item's place among real items only, because headers
                // were never added to msgIds.
                intent.putExtra("position", msgIds.indexOf(item.getMsgId()));
                context.startActivity(intent);
            } else if (mode == 2) {
                // The stored data is decoded and parsed as JSON; the video URL is the web file
                // server prefix joined to file.url.
                String msg = QDUtil.decodeString(item.getData());
                JsonObject extInfo = QDGson.getGson().fromJson(msg, JsonObject.class).getAsJsonObject("file");
                Intent intent = new Intent(context, QDPlayVideoActivity.class);
                intent.putExtra("filePath", AppUtil.getWebFileServerUrl() + extInfo.get("url").getAsString());
                context.startActivity(intent);
            }
        }

        @Override
        public void onItemLongClick(int position, QDCollectMessage item) {
            // Long presses in edit mode are ignored; the first one selects the pressed item and
            // shows the bottom bar.
            if (!editMode) {
                editMode = true;
                adapter.addSelectedId(item.getGid());
                bottomLayout.setVisibility(View.VISIBLE);

                adapter.setEditMode(editMode);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back has three steps in turn: leave edit mode and clear the selection, then report a
        // deletion and finish, and otherwise go back normally.
        if (editMode) {
            editMode = false;
            adapter.clearSelected();
            adapter.setEditMode(editMode);

            bottomLayout.setVisibility(View.GONE);
        } else if (deleted) {
            setResult(-2);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_search_result);

        initTitleBar();

        showEmptyView(R.mipmap.ic_empty_collection, R.string.empty_collection);

        titleBackText.setText(R.string.self_collect);
        recyclerView = findViewById(R.id.recycler_view);
        bottomLayout = findViewById(R.id.layout_bottom);

        // The incoming list may hold header entries, which are entries with an empty msgId;
        // setupList and the span lookup both rely on that rule.
        mode = getIntent().getIntExtra("mode", 1);
        String chatId = getIntent().getStringExtra("chatId");
        boolean isGroup = getIntent().getBooleanExtra("isGroup", false);
        messages = getIntent().getParcelableArrayListExtra("messageList");
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleBackText.setText(title);
        }

        setupList();

        getWarnDialog().setMessage(R.string.is_del);
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setOnConfirmListener(confirmListener);

        findViewById(R.id.iv_forward).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Sharing must run before onBackPressed, because leaving edit mode clears the
                // selected ids that startShare reads.
                startShare();
                onBackPressed();
            }
        });
        findViewById(R.id.iv_del).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getWarnDialog().showDialog();
            }
        });
    }

    /**
     * The selected gids are sent as one string with a trailing separator, so gids a and b become
     * "a;b;".
     */
    public final void deleteSelected() {
        List<String> ids = adapter.getSelectedIds();
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append(id).append(";");
        }
        getWaitingDialog().showDialog();
        QDClient.getInstance().deleteCollection(sb.toString(), new QDResultCallBack() {
            @Override
            public void onSuccess(Object msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views and the adapter are touched only inside runOnUiThread, so the
                        // thread that delivers the callback does not matter.
                        deleted = true;
                        getWaitingDialog().hideDialog();
                        List<QDCollectMessage> ms = new ArrayList<>();
                        for (QDCollectMessage collectMessage : messages) {
                            // Kept items are real items that were not deleted. Old headers match
                            // neither branch and are dropped, then rebuilt below. Deleted images
                            // also lose their msgIds and filePaths entries at the same index, so
                            // both lists stay aligned.
                            if (!TextUtils.isEmpty(collectMessage.getMsgId()) && !ids.contains(collectMessage.getGid())) {
                                ms.add(collectMessage);
                            } else if (mode == 1 && !TextUtils.isEmpty(collectMessage.getMsgId())) {
                                int index = msgIds.indexOf(collectMessage.getMsgId());
                                if (index >= 0) {
                                    msgIds.remove(index);
                                    filePaths.remove(index);
                                }
                            }
                        }
                        //日期分割线
                        List<QDCollectMessage> messageList = new ArrayList<QDCollectMessage>();
                        for (QDCollectMessage message : ms) {
                            appendWithDateHeader(messageList, message);
                        }
                        // messages is swapped before setData because getSpanSize indexes into
                        // messages and must see the same list as the adapter.
                        messages = messageList;
                        adapter.setData(messageList);
                        // The screen is still in edit mode at this point, so this call only leaves
                        // edit mode and clears the selection; it does not finish.
                        onBackPressed();
                        if (adapter.getItemCount() == 0) {
                            emptyStateView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWaitingDialog().hideDialog();
                        QDUtil.showToast(context, AppUtil.getErrorMessage(context, (Object) error));
                    }
                });
            }
        });
    }

    /**
     * Collects, in list order, every item whose gid is in the selected set and opens the contact
     * picker with selectMode 1001.
     */
    public final void startShare() {
        ArrayList<QDMessage> shareList = new ArrayList<>();
        // Walking messages keeps the share list in display order, not in the order the items were
        // selected.
        for (QDCollectMessage item : messages) {
            if (adapter.getSelectedIds().contains(item.getGid())) {
                shareList.add(toQDMessage(item));
            }
        }
        Intent intent = new Intent(context, QDSelectContactActivity.class);
        intent.putExtra("selectMode", 1001);
        intent.putParcelableArrayListExtra("messageList", shareList);
        startActivity(intent);
    }

    public final void setupList() {
        if (mode == 1) {
            msgIds = new ArrayList<>();
            filePaths = new ArrayList<>();
            // Items with an empty msgId are headers and are skipped. An item whose file has no url
            // gets an empty path, so it keeps its index.
            for (int i = 0; i < messages.size(); i++) {
                QDCollectMessage collectMessage = messages.get(i);
                if (!TextUtils.isEmpty(collectMessage.getMsgId())) {
                    String msg = QDUtil.decodeString(collectMessage.getData());
                    JsonObject data = QDGson.getGson().fromJson(msg, JsonObject.class);
                    String filePath = data.getAsJsonObject("file").has("url") ? AppUtil.getWebFileServerUrl() + data.getAsJsonObject("file").get("url").getAsString() : "";
                    msgIds.add(collectMessage.getMsgId());
                    filePaths.add(filePath);
                }
            }
        }
        // The grid has four columns: a header spans all four so it fills a row, and each real item
        // takes one cell.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (TextUtils.isEmpty(messages.get(position).getMsgId())) {//当msgId为空时，这是一个日期分割线
                    return 4;//占用4个位置
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridDividerItemDecoration(context));
        adapter = new CollectionAdapter(context, itemListener);
        recyclerView.setAdapter(adapter);

        adapter.setData(messages);
        // The empty view is only ever shown here, never hidden, so it covers just the case of no
        // items.
        if (adapter.getItemCount() == 0) {
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a month header before the message when the list is empty or the previous entry falls in
     * a different month. Because each call ends by adding the message, the last entry is always a
     * real item with a createDate.
     */
    public final void appendWithDateHeader(List<QDCollectMessage> list, QDCollectMessage message) {
        // createDate is in seconds and is scaled to milliseconds, so 60 becomes 60000. Only the
        // month and year are formatted, so two items in the same month share one header.
        String dateStr = DateUtil.format(message.getCreateDate() * 1000L, "MM月 yyyy年");
        if (list.size() == 0 || !TextUtils.equals(dateStr, DateUtil.format(list.get(list.size() - 1).getCreateDate() * 1000L, "MM月 yyyy年"))) {
            // The header carries only the formatted month text as its data.
            QDCollectMessage dateText = new QDCollectMessage();
            dateText.setData(dateStr);
            list.add(dateText);
        }
        list.add(message);
    }

    public final QDMessage toQDMessage(QDCollectMessage collectMessage) {
        QDMessage message = new QDMessage();
        message.setType(collectMessage.getType());
        JsonObject msg = QDGson.getGson().fromJson(QDUtil.decodeString(collectMessage.getData()), JsonObject.class);
        // A JSON null for text, extdata or content becomes an empty string. The "file" member must
        // be a JSON object, or getAsJsonObject fails.
        message.setText(msg.get("text").isJsonNull() ? "" : msg.get("text").getAsString());
        message.setExtData(msg.get("extdata").isJsonNull() ? "" : msg.get("extdata").getAsString());
        message.setContent(msg.get("content").isJsonNull() ? "" : msg.get("content").getAsString());
        message.setFileInfo(msg.get("file").getAsJsonObject().toString());
        // The subject labels are chosen by fixed positions in this string array, one per message
        // type.
        String[] subject = getResources().getStringArray(R.array.chat_msg_subject);
        switch (collectMessage.getType()) {
            case "text":
                String content = msg.get("text").getAsString();
                // The subject of a text message is cut to its first 80 characters, so a
                // 100-character text keeps characters 0 to 79.
                if (content.length() > 80) {
                    message.setSubject(content.substring(0, 80));
                } else {
                    message.setSubject(content);
                }
                break;
            case "location":
                message.setSubject(subject[4]);
                break;
            case "image":
                message.setSubject(subject[0]);
                break;
            case "video":
                message.setSubject(subject[3]);
                break;
            case "audio":
                message.setSubject(subject[1]);
                break;
            case "file":
                message.setSubject(subject[2]);
                // Any other type leaves the subject unset.
                break;
        }
        return message;
    }

    /**
     * Called by the adapter with the tapped item. Headers reach it only if the adapter forwards
     * them.
     */
    public interface ItemActionListener {
        void onItemClick(int position, QDCollectMessage item);

        void onItemLongClick(int position, QDCollectMessage item);
    }
}
