/*
 * Shows the members of a multi-party call with avatar and name, plus waiting indicators for
 * members whose status is 0. Members come in through setMembers and go out through getMembers, and
 * both use the same list object; a null list counts as zero rows.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDCallMember;

import java.util.List;

import unnamed.CallMultiHolder;
import unnamed.AvatarLoader;

public class QDCallMultiAdapter extends BaseAdapter {

    public Context context;
    public List<QDCallMember> members;

    public QDCallMultiAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list by reference and refreshes the rows.
     */
    public void setMembers(List<QDCallMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if (members == null) {
            return 0;
        }
        return members.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CallMultiHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_call_multi, null);
            holder = new CallMultiHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CallMultiHolder) convertView.getTag();
        }

        QDCallMember member = members.get(position);
        AvatarLoader.getInstance().loadAvatar(context, member.getId(), member.getName(), member.getAvatar(), holder.avatarView);
        holder.nameView.setText(member.getName());
        // Status 0 shows both waiting views, and any other status hides them with GONE so that
        // they take no space. Both branches set visibility because a recycled row may still hold
        // the other state.
        if (member.getStatus() == 0) {
            holder.waitingView.setVisibility(View.VISIBLE);
            holder.waitingHintView.setVisibility(View.VISIBLE);
        } else {
            holder.waitingView.setVisibility(View.GONE);
            holder.waitingHintView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns the held list itself, so changes made through it appear only after
     * notifyDataSetChanged is called.
     */
    public List<QDCallMember> getMembers() {
        return members;
    }
}
