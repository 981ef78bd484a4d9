/*
 * Binds the member picker for a group call, one row per member with an avatar, name and check
 * mark. Banned accounts show as picked at 0.4 alpha, and isEnabled turns their rows off so the
 * list does not deliver clicks for them. The ban list is fixed at construction, while
 * setSelectedAccounts replaces the picked set and redraws.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Group members to call: each row shows whether it is picked. Banned accounts (already in the
 * call) show as picked and dimmed.
 */
public class MemberSelectAdapter extends QDListAdapter<QDGroupMember> {

    public List<String> banIds;
    public List<String> selectedAccounts = new ArrayList<>();

    public MemberSelectAdapter(Context context, List<QDGroupMember> members, List<String> banIds) {
        super(context);
        setData(members);
        // A null ban list becomes empty so the contains checks in isEnabled and getView need no
        // null test.
        this.banIds = banIds == null ? new ArrayList<String>() : banIds;
    }

    public void setSelectedAccounts(List<String> accounts) {
        this.selectedAccounts = accounts == null ? new ArrayList<String>() : accounts;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // A disabled row gets no item click from the list view, so banned members cannot be
        // toggled.
        return !banIds.contains(items.get(position).getAccount());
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
        String account = member.getAccount();
        String name = TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName().toString();
        AvatarLoader.getInstance().loadAvatar(context, account, name, member.getIcon(), iconView);
        nameView.setText(name);
        boolean banned = banIds.contains(account);
        checkView.setVisibility(View.VISIBLE);
        // Picked or banned shows the selected mark; every other row shows unselected, so recycled
        // rows are reset.
        checkView.setImageResource(banned || selectedAccounts.contains(account)
                ? R.mipmap.ic_rounded_selected : R.mipmap.ic_rounded_unselect);
        // Reset to full opacity for unbanned rows, since recycled views keep the dimmed alpha.
        checkView.setAlpha(banned ? 0.4f : 1f);
        return convertView;
    }
}
