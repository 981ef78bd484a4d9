/*
 * Shows the caller's picked departments and users in one list, with a title that counts each, and
 * lets any entry be removed. newInstance stores the four lists it is given as the same objects, so
 * a removal edits the caller's data directly: the contact leaves its contact list and its id
 * leaves the matching id list. Each removal redraws the list and the title, and removing the last
 * entry closes the dialog. Every way of closing ends in onDismiss, which runs the listener so the
 * caller can read its lists again.
 */
package com.elbenor.wc.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDContact;

import java.util.List;

import unnamed.AvatarLoader;

/**
 * The picked users and departments; removing one takes it out of the caller's own lists, which
 * the caller reads again when the dialog is dismissed.
 */
public class QDSelectedDialogFragment extends DialogFragment {
    /**
     * Runs after the dialog closes, whether from the close button, from removing the last entry or
     * from any other dismissal.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * users is edited together with userIds, and depts together with deptIds: a removal takes the
     * contact from one and its id from the other.
     */
    public List<QDContact> users;
    public List<String> userIds;
    public List<QDContact> depts;
    public List<String> deptIds;
    public OnDismissListener onDismissListener;
    /**
     * Kept so that updateTitle can run again from the adapter after each removal; it is set only
     * once onCreateView has run.
     */
    public TextView titleText;

    public static QDSelectedDialogFragment newInstance(List<QDContact> users, List<String> userIds,
                                                       List<QDContact> depts, List<String> deptIds) {
        QDSelectedDialogFragment fragment = new QDSelectedDialogFragment();
        fragment.users = users;
        fragment.userIds = userIds;
        fragment.depts = depts;
        fragment.deptIds = deptIds;
        return fragment;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_selected, container, false);
        titleText = view.findViewById(R.id.tv_title);
        ListView listView = view.findViewById(R.id.lv_list);
        listView.setAdapter(new SelectedAdapter());
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Fills in the starting counts; each later refresh comes from a removal.
        updateTitle();
        return view;
    }

    public void updateTitle() {
        // The department count is the first format argument and the user count the second.
        titleText.setText(getString(R.string.had_selected_dept_and_user, depts.size(), users.size()));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional; without one, closing only dismisses.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    // Departments first, then users.
    public class SelectedAdapter extends BaseAdapter {
        /**
         * Both lists share one scrolling list, so the row count is their sum.
         */
        @Override
        public int getCount() {
            return depts.size() + users.size();
        }

        @Override
        public QDContact getItem(int position) {
            // Positions below depts.size() are departments, and the rest map into users after
            // subtracting that size. With 2 departments and 3 users, position 3 is users.get(1).
            return position < depts.size() ? depts.get(position) : users.get(position - depts.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a layout is inflated only when none is given, and every field,
            // including the remove listener, is set again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_contact, parent, false);
            }
            QDContact contact = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(contact.getName());
            AvatarLoader.getInstance().loadAvatar(parent.getContext(), contact.getId(), contact.getName(), contact.getIcon(),
                    (ImageView) convertView.findViewById(R.id.iv_avatar));
            // position is fixed when the row is bound; notifyDataSetChanged below rebinds the
            // rows, so each listener gets its new position after entries shift.
            convertView.findViewById(R.id.tv_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same split as getItem: the contact is removed by index, and the id
                    // of the removed contact then comes out of the matching id list.
                    if (position < depts.size()) {
                        deptIds.remove(depts.remove(position).getId());
                    } else {
                        userIds.remove(users.remove(position - depts.size()).getId());
                    }
                    notifyDataSetChanged();
                    updateTitle();
                    // An empty list closes the dialog, which also runs onDismiss and the caller's
                    // listener.
                    if (getCount() == 0) {
                        dismiss();
                    }
                }
            });
            return convertView;
        }
    }
}
