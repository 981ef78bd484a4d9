/*
 * Feeds an Android list with contact-directory rows of mixed kinds, where each QDContact's type
 * picks both the row layout and how that row is filled. Callers load rows through setContacts,
 * addContacts and removeContacts, and set selection state through selectMode and the selected,
 * selected-department and disabled id lists. getView reads that state at bind time to draw check
 * marks. getView first builds or reuses a ContactViewHolder for the row's type, then binds the
 * name, icon and visibility flags. Department check taps go out through OnCheckListener, and the
 * adapter itself never changes the selection lists.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDContact;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtil;
import unnamed.AvatarLoader;
import unnamed.SingleClickListener;

public class QDContactAdapter extends BaseAdapter {

    public Context context;

    /**
     * Backing rows; must not be null, because getCount, getItem and getView call into it directly.
     */
    public List<QDContact> contacts;
    /**
     * Chooses which rows show a check image: 1000 shows it on department and person rows, 1002 on
     * department rows only, 1001 on person rows only, and any other value hides it everywhere.
     */
    public int selectMode;
    /**
     * Ids drawn with the selected check image on person rows (types 5, 10, 12). The list is held
     * by reference and tested with contains at each bind, so edits to the shared list show on the
     * next redraw.
     */
    public List<String> selectedIds;
    /**
     * Same as selectedIds but for department rows (type 7).
     */
    public List<String> selectedDeptIds;
    /**
     * Ids whose person-row check is made INVISIBLE rather than GONE, so the row keeps its spacing
     * but shows no check.
     */
    public List<String> disabledIds;
    public OnCheckListener listener;

    public QDContactAdapter(Context context) {
        this.context = context;
        contacts = new ArrayList<>();
        selectedIds = new ArrayList<>();
        selectedDeptIds = new ArrayList<>();
        disabledIds = new ArrayList<>();
    }

    /**
     * Copies the contacts whose id is not in array into a new list, so the list passed to
     * setContacts is left untouched. For example, rows a, b, c with array [b] leave a, c.
     */
    public void removeContacts(List<String> array) {
        List<QDContact> temp = new ArrayList<>();
        for (QDContact contact : contacts) {
            if (!array.contains(contact.getId())) {
                temp.add(contact);
            }
        }
        contacts = temp;
        notifyDataSetChanged();
    }

    /**
     * Takes effect only on the next redraw, because this setter does not call
     * notifyDataSetChanged.
     */
    public void setDisabledIds(List<String> disabledIds) {
        this.disabledIds = disabledIds;
    }

    /**
     * The list is kept, not copied, so later addContacts calls append to the caller's own list.
     */
    public void setContacts(List<QDContact> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    /**
     * Like setDisabledIds, this does not notify, so the new check state appears on the next
     * redraw.
     */
    public void setSelectedDeptIds(List<String> selectedDeptIds) {

        this.selectedDeptIds = selectedDeptIds;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public List<QDContact> getContacts() {
        return contacts;
    }

    /**
     * Appends in place to whatever list contacts currently refers to.
     */
    public void addContacts(List<QDContact> contacts) {
        this.contacts.addAll(contacts);
        notifyDataSetChanged();
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public QDContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * ListView recycles views per type and needs every getItemViewType result to be below this
     * count. Contact types 0 through 14 fit.
     */
    @Override
    public int getViewTypeCount() {
        return 15;
    }

    /**
     * The contact's own type is the view type, so a recycled convertView always comes from a row
     * of the same type, and its holder has the fields that type's binding reads.
     */
    @Override
    public int getItemViewType(int position) {
        return contacts.get(position).getType();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            holder = new ContactViewHolder();
            // Type 1 and types 5, 6 and 8–14 inflate the user layout and fill all seven holder
            // fields. Type 7 gets the department layout with only line, name and check; 4 gets the
            // title layout; 0 and 2 get the self-department layout with a name only; 3 gets a
            // spacer with no fields.
            switch (getItemViewType(position)) {
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
                    holder.icon = convertView.findViewById(R.id.iv_icon);
                    holder.line = convertView.findViewById(R.id.iv_line);
                    holder.name = convertView.findViewById(R.id.tv_name);
                    holder.check = convertView.findViewById(R.id.iv_check);
                    holder.subject = convertView.findViewById(R.id.tv_subject);
                    holder.arrow = convertView.findViewById(R.id.iv_arrow);
                    holder.point = convertView.findViewById(R.id.tv_point);
                    break;
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
                    holder.icon = convertView.findViewById(R.id.iv_icon);
                    holder.line = convertView.findViewById(R.id.iv_line);
                    holder.name = convertView.findViewById(R.id.tv_name);
                    holder.check = convertView.findViewById(R.id.iv_check);
                    holder.subject = convertView.findViewById(R.id.tv_subject);
                    holder.arrow = convertView.findViewById(R.id.iv_arrow);
                    holder.point = convertView.findViewById(R.id.tv_point);
                    break;
                case 7:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_dept, null);
                    holder.line = convertView.findViewById(R.id.iv_line);
                    holder.name = convertView.findViewById(R.id.tv_name);
                    holder.check = convertView.findViewById(R.id.iv_check);
                    break;
                case 4:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_title, null);
                    // Title rows get the activity background colour once, at inflation; because
                    // reuse is per type, recycled title views keep it.
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.colorActivityBackground, null));
                    holder.name = convertView.findViewById(R.id.tv_name);
                    break;
                case 0:
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_self_dept, null);
                    holder.name = convertView.findViewById(R.id.tv_name);
                    break;
                case 3:
                    // Spacer rows bind nothing, so their holder stays empty and the binding switch
                    // below has no case 3.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_space, null);
                    break;
                default:
                    break;
            }
            // The holder rides on the view's tag so a recycled view can skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        final QDContact contact = contacts.get(position);
        switch (contact.getType()) {
            // A recycled view may come from another row of the same type, so each binding sets the
            // visibility of every field it relies on rather than trusting the layout defaults.
            case 1:
                holder.name.setText(contact.getName());
                holder.name.setTypeface(null, Typeface.BOLD);
                AvatarLoader.getInstance().loadResource(context, R.mipmap.ic_contact_company, holder.icon);
                holder.line.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.GONE);
                holder.point.setVisibility(View.GONE);
                holder.subject.setVisibility(View.GONE);
                break;
            case 7:
                // A count of 0 shows the plain name; a department named Sales with count 12 shows
                // "Sales(12)".
                if (contact.getCount() == 0)
                    holder.name.setText(contact.getName());
                else
                    holder.name.setText(contact.getName() + "(" + contact.getCount() + ")");
                // The divider is reset to VISIBLE first, because a recycled view may have been
                // made INVISIBLE by the check below.
                holder.line.setVisibility(View.VISIBLE);
                // Hides the divider, keeping its space, when the next row is a type-3 spacer. The
                // end-of-list test comes first so contacts.get(position + 1) never reads past the
                // last row.
                if (position != getCount() - 1 && contacts.get(position + 1).getType() == 3) {
                    holder.line.setVisibility(View.INVISIBLE);
                }
                if (selectMode == 1000 || selectMode == 1002) {
                    holder.check.setVisibility(View.VISIBLE);
                    // A fresh listener is attached on each bind, replacing the one from the view's
                    // previous row, so the position and contact it reports are this row's.
                    holder.check.setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (listener != null) {
                                listener.onCheck(position, contact);
                            }
                        }
                    });
                } else {
                    holder.check.setVisibility(View.GONE);
                }
                // The check image is chosen even when the check is hidden, so it is already right
                // if selectMode later changes.
                if (selectedDeptIds.contains(contact.getId())) {
                    holder.check.setImageResource(R.mipmap.ic_rounded_selected);
                } else {
                    holder.check.setImageResource(R.mipmap.ic_rounded_unselect);
                }
                break;
            case 5:
            case 10:
            case 12:
                holder.icon.setTag(contact.getIcon());
                holder.line.setVisibility(View.VISIBLE);
                holder.point.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.GONE);
                holder.name.setTypeface(null, Typeface.NORMAL);
                // For type 10, a non-empty nickname drives the avatar and gives the label
                // "Nick(Name)"; for example, nickname Bo and name Robert show "Bo(Robert)".
                // Otherwise the plain name is used for both.
                if (contact.getType() == 10) {
                    holder.name.setText(contact.getName());
                    if (!TextUtils.isEmpty(contact.getNickName())) {
                        AvatarLoader.getInstance().loadAvatar(context, contact.getId(), contact.getNickName(), contact.getIcon(), holder.icon);
                        holder.name.setText(contact.getNickName() + "(" + contact.getName() + ")");
                    } else {
                        AvatarLoader.getInstance().loadAvatar(context, contact.getId(), contact.getName(), contact.getIcon(), holder.icon);
                    }
                    // The bracketed status line appears only when AppUtil.hasClientFlag(65536) is
                    // true. It is set GONE otherwise, so a recycled row keeps no stale status.
                    if (AppUtil.hasClientFlag(65536)) {
                        holder.subject.setVisibility(View.VISIBLE);
                        holder.subject.setText("[" + AppUtil.getUserStatusText(context, contact.getId()) + "]");
                    } else {
                        holder.subject.setVisibility(View.GONE);
                    }
                } else if (contact.getType() == 12) {
                    // Type 12 shows a fixed icon and string and ignores the contact's name.
                    AvatarLoader.getInstance().loadResource(context, R.mipmap.ic_self_pc, holder.icon);
                    holder.subject.setVisibility(View.GONE);
                    holder.name.setText(R.string.self_pc);
                } else {
                    AvatarLoader.getInstance().loadAvatar(context, contact.getId(), contact.getName(), contact.getIcon(), holder.icon);
                    holder.subject.setVisibility(View.GONE);
                    holder.name.setText(contact.getName());
                }
                // Person-row checks show in modes 1000 and 1001, except for disabled ids.
                if (selectMode == 1000 || selectMode == 1001) {
                    if (disabledIds.contains(contact.getId())) {
                        holder.check.setVisibility(View.INVISIBLE);
                    } else {
                        holder.check.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.check.setVisibility(View.GONE);
                }
                if (selectedIds.contains(contact.getId())) {
                    holder.check.setImageResource(R.mipmap.ic_rounded_selected);
                } else {
                    holder.check.setImageResource(R.mipmap.ic_rounded_unselect);
                }
                break;
            case 8:
            case 14:
                // Types 8 and 14 set only name, company icon and divider.
                holder.name.setText(contact.getName());
                AvatarLoader.getInstance().loadResource(context, R.mipmap.ic_contact_company, holder.icon);
                holder.line.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 4:
                holder.name.setText(contact.getName());
                break;
            // Type 0 shows a fixed string and ignores the contact's name.
            case 0:
                holder.name.setText(R.string.contact_structure);
                break;
            case 9:
                holder.name.setText(R.string.str_friend);
                // Type 9 sets its icon straight on the ImageView instead of through AvatarLoader.
                holder.icon.setImageResource(R.mipmap.ic_contact_apply);
                holder.line.setVisibility(View.VISIBLE);
                holder.point.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.GONE);
                holder.name.setTypeface(null, Typeface.NORMAL);
                break;
            case 11:
                holder.name.setText(R.string.str_group);
                AvatarLoader.getInstance().loadResource(context, R.mipmap.ic_contact_group, holder.icon);
                holder.line.setVisibility(View.VISIBLE);
                holder.point.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.GONE);
                holder.name.setTypeface(null, Typeface.NORMAL);
                break;
            case 6:
                holder.name.setText(contact.getName());
                holder.line.setVisibility(View.VISIBLE);
                holder.point.setVisibility(View.GONE);
                holder.name.setTypeface(null, Typeface.NORMAL);
                // Type 6 rows are told apart by id, compared ignoring case. An id other than the
                // four tested gets no icon set here.
                if (contact.getId().equalsIgnoreCase("apply")) {
                    AvatarLoader.getInstance().loadResource(context, R.mipmap.ic_contact_apply, holder.icon);
                    // With count 0 or less, the badge stays GONE from above. Counts 1–9 use size
                    // 10 and counts 10–98 use size 8. From 99 up the badge reads "99+" at size 6,
                    // so 99 itself shows "99+" because count < 99 fails.
                    int count = contact.getCount();
                    if (count > 0) {
                        // badge text shrinks as the number gets longer
                        holder.point.setVisibility(View.VISIBLE);
                        if (count < 10) {
                            holder.point.setTextSize(10.0F);
                            holder.point.setText(String.valueOf(count));
                        } else if (count < 99) {
                            holder.point.setTextSize(8.0F);
                            holder.point.setText(String.valueOf(count));
                        } else {
                            holder.point.setTextSize(6.0F);
                            holder.point.setText("99+");
                        }
                    }
                } else if (contact.getId().equalsIgnoreCase("groups")) {
                    AvatarLoader.getInstance().loadResource(context, R.mipmap.ic_contact_group, holder.icon);
                } else if (contact.getId().equalsIgnoreCase("friendLabel")) {
                    AvatarLoader.getInstance().loadResource(context, R.mipmap.ic_friend_label, holder.icon);
                    holder.line.setVisibility(View.VISIBLE);
                } else if (contact.getId().equalsIgnoreCase("villager")) {
                    AvatarLoader.getInstance().loadResource(context, R.mipmap.ic_contact_villager, holder.icon);
                    // The villager entry is the only type-6 row that hides its divider.
                    holder.line.setVisibility(View.GONE);
                }
                holder.arrow.setVisibility(View.GONE);
                break;
            case 13:
                holder.name.setText(R.string.group_member);
                AvatarLoader.getInstance().loadResource(context, R.mipmap.ic_contact_group, holder.icon);
                holder.line.setVisibility(View.VISIBLE);
                holder.point.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.GONE);
                holder.name.setTypeface(null, Typeface.NORMAL);
                break;
            default:
                break;
        }
        return convertView;
    }

    public void setListener(OnCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Fields are filled per row type at inflation, and ones a type's layout does not look up stay
     * null, so that type's binding must not touch them.
     */
    public class ContactViewHolder {
        public ImageView icon;
        public ImageView check;
        public ImageView line;
        public ImageView arrow;
        public TextView name;
        public TextView subject;
        public TextView point;
    }

    /**
     * Called only from department-row check taps, with the row's position and contact.
     */
    public interface OnCheckListener {
        void onCheck(int index, QDContact contact);
    }
}
