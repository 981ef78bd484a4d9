/*
 * Lists the locally stored groups owned by the logged-in user, in sections by type under header
 * rows that the host activity inserts. groups is the fragment's own list: onCreateView rebuilds it
 * from the group database, addGroup appends to it, and each change goes through refresh. refresh
 * sorts a copy by type and passes it to the adapter. The fragment must be hosted by
 * QDGroupActivity, which builds the header rows and, when isForward is set, handles the forward.
 */
package com.elbenor.wc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.longchat.base.bean.QDGroup;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.model.QDLoginInfo;
import com.elbenor.wc.activity.QDGroupActivity;
import com.elbenor.wc.activity.QDGroupChatActivity;
import com.elbenor.wc.adapter.QDGroupAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ItemClickListener;

/**
 * The groups the user owns, in sections by group type. A tap forwards to the group when the
 * screen was opened to forward, else opens the group's chat.
 */
public class QDSelfGroupFragment extends Fragment {
    public boolean isForward;
    public List<QDGroup> groups = new ArrayList<>();
    public QDGroupAdapter adapter;

    public static QDSelfGroupFragment newInstance(boolean isForward) {
        QDSelfGroupFragment fragment = new QDSelfGroupFragment();
        fragment.isForward = isForward;
        return fragment;
    }

    // Which of the local groups this tab lists.
    public boolean accepts(QDGroup group) {
        // A group with a null owner never matches, because equals is called on the user id.
        return QDLoginInfo.getInstance().getUserId().equals(group.getOwner());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        adapter = new QDGroupAdapter(getContext());
        listView.setAdapter(adapter);
        // Cleared first because onCreateView runs again whenever the view is recreated, and
        // without this each group would be listed twice.
        groups.clear();
        for (QDGroup group : QDGroupDao.getInstance().getGroupList()) {
            if (accepts(group)) {
                groups.add(group);
            }
        }
        refresh();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                QDGroup group = adapter.getItem(position);
                // Rows of view type 0 open nothing; only other rows reach the forward or chat
                // branch.
                if (adapter.getItemViewType(position) == 0) {
                    return;
                }
                // Fixed by newInstance; a tap on a row either forwards or opens a chat, never
                // both.
                if (isForward) {
                    ((QDGroupActivity) getActivity()).forwardToGroup(group);
                } else {
                    // The chat screen gets the group's id, name and icon under these extra keys.
                    Intent intent = new Intent(getContext(), QDGroupChatActivity.class);
                    intent.putExtra("chatId", group.getId());
                    intent.putExtra("chatName", group.getName());
                    intent.putExtra("chatAvatar", group.getIcon());
                    startActivity(intent);
                }
            }
        });
        return listView;
    }

    public void addGroup(QDGroup group) {
        // Appended without the accepts check, after which the whole list is sorted and handed to
        // the adapter again.
        groups.add(group);
        refresh();
    }

    public void refresh() {
        // Sorting a copy leaves groups in insertion order. Collections.sort is stable, so groups
        // of the same type keep their database order: types 2, 0, 1 come out as 0, 1, 2.
        List<QDGroup> sorted = new ArrayList<>(groups);
        Collections.sort(sorted, new Comparator<QDGroup>() {
            @Override
            public int compare(QDGroup a, QDGroup b) {
                return a.getType() - b.getType();
            }
        });
        // Needs both the adapter and the host activity, so it works only from onCreateView onward.
        adapter.setGroups(((QDGroupActivity) getActivity()).insertGroupHeaders(sorted));
    }
}
