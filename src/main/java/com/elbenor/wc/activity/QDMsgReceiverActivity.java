/*
 * Lists the receivers of a group message, lets the user tick some or all of them, and sends the
 * ticked ones a custom read-reminder message. Members come from the static receivers list, which
 * must be filled before onCreate runs, and the original message comes from the "message" intent
 * extra. selectedAccounts is shared with the adapter: the select-all toggle fills or clears it,
 * the adapter reports count changes through itemSelectListener, and sendReadReminder reads the
 * final selection back from the adapter.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDReadStatusAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.EmojiHelper;
import com.google.gson.JsonObject;

/**
 * 消息接收人列表页
 */
public class QDMsgReceiverActivity extends QDBaseActivity implements View.OnClickListener {
    public ListView listView;
    public TextView selectAllView;
    public TextView sendView;
    public QDReadStatusAdapter receiverAdapter;
    public List<String> selectedAccounts;
    /**
     * Accounts of all receivers in receivers order, copied once in onCreate for the select-all
     * action.
     */
    public List<String> allAccounts;
    public QDMessage message;

    public QDReadStatusAdapter.OnSelectChangeListener itemSelectListener = new QDReadStatusAdapter.OnSelectChangeListener() {
        @Override
        public void onSelectChange(int count) {
            updateSelectAllText(count);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_receiver);
        initTitleBar();
        titleNameText.setText("消息接收人列表");
        selectedAccounts = new ArrayList<>();
        allAccounts = new ArrayList<>();
        listView = findViewById(R.id.lv_list);
        selectAllView = findViewById(R.id.tv_all);
        sendView = findViewById(R.id.tv_send);
        message = getIntent().getParcelableExtra("message");
        receiverAdapter = new QDReadStatusAdapter(context, selectedAccounts, true);
        receiverAdapter.setOnSelectChangeListener(itemSelectListener);
        listView.setAdapter(receiverAdapter);
        receiverAdapter.setMembers(receivers);
        for (QDGroupMember receiver : receivers) {
            allAccounts.add(receiver.getAccount());
        }
        selectAllView.setOnClickListener(this);
        sendView.setOnClickListener(this);
    }

    /**
     * The label switches to cancel-all only when every receiver is selected; for example, 5
     * receivers with 4 ticked still shows select all.
     */
    public final void updateSelectAllText(int count) {
        if(count == receivers.size()){
            selectAllView.setText("取消全选");
        }else{
            selectAllView.setText("全选");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_send:
                // The toast and finish run right after this call, which returns without sending
                // anything when nothing is selected.
                sendReadReminder();
                QDUtil.showToast(context, R.string.send_success);
                finish();
                break;
            case R.id.tv_all:
                // The current label decides which branch runs, so it must stay in step with
                // updateSelectAllText, which refreshes it from the new selection size after either
                // branch.
                if(selectAllView.getText().toString().equalsIgnoreCase("全选")){
                    selectedAccounts.clear();
                    selectedAccounts.addAll(allAccounts);
                    receiverAdapter.setSelectedAccounts(selectedAccounts);
                }else{
                    selectedAccounts.clear();
                    receiverAdapter.setSelectedAccounts(selectedAccounts);
                }
                updateSelectAllText(selectedAccounts.size());
                break;
        }
    }

    public final void sendReadReminder(){
        List<String> accountList = receiverAdapter.getSelectedAccounts();
        if(accountList == null || accountList.size() == 0) return;
        List<Map<String, String>> list = new ArrayList<>();
        // Entries follow receivers order, not selection order: with receivers a, b, c and
        // selection c, a, the list holds a then c, each as an id and name map.
        for (QDGroupMember receiver : receivers) {
            if(accountList.contains(receiver.getAccount())){
                Map<String, String> map = new HashMap<>();
                map.put("id", receiver.getAccount());
                map.put("name", receiver.getName());
                list.add(map);
            }
        }
        
        JsonObject sendMsgNode = new JsonObject();
        // "to" holds the list serialized as a JSON string, not as a nested array.
        sendMsgNode.addProperty("to", QDGson.getGson().toJson(list));
        sendMsgNode.addProperty("type", "custom");
        sendMsgNode.addProperty("subject", "[消息阅读提醒]");
        sendMsgNode.addProperty("format", "");
        sendMsgNode.addProperty("text", message.getText());
        sendMsgNode.addProperty("avatar", QDLoginInfo.getInstance().getUserIcon());
        // The group is looked up from the message's group id, and its id and name go into the
        // reminder data.
        QDGroup group = QDGroupDao.getInstance().getGroupById(message.getGroupId());
        JsonObject extdataNode = new JsonObject();
        extdataNode.addProperty("type", "grouppoptip");
        extdataNode.addProperty("style", "");
        JsonObject extdataDataNode = new JsonObject();
        extdataDataNode.addProperty("groupid", group.getId());
        extdataDataNode.addProperty("groupname", group.getName());
        extdataDataNode.addProperty("msgid", message.getMsgId());
        // Content is the message subject, except for text messages, which use the text with its
        // emoji replaced.
        String content = message.getSubject();
        if (message.getType().equalsIgnoreCase("text")) {
            content = EmojiHelper.getInstance().replaceEmoji(message.getText());
        }
        extdataDataNode.addProperty("content", content);
        extdataDataNode.addProperty("date", Long.valueOf(message.getCreateTime()));
        extdataNode.add("data", extdataDataNode);
        // extdata is also stored as a string: the nested object is serialized and then passed
        // through QDUtil.encoderString.
        sendMsgNode.addProperty("extdata", QDUtil.encoderString(extdataNode.toString()));
        sendMsgNode.add("file", new JsonObject());
        
        QDClient.getInstance().sendMuserMsg(sendMsgNode.toString());
    }

    /**
     * Static, so it is shared by every instance and read directly by onCreate, updateSelectAllText
     * and sendReadReminder.
     */
    public static List<QDGroupMember> receivers;
}
