/*
 * Shows the stored cloud transfer records for one direction in a ListView built in code. onResume
 * reads the records from QDCloudFileTransDao by getDirection(), so a subclass that overrides
 * getDirection gets the same screen for another direction. clearAll deletes that direction's
 * records from the store and then empties the shown list. A tap opens the record's local file only
 * when its path is non-empty and the file is still on disk.
 */
package com.elbenor.wc.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.longchat.base.bean.QDCloudFileTrans;
import com.longchat.base.database.QDCloudFileTransDao;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtil;
import unnamed.DateUtil;
import unnamed.ItemClickListener;

/**
 * The cloud files this phone has downloaded; a tap opens the local copy where there is one.
 */
public class QDCloudDownloadFragment extends Fragment {
    /**
     * Rows on screen; onResume replaces this reference with a new list from the store each time.
     */
    public List<QDCloudFileTrans> transList = new ArrayList<>();
    public TransAdapter adapter;

    // 0 for downloads, 1 for uploads, as QDCloudDetailActivity records them.
    public int getDirection() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        // onResume and clearAll use this adapter, so both depend on onCreateView having run first.
        adapter = new TransAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                String path = transList.get(position).getFilePath();
                // A record whose file was moved or deleted is ignored on tap, with no message.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    AppUtil.openFile(getContext(), path);
                }
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume brings in records written while another screen was in front.
        transList = QDCloudFileTransDao.getInstance().getTransList(getDirection());
        adapter.setData(transList);
    }

    public void clearAll() {
        // Deletes from the store first, then clears the in-memory rows and redraws.
        QDCloudFileTransDao.getInstance().deleteTransByDirection(getDirection());
        transList.clear();
        adapter.notifyDataSetChanged();
    }

    public class TransAdapter extends QDListAdapter<QDCloudFileTrans> {
        public TransAdapter() {
            super(getContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_trans, parent, false);
            }
            // createTime is held in seconds and multiplied by 1000 for DateUtil, so 1700000000
            // becomes 1700000000000 ms.
            QDCloudFileTrans trans = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(trans.getName());
            ((TextView) convertView.findViewById(R.id.tv_info)).setText(AppUtil.formatFileSize(trans.getSize()) + "  "
                    + DateUtil.format(trans.getCreateTime() * 1000, "yyyy-MM-dd HH:mm"));
            return convertView;
        }
    }
}
