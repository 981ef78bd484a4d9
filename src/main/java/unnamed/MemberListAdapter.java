/*
 * Binds member rows in three variants chosen by fields set before the list is drawn. A member
 * without an account is the "everyone" row and skips all other setup. selectMode 1 shows a check
 * mark: banned accounts appear picked and dimmed, and other accounts appear picked when they are
 * in selectedIdList. In the manager list each row gets a "remove" action. The action calls back
 * into the context, which therefore must be a QDGroupManagerListActivity. Otherwise a non-zero
 * role shows a role badge.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.bean.QDGroupMember;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDListAdapter;
import com.elbenor.wc.activity.QDGroupManagerListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Group members, the owner (role 2) and managers (role 1) labelled. In the manager list each row
 * offers "remove", which the manager screen (the context) confirms. In
 * select mode 1 each row shows whether it is picked; banned accounts cannot be picked. A member
 * without an account stands for "everyone".
 */
public class MemberListAdapter extends QDListAdapter<QDGroupMember> {

    /**
     * Chooses between the "remove" action and the role badge; it is fixed at construction.
     */
    public boolean isManagerList;
    public int selectMode;
    /**
     * Lists of accounts, checked with contains on each bind.
     */
    public List<String> banIdList = new ArrayList<>();
    public List<String> selectedIdList = new ArrayList<>();

    public MemberListAdapter(Context context, boolean isManagerList) {
        super(context);
        this.isManagerList = isManagerList;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setBanIdList(List<String> banIdList) {
        // Does not refresh the list, unlike setSelectedIdList and setMembers. Set the bans before
        // either of those so the redraw uses them.
        this.banIdList = banIdList == null ? new ArrayList<String>() : banIdList;
    }

    public void setSelectedIdList(List<String> selectedIdList) {
        this.selectedIdList = selectedIdList == null ? new ArrayList<String>() : selectedIdList;
        notifyDataSetChanged();
    }

    public void setMembers(List<QDGroupMember> items) {
        this.items = items == null ? new ArrayList<QDGroupMember>() : items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        }
        ImageView checkView = convertView.findViewById(R.id.iv_member_check);
        ImageView iconView = convertView.findViewById(R.id.iv_member_icon);
        TextView nameView = convertView.findViewById(R.id.tv_member_name);
        TextView actionView = convertView.findViewById(R.id.tv_member_action);

        QDGroupMember member = items.get(position);
        final String account = member.getAccount();
        if (TextUtils.isEmpty(account)) {
            iconView.setImageResource(R.mipmap.ic_contact_group);
            nameView.setText(R.string.group_everyone);
            checkView.setVisibility(View.GONE);
            actionView.setVisibility(View.GONE);
            // Returns before the check, action and listener setup; both views are hidden so that
            // state from a recycled row does not show.
            return convertView;
        }
        String name = TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName().toString();
        AvatarLoader.getInstance().loadAvatar(context, account, name, member.getIcon(), iconView);
        nameView.setText(name);

        if (selectMode == 1) {
            checkView.setVisibility(View.VISIBLE);
            boolean banned = banIdList.contains(account);
            // A banned account shows as selected whether or not it is in selectedIdList.
            checkView.setImageResource(banned || selectedIdList.contains(account)
                    ? R.mipmap.ic_rounded_selected : R.mipmap.ic_rounded_unselect);
            // Alpha is reset to 1 for unbanned rows because a recycled view keeps the earlier 0.4.
            checkView.setAlpha(banned ? 0.4f : 1f);
        } else {
            checkView.setVisibility(View.GONE);
        }

        // Cleared on every bind so a recycled row keeps no earlier remove handler.
        actionView.setOnClickListener(null);
        if (isManagerList) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(R.string.str_remove);
            // Captures this bind's position and account for the dialog.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((QDGroupManagerListActivity) context).showRemoveManagerDialog(position, account);
                }
            });
        } else if (member.getRole() != 0) {
            actionView.setVisibility(View.VISIBLE);
            // Role 1 shows "manager"; any other non-zero role, such as 2, shows "owner".
            actionView.setText(member.getRole() == 1 ? R.string.group_role_manager : R.string.group_role_owner);
        } else {
            actionView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
