/*
 * Lists muted group members, each with a red remove button that asks the hosting activity to
 * unmute that member. The Context given to the constructor must be a QDGroupMuteActivity, because
 * the click handler casts it. members stays null until setMembers, and the count is 0 until then.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.longchat.base.bean.QDGroupMember;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDGroupMuteActivity;

import java.util.List;

import unnamed.AvatarLoader;
import unnamed.MemberViewHolder;

public class QDGroupMuteAdapter extends BaseAdapter{

    public Context context;
    public List<QDGroupMember> members;

    public QDGroupMuteAdapter(Context context) {
        this.context = context;
    }

    public void setMembers(List<QDGroupMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (members == null) {
            return 0;
        } else {
            return members.size();
        }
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MemberViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
            holder = new MemberViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        // The background is set to white on every bind, not only at inflation.
        convertView.setBackgroundColor(Color.WHITE);
        final QDGroupMember member = members.get(position);
        // The avatar uses the nickname when it is non-empty, while the label below always shows
        // the real name.
        String name = member.getName();
        if (!TextUtils.isEmpty(member.getNickName())) {
            name = member.getNickName();
        }
        AvatarLoader.getInstance().loadAvatar(context, member.getAccount(), name, member.getIcon(), holder.icon);
        holder.name.setText(member.getName());
        holder.action.setVisibility(View.VISIBLE);
        holder.action.setTextColor(Color.WHITE);
        holder.action.setBackgroundResource(R.drawable.bg_red_round_4dp_btn);
        holder.action.setText(R.string.str_remove);
        // A new listener per bind carries this row's account and position into unmuteMember,
        // replacing the one from the view's previous row.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QDGroupMuteActivity) context).unmuteMember(member.getAccount(), position);
            }
        });
        return convertView;
    }
}
