/*
 * Shows server search results as either friends or groups in the member layout, with the first
 * match of the keyword coloured in each name. existIds marks entries the user already has.
 * appliedIds, filled by markApplied, marks groups already applied to. setFriends and setGroups
 * replace the list and the add methods append to it; only setGroups clears appliedIds. A group
 * that is neither joined nor applied gets a join action that casts the context to
 * QDSearchRemoteActivity and calls joinGroup.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDGroup;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDSearchRemoteActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarLoader;

/**
 * Server search results: either users or groups. Users already among the friends and groups
 * already joined are marked; any other group offers "join", which asks the search screen (the
 * context) to apply, and is then marked as applied.
 */
public class QDSearchRemoteAdapter extends QDListAdapter<Object> {

    /**
     * These ids are compared against friend accounts and group ids alike. They are set through
     * setExistIds, which does not refresh the list.
     */
    public List<String> existIds = new ArrayList<>();
    public List<String> appliedIds = new ArrayList<>();
    public String keyword;

    public QDSearchRemoteAdapter(Context context) {
        super(context);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setExistIds(List<String> ids) {
        existIds = ids == null ? new ArrayList<String>() : ids;
    }

    public void setFriends(List<QDFriend> friends) {
        // A fresh list is created, so the previous results' list object is not changed.
        items = new ArrayList<>();
        addFriends(friends);
    }

    public void addFriends(List<QDFriend> friends) {
        if (friends != null) {
            // A null list adds nothing, but the list still refreshes.
            items.addAll(friends);
        }
        notifyDataSetChanged();
    }

    public void setGroups(List<QDGroup> groups) {
        items = new ArrayList<>();
        // A new group search starts with no applied marks; setFriends leaves them unchanged.
        appliedIds.clear();
        addGroups(groups);
    }

    public void addGroups(List<QDGroup> groups) {
        if (groups != null) {
            items.addAll(groups);
        }
        notifyDataSetChanged();
    }

    public void markApplied(String groupId) {
        appliedIds.add(groupId);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.iv_member_icon);
        TextView nameView = convertView.findViewById(R.id.tv_member_name);
        TextView descView = convertView.findViewById(R.id.tv_member_desc);
        TextView actionView = convertView.findViewById(R.id.tv_member_action);
        // The listener and the optional views are reset on each bind, so a recycled row that
        // showed a join action does not keep it for a friend or a joined group.
        actionView.setOnClickListener(null);
        actionView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);

        Object item = items.get(position);
        // Any item that is not a QDFriend is cast to QDGroup, so only those two types may be
        // added.
        if (item instanceof QDFriend) {
            QDFriend friend = (QDFriend) item;
            AvatarLoader.getInstance().loadAvatar(context, friend.getAccount(), friend.getName(), friend.getIcon(), iconView);
            nameView.setText(highlight(friend.getName()));
            // A friend not yet added shows no action text at all.
            if (existIds.contains(friend.getAccount())) {
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(R.string.str_added);
            }
        } else {
            final QDGroup group = (QDGroup) item;
            AvatarLoader.getInstance().loadAvatar(context, group.getId(), group.getName(), group.getIcon(), iconView);
            nameView.setText(highlight(group.getName()));
            if (!TextUtils.isEmpty(group.getDescription())) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(group.getDescription());
            }
            actionView.setVisibility(View.VISIBLE);
            // Joined takes precedence over applied, and only the remaining case gets a click
            // listener.
            if (existIds.contains(group.getId())) {
                actionView.setText(R.string.group_joined);
            } else if (appliedIds.contains(group.getId())) {
                actionView.setText(R.string.group_applied);
            } else {
                actionView.setText(R.string.group_join);
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((QDSearchRemoteActivity) context).joinGroup(group.getId());
                    }
                });
            }
        }
        return convertView;
    }

    public final CharSequence highlight(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // Only the first case-insensitive match is coloured, e.g. "Team Alpha team" with the key
        // "team" colours index 0 to 4.
        int index = text.toLowerCase().indexOf(keyword.toLowerCase());
        if (index >= 0) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#2E7CF6")), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
