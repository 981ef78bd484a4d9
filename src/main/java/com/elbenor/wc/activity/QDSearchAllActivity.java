/*
 * Runs a combined search screen. When the keyboard's search action fires with non-blank text, it
 * queries local group and message stores directly and looks up users remotely through an async
 * callback, then shows the results across tabs. The tab titles and four entry lists are shared
 * state. searchLocalData rebuilds the group, message and combined lists; the remote callback puts
 * a friend block at the front of the combined list and then gives the adapter the list for the
 * selected tab. Tapping a row opens a chat, a user profile or a narrower search, depending on the
 * row's type code. Clearing the input empties every list and the adapter.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.database.QDMessageDao;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDSearchAllAdapter;
import com.elbenor.wc.entity.QDSearchEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemClickListener;
import unnamed.SearchHelper;

public class QDSearchAllActivity extends QDBaseActivity implements TextWatcher {

    public EditText searchInput;
    public TextView cancelView;
    public ImageView clearButton;
    public ListView resultList;
    public TabLayout tabLayout;
    public QDSearchAllAdapter adapter;
    /**
     * List for the first tab, built from blocks: friends (added at the front by the remote
     * callback), then groups, then messages. Each block starts with a divider and a title and
     * shows at most three items, plus a "more" row when there are more matches.
     */
    public List<QDSearchEntity> allEntries;
    /**
     * Holds every matched group, not only the three shown in allEntries, so the groups tab can
     * list them all.
     */
    public List<QDSearchEntity> groupEntries;
    /**
     * Unlike groups and friends, this list keeps only the capped rows, so the messages tab shows
     * at most three matches of each chat kind.
     */
    public List<QDSearchEntity> messageEntries;
    public List<QDSearchEntity> friendEntries;
    /**
     * Tab titles loaded from resources. Entries 1 and 2 are also used as the friend and group
     * section titles, so the array needs at least three items, in the order updateAdapterForTab
     * expects.
     */
    public String[] searchTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        findViews();

        showEmptyView(R.mipmap.ic_empty_search,R.string.empty_search);
        searchTabs = getResources().getStringArray(R.array.search_tabs);
        // Adds one tab per title. A tab's position decides which list updateAdapterForTab shows.
        for (String searchTab : searchTabs) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(searchTab);
            tabLayout.addTab(tab);
        }
        // The lists are created before any listener is registered, so the text, tab and editor
        // callbacks never find them null.
        allEntries = new ArrayList<>();
        groupEntries = new ArrayList<>();
        messageEntries = new ArrayList<>();
        friendEntries = new ArrayList<>();
        adapter = new QDSearchAllAdapter(context);
        resultList.setAdapter(adapter);
        resultList.setEmptyView(emptyStateView);

        searchInput.addTextChangedListener(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateAdapterForTab();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts queries, and whitespace-only input runs none. The
                // empty-state text below is still rebuilt for every editor action, using the
                // untrimmed input.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        adapter.setSearchKey(key);
                        // The local search only fills the lists and does not touch the adapter.
                        // The visible list changes when the remote callback or a tab change calls
                        // updateAdapterForTab.
                        searchLocalData(key);
                        searchFriendsRemote(key);
                    }
                }
                // The input is HTML-escaped before it goes into the markup, so characters such as
                // < or & in a query are shown as typed instead of being read as tags by
                // Html.fromHtml.
                String emptyStr = "<font>"+getResources().getString(R.string.search_start)+"</font>"+
                        "<font color='#3087F8'>"+TextUtils.htmlEncode(searchInput.getText().toString())+"</font>"+
                        "<font>"+getResources().getString(R.string.search_end)+"</font>";
                emptyText.setText(Html.fromHtml(emptyStr));
                // Returning false does not consume the action, so the default editor handling
                // still runs.
                return false;
            }
        });
        resultList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                QDSearchEntity entity = adapter.getItem(position);
                Intent intent = null;
                // Codes 6 to 9 are the "more" rows built in searchLocalData and the remote
                // callback: 6 groups, 7 friends, 8 group messages, 9 person messages. Each opens
                // QDSearchActivity with its own mode: 6→0, 7→6, 8→1, 9→3.
                switch (entity.getType()) {
                    case 2:
                        intent = new Intent(context, QDGroupChatActivity.class);
                        intent.putExtra("chatId", entity.getId());
                        intent.putExtra("chatName", entity.getName());
                        intent.putExtra("chatAvatar", entity.getIcon());
                        break;
                    case 3:
                        intent = new Intent(context, QDUserDetailActivity.class);
                        intent.putExtra("userId", entity.getId());
                        break;
                    case 4:
                        // several matches in one chat open the per-chat search, a single one opens the chat
                        if (entity.getCount() > 1) {
                            // Mode 2 together with chatId narrows the search to this one group
                            // chat.
                            intent = new Intent(context, QDSearchActivity.class);
                            intent.putExtra("searchText", searchInput.getText().toString()); //原搜索文本
                            intent.putExtra("mode", 2);
                            intent.putExtra("chatId", entity.getId());
                            break;
                        }
                        intent = new Intent(context, QDGroupChatActivity.class);
                        intent.putExtra("chatId", entity.getId());
                        intent.putExtra("chatName", entity.getName());
                        intent.putExtra("chatAvatar", entity.getIcon());
                        intent.putExtra("messageTime", entity.getTime());
                        break;
                    case 5:
                        // Same rule as case 4, but mode 4 narrows the search to a person chat, and
                        // a single match opens the person chat screen.
                        if (entity.getCount() > 1) {
                            intent = new Intent(context, QDSearchActivity.class);
                            intent.putExtra("searchText", searchInput.getText().toString()); //原搜索文本
                            intent.putExtra("mode", 4);
                            intent.putExtra("chatId", entity.getId());
                            break;
                        }
                        intent = new Intent(context, QDPersonChatActivity.class);
                        intent.putExtra("chatId", entity.getId());
                        intent.putExtra("chatName", entity.getName());
                        intent.putExtra("chatAvatar", entity.getIcon());
                        intent.putExtra("messageTime", entity.getTime());
                        break;
                    case 6:
                        intent = new Intent(context, QDSearchActivity.class);
                        intent.putExtra("searchText", searchInput.getText().toString()); //原搜索文本
                        intent.putExtra("mode", 0);
                        break;
                    case 7:
                        intent = new Intent(context, QDSearchActivity.class);
                        intent.putExtra("searchText", searchInput.getText().toString()); //原搜索文本
                        intent.putExtra("mode", 6);
                        break;
                    case 8:
                        intent = new Intent(context, QDSearchActivity.class);
                        intent.putExtra("searchText", searchInput.getText().toString()); //原搜索文本
                        intent.putExtra("mode", 1);
                        break;
                    case 9:
                        intent = new Intent(context, QDSearchActivity.class);
                        intent.putExtra("searchText", searchInput.getText().toString()); //原搜索文本
                        intent.putExtra("mode", 3);
                        break;
                }
                // Any type not handled above leaves intent null, so tapping such a row does
                // nothing.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only a fully empty field resets the screen, for example after the clear button sets "".
        // Changing the text to anything else keeps the old results until the next search action.
        if (s.length() == 0) {
            groupEntries.clear();
            allEntries.clear();
            messageEntries.clear();
            friendEntries.clear();
            adapter.clearData();
            emptyText.setText(R.string.empty_search);
        }
    }

    public final void findViews() {
        searchInput = findViewById(R.id.et_search);
        cancelView = findViewById(R.id.tv_cancel);
        clearButton = findViewById(R.id.iv_clear);
        TextView infoView = findViewById(R.id.tv_info);
        resultList = findViewById(R.id.lv_list);

        tabLayout = findViewById(R.id.tab_layout);
    }

    /**
     * Position 0 shows all results, 1 friends and 2 groups. Any other value, including -1 when no
     * tab is selected, falls through to messages.
     */
    public final void updateAdapterForTab() {
        int selectedIndex = tabLayout.getSelectedTabPosition();
        if (selectedIndex == 0) {
            adapter.setData(allEntries);
        } else if (selectedIndex == 1) {
            adapter.setData(friendEntries);
        }  else if (selectedIndex == 2) {
            adapter.setData(groupEntries);
        }  else {
            adapter.setData(messageEntries);
        }
    }

    /**
     * friendEntries is not cleared here because searchFriendsRemote clears and refills it. Calling
     * this before the remote search keeps the group and message blocks in allEntries, behind the
     * friend block that is added later.
     */
    public final void searchLocalData(String key) {
        groupEntries.clear();
        allEntries.clear();
        messageEntries.clear();
        // These three queries run on the thread that handles the editor action, and their results
        // are used without null checks.
        List<QDGroup> groups = QDGroupDao.getInstance().searchGroup(key);
        List<QDMessage> groupMessages = QDMessageDao.getInstance().searchGroupMessage(key);
        List<QDMessage> personMessages = QDMessageDao.getInstance().searchMessageBySelfAccount(key);
        // Example: 5 matching groups add divider, title, 3 group rows and more(6) to allEntries, 6
        // entries in all, while groupEntries keeps all 5 for the groups tab.
        if (groups.size() != 0) {
            allEntries.add(SearchHelper.createDivider());
            allEntries.add(SearchHelper.createTitle(searchTabs[2]));
            for (QDGroup group : groups) {
                groupEntries.add(SearchHelper.fromGroup(group));
            }
            if (groupEntries.size() > 3) {
                allEntries.addAll(groupEntries.subList(0, 3));
                allEntries.add(SearchHelper.createMore(6));
            } else {
                allEntries.addAll(groupEntries);
            }
        }
        if (groupMessages.size() != 0) {
            messageEntries.add(SearchHelper.createDivider());
            messageEntries.add(SearchHelper.createTitle(getResources().getString(R.string.group_chat)));
            boolean isMoreData = false;
            // Example: 7 group messages are cut to the first 3 by subList, and isMoreData adds a
            // more(8) row after them. The other 4 are not kept anywhere in this screen.
            if (groupMessages.size() > 3) {
                groupMessages = groupMessages.subList(0, 3);
                isMoreData = true;
            }
            for (QDMessage groupMessage : groupMessages) {
                QDSearchEntity entity = SearchHelper.fromMessage(groupMessage);
                messageEntries.add(entity);
            }
            if (isMoreData) {
                messageEntries.add(SearchHelper.createMore(8));
            }
        }
        if (personMessages.size() != 0) {
            messageEntries.add(SearchHelper.createDivider());
            messageEntries.add(SearchHelper.createTitle(getResources().getString(R.string.person_chat)));
            boolean isMoreData = false;
            // Person messages get the same three-row cap as group messages, with a more(9) row.
            if (personMessages.size() > 3) {
                personMessages = personMessages.subList(0, 3);
                isMoreData = true;
            }
            for (QDMessage p_message : personMessages) {
                QDSearchEntity entity = SearchHelper.fromMessage(p_message);
                messageEntries.add(entity);
            }
            if (isMoreData) {
                messageEntries.add(SearchHelper.createMore(9));
            }
        }
        // The message blocks go after the group block, so the order is groups then messages until
        // the friend block is inserted at index 0.
        allEntries.addAll(messageEntries);
    }

    public final void searchFriendsRemote(String key) {
        // friendEntries is reset before the request. The loading dialog opened here is hidden in
        // both callbacks.
        friendEntries.clear();
        getWaitingDialog().showLoading();
        QDClient.getInstance().getFriendManager().searchInnerUser(key, 1, new QDResultCallBack<List<QDFriend>>() {
            @Override
            public void onSuccess(List<QDFriend> data) {
                getWaitingDialog().hideLoading();
                // The friend block is built in its own list so it can be inserted in one step at
                // the front of allEntries. friendEntries still gets every returned user for the
                // friends tab.
                List<QDSearchEntity> morefriends = new ArrayList<>();
                // Example: 4 users returned → divider, title, first 3 user rows and more(7) go to
                // the front, and friendEntries holds all 4. A null or empty result adds no block
                // at all.
                if (null != data && data.size() != 0) {
                    morefriends.add(SearchHelper.createDivider());
                    morefriends.add(SearchHelper.createTitle(searchTabs[1]));
                    for (QDFriend f : data) {
                        friendEntries.add(SearchHelper.fromFriend(f));
                    }
                    if (friendEntries.size() > 3) {
                        morefriends.addAll(friendEntries.subList(0, 3));
                        morefriends.add(SearchHelper.createMore(7));
                    } else {
                        morefriends.addAll(friendEntries);
                    }
                }
                // Index 0 puts friends ahead of the groups and messages that searchLocalData
                // already added.
                allEntries.addAll(0, morefriends);
                // After a search the adapter only receives the new lists here or on a tab change.
                // On error the visible list is refreshed in onError.
                updateAdapterForTab();
            }

            @Override
            public void onError(String desc) {
                // On error friendEntries stays empty and allEntries holds only local results. The
                // refresh still shows whatever searchLocalData produced.
                getWaitingDialog().hideLoading();
                updateAdapterForTab();
            }
        });
    }
}
