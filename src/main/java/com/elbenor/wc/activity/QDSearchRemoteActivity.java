/*
 * Searches the remote server for people (mode 0) or groups (any other mode) and shows the results
 * in a paged list. Typing updates a tappable hint row that repeats the keyword in a highlight
 * color. Pressing the keyboard's search action or tapping that row resets page to 1 and runs a
 * fresh search; pulling the refresh layout increments page and appends the next page. Both loaders
 * share page, mode and adapter: a fresh load replaces the list and passes the locally stored IDs,
 * while a follow-up load only appends. joinGroup marks a group as applied in the adapter once the
 * server accepts the request.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDFriendDao;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.util.QDUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDSearchRemoteAdapter;

import java.util.List;

import unnamed.ItemClickListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class QDSearchRemoteActivity extends QDBaseActivity {
    public EditText searchInput;
    public TextView cancelView;
    public ImageView clearView;
    public TextView infoView;
    public ListView listView;
    public SmartRefreshLayout refreshLayout;

    public QDSearchRemoteAdapter adapter;
    /**
     * Page number sent to the server. It stays 0 until the first search sets it to 1, is
     * incremented before each follow-up load, and is decremented again if that load fails.
     */
    public int page;
    /**
     * Read once from the launching intent; 0 selects user search and any other value selects group
     * search.
     */
    public int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_remote);
        // A missing "mode" extra yields 0, so user search is the default.
        mode = getIntent().getIntExtra("mode", 0);
        // Views must be looked up before bindListeners runs, because every listener it installs
        // dereferences these fields.
        initViews();
        bindListeners();
        // Turns off the load-more footer; further pages are fetched through the refresh listener
        // instead.
        refreshLayout.setEnableLoadMore(false);
        adapter = new QDSearchRemoteAdapter(context);
        listView.setAdapter(adapter);
    }

    public final void initViews() {
        searchInput = findViewById(R.id.et_search);
        cancelView = findViewById(R.id.tv_cancel);
        clearView = findViewById(R.id.iv_clear);
        infoView = findViewById(R.id.tv_info);
        listView = findViewById(R.id.lv_list);
        refreshLayout = findViewById(R.id.refresh_layout);
    }

    public final void bindListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query hides the hint row, so it cannot be tapped to search for nothing.
                if (s.length() == 0) {
                    infoView.setVisibility(View.GONE);
                } else {
                    infoView.setVisibility(View.VISIBLE);
                    if (mode == 0) {
                        infoView.setText(R.string.search_remote_person);
                    } else {
                        infoView.setText(R.string.search_remote_group);
                    }
                    // setText resets the row and append adds the keyword after the prompt. For
                    // example, typing "ann" shows the mode's prompt followed by "ann" in the
                    // highlight color.
                    infoView.append(buildHighlight(s));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 修改回车键功能
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Resetting page before the query makes the fresh load request the first page,
                    // not wherever paging last stopped.
                    page = 1;
                    // The adapter receives the keyword before the results arrive.
                    adapter.setKeyword(searchInput.getText().toString());
                    if (mode == 0) {
                        searchUsers(QDSearchRemoteActivity.this.searchInput.getText().toString());
                    } else {
                        searchGroups(QDSearchRemoteActivity.this.searchInput.getText().toString());
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the keyboard action path, a tap on the hint row hides the keyboard before
                // searching.
                hideKeyboard();
                page = 1;
                adapter.setKeyword(searchInput.getText().toString());
                if (mode == 0) {
                    searchUsers(QDSearchRemoteActivity.this.searchInput.getText().toString());
                } else {
                    searchGroups(QDSearchRemoteActivity.this.searchInput.getText().toString());
                }
            }
        });

        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Only user results open a detail screen; tapping a group row does nothing here.
                if (mode == 0) {
                    QDFriend friend = (QDFriend) adapter.getItem(position);
                    Intent intent = new Intent(context, QDUserDetailActivity.class);
                    intent.putExtra("userId", friend.getAccount());
                    context.startActivity(intent);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull loads the next page rather than reloading the current one. page is
                // incremented first so the request asks for the new page, and the error handlers
                // roll it back.
                page++;
                if (mode == 0) {
                    loadUsers(searchInput.getText().toString(), false);
                } else {
                    loadGroups(searchInput.getText().toString(), false);
                }
            }
        });
    }

    /**
     * 搜索用户
     *
     * @param keyWords String
     */
    public final void searchUsers(String keyWords) {
        loadUsers(keyWords, true);
    }

    /**
     * 搜索群组
     *
     * @param keyWords String
     */
    public final void searchGroups(String keyWords) {
        loadGroups(keyWords, true);
    }

    /**
     * With init true this is a fresh search: it shows the waiting dialog and replaces the list.
     * With init false it appends the next page and calls refreshLayout.finishRefresh() in place of the dialog.
     */
    public final void loadUsers(String keyWords, final boolean init) {
        if (init) {
            getWaitingDialog().showDialog();
        }
        QDClient.getInstance().getFriendManager().searchUser(keyWords, "", page, new QDResultCallBack<List<QDFriend>>() {
            @Override
            public void onSuccess(List<QDFriend> data) {
                if (init) {
                    getWaitingDialog().dismissDialog();
                } else {
                    refreshLayout.finishRefresh();
                }
                // Fewer than 20 rows is taken as the last page. For example, a page of 20 keeps
                // auto load-more on, while a page of 7 turns it off.
                if (data.size() < 20) {
                    refreshLayout.setEnableAutoLoadMore(false);
                } else {
                    refreshLayout.setEnableAutoLoadMore(true);
                }

                if (init) {
                    // On a fresh search, the adapter gets the IDs of locally stored friends before
                    // the new result list.
                    List<String> friends = QDFriendDao.getInstance().getAllFriendIds();
                    adapter.setExistIds(friends);
                    adapter.setFriends(data);
                } else {
                    adapter.addFriends(data);
                }
            }

            @Override
            public void onError(String message) {
                if (init) {
                    getWaitingDialog().dismissDialog();
                } else {
                    // Undoes the increment from onRefresh, so a retry requests the same page
                    // again. For example, if page 3 fails, page goes back to 2 and the next pull
                    // asks for 3 again.
                    page--;
                    refreshLayout.finishRefresh();
                }
                QDUtil.showToast(context, message);
            }
        });
    }

    /**
     * 加群
     *
     * @param groupId
     */
    public void joinGroup(final String groupId) {
        // The dialog covers the whole request and is dismissed on both success and error.
        getWaitingDialog().showDialog();
        QDClient.getInstance().getGroupManager().applyJoinGroup(groupId, "", new QDResultCallBack() {
            @Override
            public void onSuccess(Object data) {
                getWaitingDialog().dismissDialog();
                // groupId is captured from the argument, so the adapter marks exactly the group
                // the request was sent for.
                adapter.markApplied(groupId);
            }

            @Override
            public void onError(String message) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, message);
            }
        });
    }

    /**
     * Mirrors loadUsers but queries the group manager, compares against the local group ID list,
     * and uses setGroups or addGroups. The same 20-row rule and page rollback on error apply.
     */
    public final void loadGroups(String keyWords, final boolean init) {
        if (init) {
            getWaitingDialog().showDialog();
        }
        QDClient.getInstance().getGroupManager().searchGroup(keyWords, page, new QDResultCallBack<List<QDGroup>>() {
            @Override
            public void onSuccess(List<QDGroup> data) {
                if (init) {
                    getWaitingDialog().dismissDialog();
                } else {
                    refreshLayout.finishRefresh();
                }
                if (data.size() < 20) {
                    refreshLayout.setEnableAutoLoadMore(false);
                } else {
                    refreshLayout.setEnableAutoLoadMore(true);
                }

                if (init) {
                    List<String> groups = QDGroupDao.getInstance().getGroupIdList();
                    adapter.setExistIds(groups);
                    adapter.setGroups(data);
                } else {
                    adapter.addGroups(data);
                }
            }

            @Override
            public void onError(String message) {
                if (init) {
                    getWaitingDialog().dismissDialog();
                } else {
                    page--;
                    refreshLayout.finishRefresh();
                }
                QDUtil.showToast(context, message);
            }
        });
    }

    public final SpannableString buildHighlight(CharSequence keyword) {
        SpannableString spannableString = new SpannableString(keyword);
        // Colors the whole keyword, from 0 to its length. SPAN_EXCLUSIVE_INCLUSIVE means text
        // inserted at the end would take the color, while text inserted at the start would not.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4D81EB")), 0, keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }
}
