/*
 * Lists one folder of external storage at a time in a ListView built in code, starting at
 * Environment.getExternalStorageDirectory(). Every tapped entry, folder or file, goes first to the
 * host QDFilesActivity's handleSelection. A folder is then listed in place of the current one
 * through loadFiles, which filters and sorts the entries before giving them to the adapter.
 */
package com.elbenor.wc.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elbenor.wc.activity.QDFilesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.FileListAdapter;
import unnamed.ItemClickListener;

/**
 * Browses the phone's storage from its root: a tapped folder is opened, a tapped file is picked.
 */
public class QDFilePhoneFragment extends Fragment {
    public FileListAdapter adapter;

    public static QDFilePhoneFragment newInstance() {
        return new QDFilePhoneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        listView.setDivider(null);
        adapter = new FileListAdapter(getContext(), false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // The cast requires the host activity to be a QDFilesActivity.
                File file = (File) adapter.getItem(position);
                ((QDFilesActivity) getActivity()).handleSelection(file);
                if (file.isDirectory()) {
                    loadFiles(file);
                }
            }
        });
        // Called after the adapter exists, so the first listing reaches the screen.
        loadFiles(Environment.getExternalStorageDirectory());
        return listView;
    }

    /**
     * Folders first, then files, each by name; hidden entries are left out.
     */
    public void loadFiles(File dir) {
        List<File> files = new ArrayList<>();
        // listFiles returns null for a path that isn't a folder or can't be read; that case, like
        // a null dir, gives an empty list.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File file : children) {
                // Names beginning with "." are left out.
                if (!file.getName().startsWith(".")) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    // A folder always sorts before a file. Names tie-break ignoring case, so
                    // "b.txt" comes before "C.doc".
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // Calls made before onCreateView build and sort the list but show nothing.
        if (adapter != null) {
            adapter.setFiles(files);
        }
    }
}
