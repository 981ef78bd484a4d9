/*
 * Runs a search over one kind of item and turns each hit into a QDSearchEntity row. The row's type
 * (2 group, 3 user, 4 group message, 5 person message) later decides what a tap does. onCreate
 * reads the intent into fields that drive both search and pick. Most modes fill the adapter at
 * once from local DAOs, but mode 6 waits for a server call. onPicked either opens a screen or
 * hands the row to pick, which returns the selection or sends the caller's content to the tapped
 * user.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDSearchAllAdapter;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.entity.QDSearchEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemClickListener;

/**
 * Search within one kind of item, by "mode": 0 groups, 6 users, 1 group messages, 3 person
 * messages, 2 and 4 the messages of the group or person "chatId", 5 the members of group "chatId".
 * Started for a pick ("isSingle", or a "selectedIdList" to change), a tap returns the result;
 * otherwise it opens the group, user or chat.
 */
public class QDSearchActivity extends QDBaseActivity {

    public EditText searchInput;
    public ListView resultList;
    public QDSearchAllAdapter adapter;
    /**
     * Set from the "mode" extra, defaulting to 0. Every call to search branches on it.
     */
    public int mode;
    public String chatId;
    public boolean isSingle;
    public boolean isPick;
    /**
     * The default of -1 means multi pick has no cap. Otherwise a new selection is refused once the
     * list holds limit ids.
     */
    public int limit;
    /**
     * The two selected lists are kept parallel: the same index in both refers to the same person,
     * and pick relies on this when removing.
     */
    public ArrayList<String> selectedIdList;
    public ArrayList<QDContact> selectedUserList;
    /**
     * Ids that pick ignores entirely. Tapping one neither returns a result nor changes the
     * selection.
     */
    public ArrayList<String> banIdList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchInput = findViewById(R.id.et_search);
        resultList = findViewById(R.id.lv_list);
        showEmptyView(R.mipmap.ic_empty_search, R.string.empty_search);

        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        chatId = intent.getStringExtra("chatId");
        limit = intent.getIntExtra("limit", -1);
        isSingle = intent.getBooleanExtra("isSingle", false);
        // Pick mode is on for single pick, or whenever the caller passes the selection extra, even
        // an empty one. hasExtra is used because a missing list is replaced just below.
        isPick = isSingle || intent.hasExtra("selectedIdList");
        selectedIdList = intent.getStringArrayListExtra("selectedIdList");
        // Missing lists become empty ones, so pick and the ban check never meet null.
        if (selectedIdList == null) {
            selectedIdList = new ArrayList<>();
        }
        selectedUserList = intent.getParcelableArrayListExtra("selectedUserList");
        if (selectedUserList == null) {
            selectedUserList = new ArrayList<>();
        }
        banIdList = intent.getStringArrayListExtra("banIdList");
        if (banIdList == null) {
            banIdList = new ArrayList<>();
        }

        adapter = new QDSearchAllAdapter(context);
        resultList.setAdapter(adapter);
        resultList.setEmptyView(emptyStateView);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action key starts a search. Returning false leaves the key event
                // unconsumed for normal IME handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchInput.getText().toString().trim());
                }
                return false;
            }
        });
        resultList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                onPicked(adapter.getItem(position));
            }
        });

        // A "searchText" extra runs the search right away, so the caller can open the screen with
        // results already shown.
        String searchText = intent.getStringExtra("searchText");
        if (!TextUtils.isEmpty(searchText)) {
            searchInput.setText(searchText);
            search(searchText.trim());
        }
    }

    public void search(String key) {
        // An empty key does nothing and leaves the previous results in place. Callers trim first,
        // so whitespace alone also stops here.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        adapter.setSearchKey(key);
        final List<QDSearchEntity> entities = new ArrayList<>();
        switch (mode) {
            case 0:
                for (QDGroup group : QDGroupDao.getInstance().searchGroup(key)) {
                    entities.add(entity(2, group.getId(), group.getName(), group.getIcon(), null, 0));
                }
                break;
            // The user search is the only remote one. Its return below skips the shared setData,
            // and the callback fills the adapter itself when the server answers.
            case 6:
                getWaitingDialog().showLoading();
                QDClient.getInstance().getFriendManager().searchInnerUser(key, 1, new QDResultCallBack<List<QDFriend>>() {
                    @Override
                    public void onSuccess(List<QDFriend> friends) {
                        getWaitingDialog().hideLoading();
                        for (QDFriend friend : friends) {
                            entities.add(entity(3, friend.getAccount(), friend.getName(), friend.getIcon(), null, 0));
                        }
                        adapter.setData(entities);
                    }

                    @Override
                    public void onError(String error) {
                        getWaitingDialog().hideLoading();
                        QDUtil.showToast(context, error);
                    }
                });
                return;
            // Members are filtered in memory. The name shown is the group nickname when set,
            // otherwise the account name, matched as a case-insensitive substring; for example,
            // key "Li" matches nickname "Alice".
            case 5:
                for (QDGroupMember member : QDGroupMemberDao.getInstance().getMembersByGroupId(chatId)) {
                    String name = TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName();
                    if (name != null && name.toLowerCase().contains(key.toLowerCase())) {
                        entities.add(entity(3, member.getAccount(), name, member.getIcon(), null, 0));
                    }
                }
                break;
            // Mode 1 keeps every group message hit, while mode 2 keeps only hits whose group is
            // chatId.
            case 1:
            case 2:
                for (QDMessage message : QDMessageDao.getInstance().searchGroupMessage(key)) {
                    if (mode == 1 || TextUtils.equals(message.getGroupId(), chatId)) {
                        entities.add(entity(4, message.getGroupId(), message.getGroupName(), null,
                                message.getText(), message.getCreateTime()));
                    }
                }
                break;
            // Modes 3 and 4 land here, as would any unlisted value. Mode 3 keeps every
            // person-message hit; the others keep only hits whose chat partner is chatId.
            default:
                for (QDMessage message : QDMessageDao.getInstance().searchMessageBySelfAccount(key)) {
                    // direction 0 is a sent message, so the chat is the receiver's
                    boolean out = message.getDirection() == 0;
                    String id = out ? message.getReceiverAccount() : message.getSenderAccount();
                    if (mode == 3 || TextUtils.equals(id, chatId)) {
                        entities.add(entity(5, id, out ? message.getReceiverName() : message.getSenderName(), null,
                                message.getText(), message.getCreateTime()));
                    }
                }
                break;
        }
        // Replaces the data even when nothing matched, so old results are cleared and the list's
        // empty view shows.
        adapter.setData(entities);
    }

    /**
     * Builds one row. Callers pass content and time only for message rows, and an icon only for
     * group and user rows.
     */
    public final QDSearchEntity entity(int type, String id, String name, String icon, String content, long time) {
        QDSearchEntity entity = new QDSearchEntity();
        entity.setType(type);
        entity.setId(id);
        entity.setName(name);
        entity.setIcon(icon);
        entity.setContent(content);
        entity.setTime(time);
        return entity;
    }

    /**
     * When not picking, the row type picks the target: users open the detail screen, person
     * messages open the person chat, and groups and group messages open the group chat.
     */
    public void onPicked(QDSearchEntity entity) {
        if (isPick) {
            pick(entity);
            return;
        }
        Intent intent;
        if (entity.getType() == 3) {
            intent = new Intent(context, QDUserDetailActivity.class);
            intent.putExtra("userId", entity.getId());
        } else {
            intent = new Intent(context, entity.getType() == 5 ? QDPersonChatActivity.class : QDGroupChatActivity.class);
            intent.putExtra("chatId", entity.getId());
            intent.putExtra("chatName", entity.getName());
            intent.putExtra("chatAvatar", entity.getIcon());
            // Message rows also pass their time as "messageTime". A plain group row opens the chat
            // without it.
            if (entity.getType() != 2) {
                intent.putExtra("messageTime", entity.getTime());
            }
        }
        startActivity(intent);
    }

    /**
     * Single pick: members come back as "chatId"; users are sent what the caller carries (file,
     * messages, message) or come back as "contact". Multi pick: the tapped user joins or leaves the
     * selection, which comes back at once.
     */
    public final void pick(QDSearchEntity entity) {
        String id = entity.getId();
        // The ban check comes before everything else, in both single and multi pick.
        if (banIdList.contains(id)) {
            return;
        }
        Intent data = new Intent();
        if (isSingle) {
            if (mode == 5) {
                data.putExtra("chatId", id);
            } else {
                Uri uri = getIntent().getParcelableExtra("uri");
                ArrayList<QDMessage> messageList = getIntent().getParcelableArrayListExtra("messageList");
                QDMessage message = getIntent().getParcelableExtra("message");
                // The carried content is checked in the order uri, messageList, message. The first
                // one present is sent to the tapped user, and pick returns without setting a
                // result itself.
                if (uri != null) {
                    sendLocalFile(uri, getIntent().getStringExtra("type"), id, entity.getName(), entity.getIcon(), false);
                    return;
                } else if (messageList != null) {
                    forwardMessagesToUser(messageList, id, entity.getName(), entity.getIcon(), false);
                    return;
                } else if (message != null) {
                    forwardMessageToUser(message, id, entity.getName(), entity.getIcon(), false);
                    return;
                }
                data.putExtra("contact", contact(entity));
            }
        } else {
            // A tapped id that is already selected is removed from both lists at the same index.
            // The size check covers a user list shorter than the id list, as when a caller passed
            // ids without the "selectedUserList" extra.
            int index = selectedIdList.indexOf(id);
            if (index >= 0) {
                selectedIdList.remove(index);
                if (index < selectedUserList.size()) {
                    selectedUserList.remove(index);
                }
            } else {
                // For example, with limit 3 and three ids selected, a fourth is refused with a
                // toast and the screen stays open. Removing an id never checks the limit.
                if (limit != -1 && selectedIdList.size() >= limit) {
                    QDUtil.showToast(context, getString(R.string.over_person_limit, String.valueOf(limit)));
                    return;
                }
                selectedIdList.add(id);
                selectedUserList.add(contact(entity));
            }
            data.putStringArrayListExtra("selectedIdList", selectedIdList);
            data.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) selectedUserList);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Copies id, name and icon from the row. The same shape is used for single pick's "contact"
     * result and for the multi-pick user list.
     */
    public final QDContact contact(QDSearchEntity entity) {
        QDContact contact = new QDContact();
        contact.setId(entity.getId());
        contact.setName(entity.getName());
        contact.setIcon(entity.getIcon());
        // 5 is a user row, as in the contact lists
        contact.setType(5);
        return contact;
    }
}
