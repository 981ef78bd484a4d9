/*
 * Lays out the group settings grid as the member list followed by one or two action cells.
 * getCount adds 1 for the "add" cell, plus 1 more for the "remove" cell when isManager holds. For
 * example, with 5 members and a manager viewing, the count is 7: positions 0 to 4 are members, 5
 * is "add" and 6 is "remove". Each setter replaces its field and refreshes the grid, and
 * updateMemberName edits a member in place.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The member grid of the group settings: the members, then an "add" cell and, for the owner and
 * managers (role other than 0), a "remove" cell.
 */
public class GroupMemberAdapter extends BaseAdapter {

    public Context context;
    public QDGroupMember selfMember;
    public QDGroup group;
    public List<QDGroupMember> members = new ArrayList<>();

    public GroupMemberAdapter(Context context, QDGroupMember selfMember, QDGroup group) {
        this.context = context;
        this.selfMember = selfMember;
        this.group = group;
    }

    public void setSelfMember(QDGroupMember selfMember) {
        this.selfMember = selfMember;
        notifyDataSetChanged();
    }

    public void setGroup(QDGroup group) {
        this.group = group;
        notifyDataSetChanged();
    }

    public void setMembers(List<QDGroupMember> members) {
        // A null list becomes an empty one, so getCount and getView still give the action cells.
        this.members = members == null ? new ArrayList<QDGroupMember>() : members;
        notifyDataSetChanged();
    }

    public List<QDGroupMember> getMembers() {
        return members;
    }

    /**
     * Changes the member object stored at this position, so any other holder of the same object
     * sees the new nickname too; a null nickName clears it.
     */
    public void updateMemberName(int position, CharSequence nickName, String nameSp) {
        QDGroupMember member = members.get(position);
        member.setNickName(nickName == null ? null : nickName.toString());
        member.setNameSp(nameSp);
        notifyDataSetChanged();
    }

    public final boolean isManager() {
        // False when selfMember is unset, so only the "add" cell is offered until it is known.
        return selfMember != null && selfMember.getRole() != 0;
    }

    @Override
    public int getCount() {
        return members.size() + (isManager() ? 2 : 1);
    }

    @Override
    public QDGroupMember getItem(int position) {
        // Action cells have no member, so they give null.
        return position < members.size() ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_user, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.iv_grid_icon);
        TextView nameView = convertView.findViewById(R.id.tv_grid_name);
        // Hidden on every bind, not only at inflation.
        convertView.findViewById(R.id.iv_grid_mark).setVisibility(View.GONE);

        // The cell right after the last member is always "add"; any later position is "remove".
        if (position == members.size()) {
            iconView.setImageResource(R.mipmap.ic_adapter_add_member);
            nameView.setText("");
        } else if (position > members.size()) {
            iconView.setImageResource(R.mipmap.ic_adapter_remove_member);
            nameView.setText("");
        } else {
            QDGroupMember member = members.get(position);
            // The nickname is shown if it is non-empty, and the account name otherwise.
            String name = TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName().toString();
            AvatarLoader.getInstance().loadAvatar(context, member.getAccount(), name, member.getIcon(), iconView);
            nameView.setText(name);
        }
        return convertView;
    }
}
