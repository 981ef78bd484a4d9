/*
 * Lists group members with avatar and display name, and in select mode adds a check mark to each
 * row. The selection lives in selectedAccounts, a list of account strings. The two-argument
 * constructor and setSelectedAccounts take that list by reference, so the caller's own list
 * changes as rows are tapped. Each tap toggles the account, redraws all rows and reports the new
 * count to the listener when one is set.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.bean.QDGroupMember;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarLoader;

/**
 * Group members who have or have not read a message. In select mode (the reminder screen) a tap
 * ticks or unticks a member in the selected accounts and reports the new count.
 */
public class QDReadStatusAdapter extends QDListAdapter<QDGroupMember> {

    /**
     * The selection holds accounts, not positions, so a member stays ticked when the member list
     * is reordered or replaced.
     */
    public List<String> selectedAccounts = new ArrayList<>();
    public boolean selectable;
    public OnSelectChangeListener onSelectChangeListener;

    public interface OnSelectChangeListener {
        void onSelectChange(int count);
    }

    public QDReadStatusAdapter(Context context) {
        super(context);
    }

    public QDReadStatusAdapter(Context context, List<String> selectedAccounts, boolean selectable) {
        super(context);
        this.selectedAccounts = selectedAccounts;
        this.selectable = selectable;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.onSelectChangeListener = listener;
    }

    public void setMembers(List<QDGroupMember> list) {
        items = list == null ? new ArrayList<QDGroupMember>() : list;
        notifyDataSetChanged();
    }

    public List<String> getSelectedAccounts() {
        // Returns the live list, not a copy.
        return selectedAccounts;
    }

    public void setSelectedAccounts(List<String> accounts) {
        this.selectedAccounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        }
        ImageView checkView = convertView.findViewById(R.id.iv_member_check);
        ImageView iconView = convertView.findViewById(R.id.iv_member_icon);
        TextView nameView = convertView.findViewById(R.id.tv_member_name);

        QDGroupMember member = items.get(position);
        final String account = member.getAccount();
        // A non-empty nickname is preferred; otherwise the member name is used.
        String name = TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName().toString();
        AvatarLoader.getInstance().loadAvatar(context, account, name, member.getIcon(), iconView);
        nameView.setText(name);

        if (selectable) {
            checkView.setVisibility(View.VISIBLE);
            // The check icon is recomputed from selectedAccounts on every bind, so a recycled row
            // never keeps another member's state.
            checkView.setImageResource(selectedAccounts.contains(account)
                    ? R.mipmap.ic_rounded_selected : R.mipmap.ic_rounded_unselect);
            // A new listener is set on each bind and captures this row's account. It is set on the
            // whole row, so tapping anywhere toggles the member.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A present account is removed (remove(Object) drops the first match);
                    // otherwise it is appended. For example, with ["a"] selected, tapping "a"
                    // leaves [] and reports 0, and tapping "b" gives ["a","b"] and reports 2.
                    if (selectedAccounts.contains(account)) {
                        selectedAccounts.remove(account);
                    } else {
                        selectedAccounts.add(account);
                    }
                    notifyDataSetChanged();
                    if (onSelectChangeListener != null) {
                        onSelectChangeListener.onSelectChange(selectedAccounts.size());
                    }
                }
            });
        } else {
            checkView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
