/*
 * Lists cloud shares fetched from QDCloudManager for the type passed to newInstance. For type 0 it
 * also lets the user pick shares and end them in one request. The fragment holds the shares, the
 * picked share ids and an editing flag. Changes to the picks or the editing flag go through
 * updateButtons, which also sets the host QDCloudShareListActivity's title buttons and the
 * cancel-share bar, so the host must be that activity. loadShares runs on each resume and after a
 * successful cancel, and it clears and refills shares in place.
 */
package com.elbenor.wc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.manager.QDCloudManager;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDListAdapter;
import com.elbenor.wc.activity.QDCloudShareActivity;
import com.elbenor.wc.activity.QDCloudShareListActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtil;

/**
 * Type 0 lists the user's own shares: a tap edits one, a long press starts picking shares to end.
 * Type 1 lists the files shared with the user.
 */
public class QDCloudShareListFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView; it picks both the server list and whether tapping
     * and long-pressing do anything.
     */
    public int type;
    public List<JsonObject> shares = new ArrayList<>();
    /**
     * Ids of picked shares. A tap toggles an id here, and toggleSelectAll fills or empties the
     * list.
     */
    public List<String> selectedIds = new ArrayList<>();
    public boolean editing;
    public ShareAdapter adapter;
    public View cancelShareView;

    public static QDCloudShareListFragment newInstance(int type) {
        QDCloudShareListFragment fragment = new QDCloudShareListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() holds "type" only when the fragment was built through newInstance.
        type = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.fragment_cloud_share_list, container, false);
        ListView listView = view.findViewById(R.id.lv_list);
        cancelShareView = view.findViewById(R.id.tv_cancel_share);
        adapter = new ShareAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Every share object needs an "id" member; both the picks and the edit screen use
                // it.
                String shareId = shares.get(position).get("id").getAsString();
                if (editing) {
                    // remove returns false when the id is absent, so one call toggles: the first
                    // tap adds it, the second removes it.
                    if (!selectedIds.remove(shareId)) {
                        selectedIds.add(shareId);
                    }
                    updateButtons();
                } else if (type == 0) {
                    Intent intent = new Intent(getContext(), QDCloudShareActivity.class);
                    intent.putExtra("shareId", shareId);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Only type 0 enters editing. Returning true consumes the long press, so the click
                // listener doesn't also fire for it.
                if (type == 0 && !editing) {
                    editing = true;
                    updateButtons();
                }
                return true;
            }
        });
        cancelShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is sent, so picks changed while the request is pending don't alter what
                // is being cancelled.
                QDCloudManager.getInstance().cancelShare(new ArrayList<>(selectedIds), new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        // Editing ends and picks clear before the list is fetched again.
                        cancelEdit();
                        loadShares();
                    }

                    @Override
                    public void onError(String error) {
                        QDUtil.showToast(getContext(), error);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadShares();
    }

    public void loadShares() {
        QDCloudManager.getInstance().getShareList(type, new QDResultCallBack<JsonArray>() {
            @Override
            public void onSuccess(JsonArray data) {
                // Old rows stay on screen until the response arrives, then they are replaced all
                // at once.
                shares.clear();
                for (int i = 0; i < data.size(); i++) {
                    shares.add(data.get(i).getAsJsonObject());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(getContext(), error);
            }
        });
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isAllSelected() {
        // With 3 shares and 3 picked ids this is true. An empty list never counts as all selected.
        return !shares.isEmpty() && selectedIds.size() == shares.size();
    }

    public void cancelEdit() {
        editing = false;
        selectedIds.clear();
        updateButtons();
    }

    public void toggleSelectAll() {
        // With 2 of 3 picked, this selects all 3. With 3 of 3 picked, it clears them all.
        boolean all = isAllSelected();
        selectedIds.clear();
        if (!all) {
            for (JsonObject share : shares) {
                selectedIds.add(share.get("id").getAsString());
            }
        }
        updateButtons();
    }

    // The host's title buttons and this list's check boxes follow the editing state.
    public void updateButtons() {
        QDCloudShareListActivity activity = (QDCloudShareListActivity) getActivity();
        activity.setButtonsVisibility(editing ? View.VISIBLE : View.GONE);
        // The label names what the next press will do: when everything is picked it offers to
        // unselect.
        activity.setButtonText(isAllSelected() ? R.string.all_unselected : R.string.all_selected);
        cancelShareView.setVisibility(editing ? View.VISIBLE : View.GONE);
        // Rebinds the rows so the check boxes show or hide with the editing flag.
        adapter.notifyDataSetChanged();
    }

    public class ShareAdapter extends QDListAdapter<JsonObject> {
        public ShareAdapter() {
            super(getContext());
            // The adapter gets the fragment's shares list itself, which loadShares refills in
            // place.
            setData(shares);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_share, parent, false);
            }
            // expire_time is in seconds and is multiplied by 1000 before formatting. The obj_name
            // and create_uname members must be present.
            JsonObject share = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(share.get("obj_name").getAsString());
            ((TextView) convertView.findViewById(R.id.tv_info)).setText(share.get("create_uname").getAsString() + "  "
                    + getString(R.string.str_validity) + " " + DateUtil.format(share.get("expire_time").getAsLong() * 1000, "yyyy-MM-dd"));
            CheckBox checkBox = convertView.findViewById(R.id.cb_select);
            checkBox.setVisibility(editing ? View.VISIBLE : View.GONE);
            // Checked state comes from selectedIds, not from the recycled view, so reused rows
            // don't keep stale ticks.
            checkBox.setChecked(selectedIds.contains(share.get("id").getAsString()));
            return convertView;
        }
    }
}
