/*
 * Search screen for one chat, named by "chatId" and treated as a group or one-to-one chat
 * according to "isGroup". Each text change runs a local message search through SearchHelper and
 * shows the results. Empty text hides the list and shows the shortcut group instead. The picture
 * and file shortcuts, plus the at-self shortcut for groups, open the result screen in modes 1, 2
 * and 0. Tapping a result opens the group or person chat at that message's time.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDSearchAllAdapter;
import com.elbenor.wc.entity.QDSearchEntity;

import unnamed.ItemClickListener;
import unnamed.SearchHelper;

public class QDGroupSearchActivity extends QDBaseActivity implements
        View.OnClickListener {

    public EditText searchInput;
    public TextView cancelView;
    public ImageView clearView;
    public ListView resultList;
    public TextView selfView;
    public TextView picView;
    public TextView fileView;
    public Group groupView;

    public QDSearchAllAdapter adapter;
    public String chatId;
    public boolean isGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);

        // isGroup must be read before initViews, because initViews hides the at-self shortcut
        // based on it.
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        initViews();

        chatId = getIntent().getStringExtra("chatId");
        adapter = new QDSearchAllAdapter(context);
        resultList.setAdapter(adapter);

        resultList.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                QDSearchEntity data = adapter.getItem(position);
                Intent intent;
                if (isGroup) {
                    intent = new Intent(context, QDGroupChatActivity.class);
                } else {
                    intent = new Intent(context, QDPersonChatActivity.class);
                }
                intent.putExtra("chatId", data.getId());
                intent.putExtra("chatName", data.getName());
                intent.putExtra("chatAvatar", data.getIcon());
                // The message time is passed so the opened chat receives the time of the matched
                // message.
                intent.putExtra("messageTime", data.getTime());

                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.iv_clear:
                searchInput.setText("");
                break;
            case R.id.tv_search_pic:
            case R.id.tv_search_file:
            // The three shortcuts share one intent and differ only in mode: self gives 0, picture
            // gives 1 and the remaining case, file, gives 2.
            case R.id.tv_search_self: {
                Intent intent = new Intent(context,
                        QDGroupSearchResultActivity.class);
                intent.putExtra("chatId", chatId);
                intent.putExtra("isGroup", isGroup);

                if (v.getId() == R.id.tv_search_self) {
                    intent.putExtra("mode", 0);
                } else if(v.getId() == R.id.tv_search_pic) {
                    intent.putExtra("mode", 1);
                } else {
                    intent.putExtra("mode", 2);
                }
                startActivity(intent);
                break;
            }
            default:
                break;
        }

    }

    public final void initViews() {
        searchInput = findViewById(R.id.et_search);
        cancelView = findViewById(R.id.tv_cancel);
        clearView = findViewById(R.id.iv_clear);
        resultList = findViewById(R.id.lv_list);
        selfView = findViewById(R.id.tv_search_self);
        picView = findViewById(R.id.tv_search_pic);
        fileView = findViewById(R.id.tv_search_file);
        groupView = findViewById(R.id.group);

        // The at-self shortcut applies only to groups, so a one-to-one chat never shows it.
        if (!isGroup) {
            selfView.setVisibility(View.GONE);
        }

        selfView.setOnClickListener(this);
        picView.setOnClickListener(this);
        fileView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clearing the text returns to the shortcut view; the adapter is cleared only when
                // it holds rows, so typing and deleting one character leaves it empty again.
                if (s.length() == 0) {
                    if (adapter.getCount() != 0) {
                        adapter.clearData();
                    }
                    resultList.setVisibility(View.GONE);
                    groupView.setVisibility(View.VISIBLE);
                    // The self shortcut is toggled only for groups, which keeps it hidden in
                    // one-to-one chats whatever is typed.
                    if (isGroup) {
                        selfView.setVisibility(View.VISIBLE);
                    }
                } else {
                    resultList.setVisibility(View.VISIBLE);
                    groupView.setVisibility(View.GONE);
                    if (isGroup) {
                        selfView.setVisibility(View.GONE);
                    }
                    // The keyword is handed to the adapter along with the new results for the
                    // current text.
                    adapter.setKeyword(s.toString());
                    if (isGroup) {
                        // The search runs again on every change, directly in this callback, and
                        // replaces the adapter's data each time.
                        adapter.setData(SearchHelper.searchGroupMessages(chatId, s.toString()));
                    } else {
                        adapter.setData(SearchHelper.searchPersonMessages(chatId, s.toString()));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}
