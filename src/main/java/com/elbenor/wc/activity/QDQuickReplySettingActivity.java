/*
 * Lists the saved quick replies and lets the user add new ones or, in edit mode, select and delete
 * them. Replies are stored through AppUtil as one string with each reply followed by "|". onCreate
 * loads and splits that string, and the whole string is rewritten after every add or delete. The
 * title's right text toggles edit mode, which shows the select-all and delete bar and switches the
 * adapter between modes 0 and 1. Delete asks for confirmation through the warn dialog, whose
 * confirm comes back to onConfirm.
 */
package com.elbenor.wc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elbenor.wc.R;
import com.elbenor.wc.fragment.QDAddQuickReplyDialogFragment;
import com.elbenor.wc.view.QDWarnDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppUtil;
import unnamed.QuickReplyAdapter;
import unnamed.SingleClickListener;

public class QDQuickReplySettingActivity extends QDBaseActivity implements QDWarnDialog.OnConfirmListener {
    public ListView replyList;
    public Button addButton;
    public TextView selectAllView;
    public TextView deleteView;
    public ConstraintLayout bottomLayout;
    public QuickReplyAdapter replyAdapter;
    /**
     * replies is the list shown. selectedReplies holds the texts picked in edit mode, matched by
     * string equality.
     */
    public List<String> replies, selectedReplies;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply_setting);
        initTitleBar();
        titleBackText.setText(R.string.quick_reply_setting);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_edit);
        initViews();
        selectedReplies = new ArrayList<>();
        // The warn dialog is set up once here, and its confirm calls onConfirm on this activity.
        getWarnDialog().setMessage(R.string.is_del);
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setOnConfirmListener(this);
        String value = AppUtil.loadReply();
        // A stored "-1" selects the built-in list from resources. An empty stored string, as
        // onConfirm writes after everything is deleted, gives an empty list.
        if (value.equalsIgnoreCase("-1")) {
            List<String> list = Arrays.asList(getResources().getStringArray(R.array.quick_reply_list));
            replies = new ArrayList<>(list);
        } else {
            if (TextUtils.isEmpty(value)) {
                replies = new ArrayList<>();
            } else {
                // split drops trailing empty strings, so "Hi|OK|" as written by saveReplies gives
                // Hi and OK. The result is copied into an ArrayList because Arrays.asList is
                // fixed-size and add would throw.
                List<String> list = Arrays.asList(value.split("\\|"));
                replies = new ArrayList<>(list);
            }
        }
        replyAdapter = new QuickReplyAdapter(context, replies, false);
        replyList.setAdapter(replyAdapter);
        initListeners();
    }

    /**
     * Leaves edit mode: shows the add button, hides the bottom bar and puts the adapter back in
     * mode 0.
     */
    public final void resetEditState() {
        addButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        titleRightText.setText(R.string.str_edit);
        replyAdapter.setMode(0);
        replyAdapter.notifyDataSetChanged();
    }

    public final void initViews() {
        replyList = findViewById(R.id.lv_list);
        addButton = findViewById(R.id.btn_add);
        selectAllView = findViewById(R.id.tv_all_selected);
        deleteView = findViewById(R.id.tv_del);
        bottomLayout = findViewById(R.id.layout_bottom);
    }

    public final void saveReplies() {
        // Every reply gets a trailing "|", so Hi and OK are saved as "Hi|OK|", which onCreate
        // splits back.
        StringBuilder sb = new StringBuilder();
        for (String reply : replies) {
            sb.append(reply).append("|");
        }
        AppUtil.saveReply(sb.toString());
    }

    public final void initListeners() {
        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // bottomLayout's visibility is the edit-mode flag, read both here and by item
                // clicks.
                if (bottomLayout.getVisibility() == View.GONE) {
                    addButton.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    titleRightText.setText(R.string.str_complete);
                    replyAdapter.setMode(1);
                    replyAdapter.notifyDataSetChanged();
                } else {
                    //退出编辑模式
                    resetEditState();
                }
            }
        });
        selectAllView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Select all copies every reply and replaces any earlier picks.
                selectedReplies.clear();
                selectedReplies.addAll(replies);
                replyAdapter.setSelectedItems(selectedReplies);
                updateDeleteButton();
            }
        });

        deleteView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getWarnDialog().showDialog();
            }
        });

        addButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                QDAddQuickReplyDialogFragment f = new QDAddQuickReplyDialogFragment();
                f.setOnReplyAddedListener(new QDAddQuickReplyDialogFragment.OnReplyAddedListener() {
                    @Override
                    public void onReplyAdded(String value) {
                        // A reply equal to one already in the list is ignored, and nothing is
                        // saved.
                        if (!replies.contains(value)) {
                            replies.add(value);
                            replyAdapter.setData(replies);
                            saveReplies();
                        }
                    }
                });
                f.show(getSupportFragmentManager(), QDAddQuickReplyDialogFragment.class.getSimpleName());
            }
        });

        replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside edit mode, item clicks are ignored.
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    String s = replyAdapter.getItem(position);
                    if (selectedReplies.contains(s)) {
                        //已经选中，则取消选中
                        selectedReplies.remove(s);
                    } else {
                        selectedReplies.add(s);
                    }
                    replyAdapter.setSelectedItems(selectedReplies);
                    updateDeleteButton();
                }
            }
        });

    }

    public final void updateDeleteButton() {
        // With nothing selected, the text uses the same color at alpha 0x99. The click still opens
        // the confirm dialog.
        if (selectedReplies.size() == 0) {
            //disable delete
            deleteView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_delete_unfocus, 0, 0, 0);
            deleteView.setTextColor(Color.parseColor("#99333333"));
        } else {
            deleteView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_delete_focus, 0, 0, 0);
            deleteView.setTextColor(Color.parseColor("#333333"));
        }
    }

    @Override
    public void onConfirm() {
        // Rebuilds the list without the selected texts, dropping every row equal to one of them,
        // and saves it in the same "|"-terminated form as saveReplies. Edit mode stays on, with
        // the selection cleared.
        List<String> newData = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (String s : replies) {
            if (!selectedReplies.contains(s)) {
                newData.add(s);
                sb.append(s).append("|");
            }
        }
        replies = newData;
        selectedReplies.clear();
        replyAdapter.setData(replies);
        replyAdapter.setSelectedItems(selectedReplies);
        updateDeleteButton();
        AppUtil.saveReply(sb.toString());
    }
}
