/*
 * Sends the same text and up to three file attachments to each chosen contact, one message at a
 * time, then closes the screen. Contacts come from a picker started for result and files from a
 * file screen, and refreshSendButton checks both lists to decide whether sending is allowed.
 * Sending is a chain driven by callbacks. Each dispatched message's result runs a runnable on the
 * UI thread, which calls sendTextMessages or sendFileMessage again. The shared counters
 * recipientIndex and fileIndex carry the position between steps. Text goes to every contact first,
 * then each file in turn; a file is uploaded for its first recipient and the stored fileBody is
 * reused for later recipients unless an upload fails.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDStringUtil;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDContact;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppUtil;
import unnamed.FormRowHolder;
import com.google.gson.JsonObject;
import unnamed.SingleClickListener;

/**
 * 功能描述 发送群发消息Activity  目前逻辑是遍历联系人逐条发送消息。
 */

public class QDMassMessageSendActivity extends QDBaseActivity implements TextWatcher {
    public EditText contentEdit;
    public View receiverView;
    public View attachView;
    public LinearLayout attachContainer;  //附件容器
    public Button sendButton;
    public TextView receiverCountView;
    public TextView attachCountView;
    public List<String> attachPaths; //发送文件的集合
    public List<String> selectedIds; //选择用户id的集合
    public List<QDContact> selectedContacts; //选择用户的集合
    /**
     * -1 means no limit; it is replaced from the login config in onCreate and passed to the
     * contact picker only when it has been set.
     */
    public int personLimit = -1;  //批量发送的人数上限
    /**
     * Position in attachPaths of the file currently being sent; sendFileMessage advances it once
     * every contact has received that file.
     */
    public int fileIndex;  //发送文件的索引
    /**
     * Index into selectedContacts of the next recipient. It is incremented before each dispatch
     * and reset to 0 when moving from text to files or from one file to the next.
     */
    public int recipientIndex;   //遍历发送消息的索引
    /**
     * Result of the latest successful upload, kept so later recipients of the same file get its
     * info without another upload.
     */
    public QDFileBody fileBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass_message_send);  // 群发消息 布局
        initTitleBar();
        bindViews();
        QDLoginInfo loginInfo = QDLoginInfo.getInstance();
        String configs = loginInfo.getConfig();
        //判断 配置信息 是否存在
        if (!TextUtils.isEmpty(configs)) {
            //解析 配置信息的数据类
            JsonObject config = QDGson.getGson().fromJson(configs, JsonObject.class);
            // The imace value is itself a JSON string, so it is parsed a second time; the limit
            // inside is read as a string and converted with -1 as the default.
            if (config.has("imace")){
                //解析 imace 配置的数据
                JsonObject imace = QDGson.getGson().fromJson(config.get("imace").getAsString(), JsonObject.class);
                                          //批量 人员 限制
                if (imace.has("batch_person_limit")) {
                    personLimit = QDStringUtil.strToInt(imace.get("batch_person_limit").getAsString(), -1);
                }
            }
        }
        titleBackText.setText(R.string.str_mass);   //标题栏名字(群发消息)
        attachPaths = new ArrayList<>();    //文件集合
        selectedIds = new ArrayList<>();   //用户id集合
        selectedContacts = new ArrayList<>();    //用户的集合
        // This runs after the three lists are created because refreshSendButton reads them; the
        // button starts disabled since no contact is selected yet.
        refreshSendButton();
        contentEdit.addTextChangedListener(this);

        sendButton.setOnClickListener(new SingleClickListener() {  //按钮 点击事件
            @Override
            public void onSingleClick(View v) {  //点击回调
                send();          //发送消息
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {   //结果码==OK
            if (data == null) return;

            // Result from QDFilesActivity. The path is appended to attachPaths before
            // addAttachView appends its row, so list positions match container child positions.
            if (requestCode == 104) {   //文件请求码 ==104
                String path = data.getStringExtra("filePath");   //文件路径
                attachPaths.add(path);    //添加文件
                File file = new File(path);
                addAttachView(file.getName(), file.length(), path); // 添加附件View
            } else if (requestCode == 100) {   //添加联系人  请求码==100
                // The picker returns the whole selection, so the old lists are replaced rather
                // than merged. Sending counts against selectedIds but reads selectedContacts by
                // the same index, so both must be in matching order.
                selectedIds.clear();
                selectedContacts.clear();
                selectedIds.addAll(data.getStringArrayListExtra("selectedIdList"));
                selectedContacts.addAll(data.getParcelableArrayListExtra("selectedUserList"));
                receiverCountView.setText(getString(R.string.had_selected_user, String.valueOf(selectedIds.size())));
            }
             //刷新发送按钮
            refreshSendButton();
        }
    }


    public final void bindViews() {
        contentEdit = findViewById(R.id.et_content);
        receiverView = findViewById(R.id.view_receiver);
        attachView = findViewById(R.id.view_attach);
        attachContainer = findViewById(R.id.ll_container);
        sendButton = findViewById(R.id.btn_send);
        initReceiverView();
        initAttachView();  //添加附件布局
    }

    /**
     * Starts a run and writes the first progress text itself, because the senders update the
     * dialog only for later steps (recipientIndex not 0). With empty text the button can only be
     * enabled when attachments exist, so attachPaths.get(0) has an element.
     */
    public final void send() {   //发送信息的方法
        // 判断文本是否为空
        if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
            // 文本不为空 提示正在发送文本消息 1/size
            getWaitingDialog().setMessage(getString(R.string.sending_text_message, "1", String.valueOf(selectedIds.size())));
            sendTextMessages();
        } else {
            //文本为空，文件不为空  则发送文件
            getWaitingDialog().setMessage(getString(R.string.sending_file_message, "1", "1", String.valueOf(selectedIds.size())));
            sendFileMessage(attachPaths.get(0));
        }
         // 显示dialog
        getWaitingDialog().show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        refreshSendButton();
    }

    /**
     * Enabled only with at least one recipient and either non-empty text or an attachment.
     * Example: empty text, one file and two contacts gives an enabled button; text with no
     * contacts gives a disabled one.
     */
    public final void refreshSendButton() {
        // 文本为空且没有附件  不符合发送消息的要求
        // 或者选择的联系人为空，
        if ((TextUtils.isEmpty(contentEdit.getText().toString()) && attachPaths.size() <= 0)
                //选择用户
                || selectedIds.size() <= 0) {
            sendButton.setEnabled(false);  //设置按钮不可用
            sendButton.setBackgroundResource(R.drawable.bg_blue_meeting_room_create_unfocus_btn);
        } else {   //符合发送消息的时候
            sendButton.setEnabled(true);
            sendButton.setBackgroundResource(R.drawable.bg_blue_meeting_room_create_btn);
        }
    }

    /**
     * Sets up the receiver row; its hint view doubles as the selected-count label that
     * onActivityResult updates.
     */
    public final void initReceiverView() {
        FormRowHolder holder = new FormRowHolder(receiverView); //加载 接收人View
        holder.textView.setText(R.string.str_receiver); //设置 标题 str_receiver(接收人)
        holder.textView.setTypeface(Typeface.DEFAULT_BOLD);
        holder.hintView.setText(R.string.hint_receiver);
        holder.arrowView.setVisibility(View.VISIBLE);
        receiverCountView = holder.hintView;
        receiverView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, QDSelectContactActivity.class);   //选择联系人
                if (personLimit != -1) {
                    intent.putExtra("limit", personLimit);
                }
                intent.putExtra("selectMode", 1001);   // selectMode
                // The current selection is handed to the picker. The casts hold because both
                // fields are created as ArrayList in onCreate.
                intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIds);    //selectedIdList
                intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) selectedContacts);
                startActivityForResult(intent, 100);   //集合中 添加选择的联系人
            }
        });
    }

    public final void initAttachView() {
        FormRowHolder holder = new FormRowHolder(attachView);   //初始化附件视图
        holder.textView.setText(getString(R.string.task_attach_count, "0"));
        holder.iconView.setImageResource(R.mipmap.ic_task_attach_add);
        attachCountView = holder.textView;
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The container holds one row per attachment, so once it has three rows a fourth
                // file cannot be picked.
                if (attachContainer.getChildCount() >= 3) return;  //附件不能超过3个

                startActivityForResult(new Intent(context, QDFilesActivity.class), 104);
            }
        });
    }

    /**
     * Uploads the message's file. On success the returned body is stored in fileBody, and the
     * message is marked status 1, given the file info and saved. It is then dispatched as a file
     * message whose result continues the chain. On failure the message is saved with status 2 and
     * nothing is dispatched for it.
     */
    public void uploadFile(final QDMessage msg) {
        //  上传文件
        File uploadFile = new File(msg.getFilePath());
        Map<String, String> fileInfo = new HashMap<>();
        fileInfo.put("name", uploadFile.getName());
        fileInfo.put("type", "file");

        QDFileCallBack<QDFileBody> callBack = new QDFileCallBack<QDFileBody>() {
            @Override  //上传成功
            public void onUploadSuccess(QDFileBody upload) {
                fileBody = upload;
                msg.setFileStatus(1);
                fileBody.setOrgId(QDUtil.getOwnOrgId());  //获取机构id
                msg.setFileInfo(fileBody.toString());
                QDMessageDao.getInstance().updateMessage(msg);
                dispatchMessage(msg, true);
            }

            @Override    //上传失败
            public void onUploadFailed(String error) {
                msg.setFileStatus(2);
                QDMessageDao.getInstance().updateMessage(msg);
                // A failed upload still moves on to the next contact, which uploads the file again.
                sendFileMessage(attachPaths.get(fileIndex));
            }

            @Override  //正在上传
            public void onUploading(String id, int progress) {

            }
        };
        QDClient.getInstance().getFileManager().uploadMsgFile(msg.getMsgId(), uploadFile, fileInfo, callBack);
    }

    /**
     * Sends the text to one contact per call; send makes the first call and the result runnables
     * make the rest. Once every contact is handled, it resets recipientIndex and either starts the
     * file phase at fileIndex or closes the screen when there are no attachments. Example: with 2
     * contacts and no files, the calls at index 0 and 1 send, and the third call dismisses the
     * dialog and finishes.
     */
    public final void sendTextMessages() {
        if (recipientIndex >= selectedIds.size()) {  //  如果文本消息的索引 大于等于选择用户的数量
            recipientIndex = 0;
            if (attachPaths.size() > 0) {   //如果文件集合的size 大于0
                //正在发送文件 1/1/size
                getWaitingDialog().setMessage(getString(R.string.sending_file_message, "1", "1",
                        String.valueOf(selectedIds.size())));
                sendFileMessage(attachPaths.get(fileIndex));  // 发送文件
            } else {
                getWaitingDialog().dismiss();  //关闭dialog
                finish();
            }
            return;
        }
        //文本消息的索引 不等于0
        if (recipientIndex != 0) {
            //正在发送文本消息 文本消息的索引+1/size
            getWaitingDialog().setMessage(getString(R.string.sending_text_message,
                    String.valueOf(recipientIndex + 1), String.valueOf(selectedIds.size())));
        }
        //获取联系人 通讯的人员
        QDContact selected = selectedContacts.get(recipientIndex);
        // id 名字 等创建一个文本消息
        QDMessage msg = QDClient.getInstance().createTextMessage(selected.getId(), selected.getName(),
                contentEdit.getText().toString());
        // Incremented before dispatch so the callback's next call targets the following contact.
        recipientIndex++;
        // Stores the contact's icon on its session only when the contact has one.
        if (!TextUtils.isEmpty(selected.getIcon())) {
            QDSessionDao.getInstance().updateSessionIcon(selected.getId(), selected.getIcon());
        }
        dispatchMessage(msg, false);
    }

    /**
     * Sends the current file to one contact per call. A non-empty path triggers a fresh upload,
     * which happens for a file's first recipient or the call after a failed upload. The empty path
     * passed by the result runnables reuses fileBody. Example with 2 contacts and 2 files: upload
     * for contact 0, reuse for contact 1, then fileIndex becomes 1. The second file is then
     * uploaded for contact 0 and reused for contact 1, and the next call closes the dialog.
     */
    public final void sendFileMessage(String filePath) {
        if (recipientIndex >= selectedIds.size()) {  // 当前文件已发给所有联系人  文件索引+1
            fileIndex++;
            //文件索引 少于文件集合的size
            if (fileIndex < attachPaths.size()) {  //  发送下一个文件 一次发送一个
                // Restarting at the first contact with the real path makes the next file upload
                // again instead of reusing the previous body.
                recipientIndex = 0;
                //正在发送文件索引+1/1/size
                getWaitingDialog().setMessage(getString(R.string.sending_file_message,
                        String.valueOf(fileIndex + 1), "1", String.valueOf(selectedIds.size())));
                sendFileMessage(attachPaths.get(fileIndex));
            } else {   //所有消息发送完毕  关闭dialog
                getWaitingDialog().dismiss();
                finish();
            }
            return;
        }
          //  如果索引值不为0
        if (recipientIndex != 0) {
            //正在发送文件 文件索引+1/联系人索引+1/size
            getWaitingDialog().setMessage(getString(R.string.sending_file_message, String.valueOf(fileIndex + 1), String.valueOf(recipientIndex + 1), String.valueOf(selectedIds.size())));
        }
        QDContact selected = selectedContacts.get(recipientIndex); //获取通訊的人員
        // The argument after "file" is the third entry of the chat_msg_subject string array.
        QDMessage msg = QDClient.getInstance().createFileMessage(selected.getId(),
                selected.getName(), "file", getResources().getStringArray(R.array.chat_msg_subject)[2], filePath);  //创建文件消息
        recipientIndex++;  //发送消息的索引+1
        if (!TextUtils.isEmpty(filePath)) {  //判断文件路径 不为空
            uploadFile(msg); //上传文件
        } else {
            // 路径为空时使用已上传的文件信息
            msg.setFileStatus(1);
            // Reuses the body from the latest successful upload; only the org id and this
            // message's file info are set here.
            fileBody.setOrgId(QDUtil.getOwnOrgId());
            msg.setFileInfo(fileBody.toString());
            QDMessageDao.getInstance().updateMessage(msg); // 更新发送消息
            dispatchMessage(msg, true);
        }
    }

    /**
     * Every message result comes back through SendResultCallback, whose flag decides whether the
     * chain continues with text or with files.
     */
    public final void dispatchMessage(QDMessage msg, boolean isFileMsg) {
    //发布消息
        QDClient.getInstance().sendMessage(msg, new SendResultCallback(QDMassMessageSendActivity.this, msg, isFileMsg));
    }

    /**
     * Adds one attachment row. The delete handler looks up the row's position at click time, so
     * removing earlier rows keeps later rows pointing at the right entry in attachPaths.
     */
    public final void addAttachView(String name, long size, final String filePath) {  //添加文件view
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_comment_img, null);
        itemView.setLayoutParams(llp);
        TextView nameView = itemView.findViewById(R.id.tv_name);
        TextView sizeView = itemView.findViewById(R.id.tv_size);
        nameView.setText(name);
        sizeView.setText(AppUtil.formatFileSize(size));
        itemView.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = attachContainer.indexOfChild(itemView);
                attachContainer.removeViewAt(position);   //删除文件
                attachPaths.remove(position);
                attachCountView.setText(getString(R.string.task_attach_count, String.valueOf(attachContainer
                        .getChildCount())));
                if (attachContainer.getChildCount() == 0) attachContainer.setVisibility(View.GONE);
                refreshSendButton();   //删除后  要 刷新发送消息的按钮
            }
        });
        attachContainer.addView(itemView);  //向容器中添加view
        attachCountView.setText(getString(R.string.task_attach_count, String.valueOf(attachContainer.getChildCount()))); //文件数量
        attachContainer.setVisibility(View.VISIBLE);  //显示附件容器
        refreshSendButton();
        itemView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AppUtil.openFile(context, filePath);  //根据文件路径来打开文件
            }
        });
    }

}
