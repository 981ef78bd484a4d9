/*
 * Lists blacklisted friends, and each row shows an avatar, a name and a red remove action. The
 * friends list may be null until setFriends or addFriend supplies one, and getCount treats null as
 * empty. Tapping remove passes the friend's account and row position to the QDBlackListActivity
 * that must be the context; the row leaves the list only through removeFriend.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.longchat.base.bean.QDFriend;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDBlackListActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactUserHolder;
import unnamed.AvatarLoader;
import unnamed.SingleClickListener;

public class QDBlackListAdapter extends BaseAdapter {

    public Context context;
    public List<QDFriend> friends;

    public QDBlackListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show after the next
     * refresh.
     */
    public void setFriends(List<QDFriend> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    /**
     * Creates the list on the first add, so adding works before setFriends is called.
     */
    public void addFriend(QDFriend friend) {
        if (friends == null) {
            friends = new ArrayList<>();
        }
        friends.add(friend);
        notifyDataSetChanged();
    }

    /**
     * Removes by index and refreshes, and does nothing while no list is set.
     */
    public void removeFriend(int index) {
        if (friends != null) {
            friends.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (friends == null) {
            return 0;
        }
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactUserHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
            holder = new ContactUserHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactUserHolder) convertView.getTag();
        }

        final QDFriend friend = friends.get(position);
        AvatarLoader.getInstance().loadAvatar(context, friend.getAccount(), friend.getName(), friend.getIcon(), holder.avatarView);
        holder.nameView.setText(friend.getName());
        holder.actionView.setText(R.string.str_remove);
        holder.actionView.setTextColor(context.getResources().getColor(R.color.colorTextRed));
        holder.actionView.setVisibility(View.VISIBLE);
        // The position is captured when the row is bound, so the activity receives the index the
        // row had at that moment.
        holder.actionView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                ((QDBlackListActivity) context).removeFromBlackList(friend.getAccount(), position);
            }
        });

        return convertView;
    }
}
