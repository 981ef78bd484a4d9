/*
 * Shows the files shared in one group, named by the "groupId" intent extra, and lets the user
 * open, upload and delete them. onCreate connects a swipe list to a QDGroupFileAdapter and fills
 * it through loadGroupFiles. The upload, download and delete callbacks all update that adapter.
 * Tapping a row resolves a local path with localFilePath, then opens a local copy if one exists or
 * downloads the file first. The upload button starts a picker for a result; onActivityResult
 * uploads the chosen file and appends the server's model to the adapter.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDFileModel;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDGroupFileAdapter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.ItemClickListener;
import com.baoyz.swipemenulistview.SwipeMenuCreator;

public class QDGroupFileActivity extends QDBaseActivity
{
    private QDGroupFileAdapter adapter;
    private SwipeMenuListView fileListView;
    private View emptyView;
    /**
     * Comes from the "groupRole" extra. 0 is also the default when the extra is absent, and with 0
     * the user may delete only files they uploaded.
     */
    private int groupRole;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is handled, and the chosen path is read from the "filePath"
        // extra of the returned intent.
        if (resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("filePath");
            File theFile = new File(filePath);
            // Upload metadata tags the file as a group file of the current group and the logged-in
            // user, under its bare file name.
            Map<String, String> params = new HashMap<>();
            params.put("type", "group");
            params.put("name", theFile.getName());
            params.put("group_id", getIntent().getStringExtra("groupId"));
            params.put("user_id", QDLoginInfo.getInstance().getUserId());

            // The waiting dialog stays up until a callback below dismisses it, on success or
            // failure.
            getWaitingDialog().showDialog();
            QDClient.getInstance().getFileManager().uploadFile(theFile, params, new QDFileCallBack<QDFileModel>()
            {
                @Override
                public void onUploadSuccess(QDFileModel result)
                {
                    getWaitingDialog().dismissDialog();
                    // The server's model for the new file is appended to the adapter, so the list
                    // updates without reloading.
                    adapter.addFile(result);
                }

                @Override
                public void onUploadFailed(String message)
                {
                    getWaitingDialog().dismissDialog();
                    QDUtil.showToast(context, R.string.file_upload_failed);
                }

                // Upload progress is not shown; the waiting dialog covers the whole upload.
                @Override
                public void onUploading(String path, int progress)
                {

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_application);

        initTitleBar();
        initViews();

        groupRole = getIntent().getIntExtra("groupRole", 0);

        titleBackText.setText(R.string.group_file);
        // When client flag 8 is set the upload button is hidden, otherwise it is shown.
        if (AppUtil.hasClientFlag(8)) {
            titleRightText.setVisibility(View.GONE);
        }
        else {
            titleRightText.setVisibility(View.VISIBLE);
        }
        titleRightText.setText(R.string.str_upload);

        adapter = new QDGroupFileAdapter(context);

        // Each row gets one swipe item, the delete item at index 0, which the menu click listener
        // below handles.
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {

            @Override
            public void create(SwipeMenu menu)
            {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(AppUtil.dpToPx(context, 90));
                // set item title
                deleteItem.setTitle(R.string.str_del);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        fileListView.setMenuCreator(creator);
        fileListView.setAdapter(adapter);

        // The adapter must be attached before loading, because the load callback fills it through
        // setFiles.
        loadGroupFiles();

        titleRightText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, QDFilesActivity.class);
                // Request code 104 opens the file picker, and its result arrives in
                // onActivityResult.
                startActivityForResult(intent, 104);
            }
        });

        fileListView.setOnItemClickListener(new ItemClickListener()
        {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id)
            {
                final QDFileModel file = adapter.getItem(position);

                // A name that would resolve outside the files directory gives null. It is reported
                // as a download failure and nothing is written.
                String filePath = localFilePath(file.getName());
                if (filePath == null) {
                    QDUtil.showToast(context, R.string.file_download_failed);
                    return;
                }
                File theFile = new File(filePath);
                // An existing local copy is opened directly. Otherwise the file is downloaded to
                // that path and opened when the download succeeds.
                if (theFile.exists()) {
                    AppUtil.openFile(context, filePath);
                }
                else {
                    downloadFile(filePath, file.getUrl());
                }

            }
        });

        fileListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index)
            {
                // Example: a file uploaded by another account can still be deleted when groupRole
                // is 1, but not when it is 0; account ids compare case-insensitively.
                QDFileModel file = adapter.getItem(position);
                // only the uploader or a member with a group role may delete
                if (!file.getCreateUaccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId()) && groupRole == 0) {
                    QDUtil.showToast(context, R.string.cloud_no_permission_del);
                }
                else {
                    getWaitingDialog().showDialog();
                    // The request uses the file's own group id and gid, and the row is removed
                    // only after the server confirms.
                    QDClient.getInstance().getGroupManager().deleteGroupFile(file.getGroupId(), file.getGid(), new QDResultCallBack()
                    {
                        @Override
                        public void onError(String message)
                        {
                            getWaitingDialog().dismissDialog();
                            QDUtil.showToast(context, message);
                        }

                        @Override
                        public void onSuccess(Object result)
                        {
                            getWaitingDialog().dismissDialog();
                            // position is the one captured when the swipe item was tapped; the
                            // adapter removes the row by that index.
                            adapter.removeFile(position);
                        }
                    });
                }

                // Returning false lets the swipe list close the open menu after the click.
                return false;
            }
        });
    }

    /**
     * Fetches the group's file list from the server and hands it to the adapter with setFiles. On
     * error the list keeps its current rows and the server's message is shown.
     */
    private void loadGroupFiles()
    {
        getWaitingDialog().showDialog();
        QDClient.getInstance().getGroupManager().getGroupFile(getIntent().getStringExtra("groupId"), new QDResultCallBack<List<QDFileModel>>()
        {
            @Override
            public void onSuccess(List<QDFileModel> result)
            {
                getWaitingDialog().dismissDialog();
                adapter.setFiles(result);
            }

            @Override
            public void onError(String message)
            {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, message);
            }
        });
    }

    /**
     * Maps a server file name to a path inside AppPaths.fileDir. Only the last name component is
     * kept, so "docs/report.pdf" becomes fileDir + "report.pdf". The canonical form of that path
     * must still lie under the canonical directory. The check compares against the directory with
     * a trailing separator, so a sibling directory whose name only starts with the same text does
     * not match. A null name, a path outside the directory or an I/O error while resolving gives
     * null.
     */
    private String localFilePath(String name)
    {
        if (name == null) {
            return null;
        }
        String filePath = AppPaths.fileDir + new File(name).getName();
        try {
            String base = new File(AppPaths.fileDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return null;
            }
        }
        catch (IOException e) {
            return null;
        }
        return filePath;
    }

    private void initViews()
    {
        fileListView = findViewById(R.id.lv_list);
        emptyView = findViewById(R.id.view_stub);
        // The list shows the view_stub view whenever the adapter has no rows.
        fileListView.setEmptyView(emptyView);
    }

    /**
     * Downloads the url, made absolute by AppUtil.toAbsoluteUrl, to filePath. On success it opens
     * the file at the path the callback reports.
     */
    private void downloadFile(String filePath, String url)
    {
        getWaitingDialog().showDialog();
        QDClient.getInstance().getFileManager().downloadFile(filePath, AppUtil.toAbsoluteUrl(url), new QDFileDownLoadCallBack()
        {
            // Download progress is ignored; only the waiting dialog shows that work is under way.
            @Override
            public void onDownLoading(int process)
            {
            }

            @Override
            public void onDownLoadSuccess(String filePath)
            {
                getWaitingDialog().dismissDialog();
                AppUtil.openFile(context, filePath);
            }

            @Override
            public void onDownLoadFailed(String message)
            {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.file_download_failed);
            }
        });
    }

}
