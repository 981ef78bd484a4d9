/*
 * Runs a keyword search against the remote cloud drive and lists the matches, each built into a
 * QDCloud by parseCloud. While typing, a hint line echoes the keyword in colour; the keyboard's
 * search action sends the query, and the reply replaces the adapter's data. Tapping a row opens a
 * local copy or starts a download. The adapter's action callback stores selectedPosition and opens
 * an options dialog whose rename and delete paths later read that stored row. Rename and delete
 * need power bit 4 and downloading needs bit 1, while a power of 0 allows every action.
 */
package com.elbenor.wc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDCloudFileTrans;
import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDCloudFileTransDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDCloudAdapter;
import com.elbenor.wc.entity.QDCloud;
import com.elbenor.wc.view.QDWarnDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPaths;
import unnamed.AppUtil;
import com.google.gson.JsonArray;
import unnamed.ItemClickListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 搜索远程云盘文件
 */
public class QDSearchCloudFileActivity extends QDBaseActivity {

    public EditText searchInput;
    public TextView cancelView;
    public ImageView clearView;
    public TextView infoView;
    public ListView listView;

    public QDCloudAdapter adapter;

    /**
     * Permission bit mask taken from the "power" extra, default 0; 0 allows everything, otherwise
     * bit 4 gates rename and delete and bit 1 gates downloading.
     */
    public int power;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_remote);

        bindViews();
        adapter = new QDCloudAdapter(context);
        adapter.setOnActionListener(itemActionListener);
        listView.setAdapter(adapter);

        setListeners();

        power = getIntent().getIntExtra("power", 0);

        // The warn dialog is set up once here; its confirm listener deletes whatever row
        // selectedPosition names, so it must only be shown after an options choice has set that
        // field.
        getWarnDialog().setCancelable(true);
        getWarnDialog().setTitle(R.string.is_del);
        getWarnDialog().setConfirmListener(deleteConfirmListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 141: the new name for the row chosen in the options dialog; search results are files.
        if (requestCode == 141 && resultCode == RESULT_OK && data != null) {
            final String name = data.getStringExtra("info");
            getWaitingDialog().show();
            // The row comes from selectedPosition, stored when the options dialog opened; on
            // success only that adapter row's name changes, and no new search is run.
            QDClient.getInstance().getCloudManager().renameFile(adapter.getItem(selectedPosition).getId(), name, new QDResultCallBack() {
                @Override
                public void onError(String error) {
                    getWaitingDialog().dismiss();
                    QDUtil.showToast(context, error);
                }

                @Override
                public void onSuccess(Object object) {
                    getWaitingDialog().dismiss();
                    adapter.updateName(selectedPosition, name);
                }
            });
        }
    }

    public final void bindViews() {
        searchInput=findViewById(R.id.et_search);
        cancelView=findViewById(R.id.tv_cancel);
        clearView=findViewById(R.id.iv_clear);
        infoView=findViewById(R.id.tv_info);
        listView=findViewById(R.id.lv_list);
    }

    public final void setListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the hint; otherwise the fixed prefix plus the highlighted
                // keyword is rebuilt on every change, so the hint always matches the current
                // input.
                if (s.length() == 0) {
                    infoView.setVisibility(View.GONE);
                } else {
                    infoView.setVisibility(View.VISIBLE);
                    infoView.setText(R.string.search_remote_cloud);
                    infoView.append(highlightKeyword(s));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The raw, untrimmed text is sent, and an empty field still triggers a search.
                    searchCloudFiles(searchInput.getText().toString());
                }
                // Returning false leaves the event unconsumed, so the editor's default handling of
                // the action still runs.
                return false;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                QDCloud item = adapter.getItem(position);
                // A tap passes mustDownload false, so a complete local copy is opened rather than
                // just reported with a toast.
                openOrDownload(item, false);
            }
        });
    }

    /**
     * 搜索文件
     */
    public final void searchCloudFiles(String key) {
        getWaitingDialog().show();
        // The waiting dialog shown here is dismissed in both callbacks, so every request path
        // closes it.
        QDClient.getInstance().getCloudManager().searchCloudFile(key, new QDResultCallBack<JsonArray>() {
            @Override
            public void onSuccess(JsonArray array) {
                getWaitingDialog().dismiss();
                List<QDCloud> result = new ArrayList<>();
                // Each array element must be a JSON object; the new list replaces the old one, so
                // an empty array clears the screen.
                for (JsonElement node : array) {
                    JsonObject item = node.getAsJsonObject();
                    result.add(parseCloud(item));
                }
                adapter.setData(result);
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, error);
            }
        });
    }

    public final SpannableString highlightKeyword(CharSequence s) {
        SpannableString ss = new SpannableString(s);
        // The colour span covers the whole keyword, from 0 to its length, because the caller
        // appends only the keyword after the prefix text.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4D81EB")), 0, s.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return ss;
    }

    /**
     * 打开已下载文件，或下载文件
     */
    public final void openOrDownload(QDCloud cloud, boolean mustDownload) {
        // The local copy is keyed by md5 plus the extension AppUtil derives from the name, so two
        // cloud files with the same content and extension map to one local path.
        String path = AppPaths.DOWNLOAD_DIR + cloud.getMd5() + AppUtil.getFileExtension(cloud.getName());
        File file = new File(path);
        if (file.exists()) {
            // A matching byte count counts as a finished download; otherwise the current local
            // length is stored as the read length before startDownload is called. For example, a
            // 1000-byte local file against a size of 4000 sets the read length to 1000.
            if (file.length() == cloud.getSize()) {
                if (mustDownload) {
                    QDUtil.showToast(context, R.string.cloud_downloaded_open);
                } else {
                    AppUtil.openFileByType(context, path, cloud.getName());
                }
            } else {
                cloud.setReadLength(file.length());
                startDownload(cloud);
            }
            return;
        }

        // With nothing at the md5 path, the transfer record found by md5 may point to another
        // path; an existing file there is used without any size check.
        QDCloudFileTrans trans = QDCloudFileTransDao.getInstance().getTransById(cloud.getMd5());
        if (trans != null) {
            file = new File(trans.getFilePath());
            if (file.exists()) {
                if (mustDownload) {
                    QDUtil.showToast(context, R.string.cloud_downloaded_open);
                } else {
                    AppUtil.openFileByType(context, file.getPath(), cloud.getName());
                }
            } else {
                startDownload(cloud);
            }
        } else {
            startDownload(cloud);
        }
    }

    // 将json数据生成 云端文件
    public final QDCloud parseCloud(JsonObject item) {
        // Type 3 and status 3 are fixed, so every search result is handled as a file by the type
        // checks below. Each key read here must be present, because JsonObject.get returns null
        // for a missing key and the following getAs call then throws.
        QDCloud cloud = new QDCloud();
        cloud.setType(3);
        cloud.setId(item.get("id").getAsString());
        cloud.setName(item.get("name").getAsString());
        cloud.setCreateName(item.get("create_uname").getAsString());
        cloud.setCreateId(item.get("create_uid").getAsString());
        cloud.setCreateTime(item.get("create_time").getAsLong());
        cloud.setRootId(item.get("root_id").getAsString());
        cloud.setpId(item.get("folder_id").getAsString());
        cloud.setStatus(3);
        cloud.setSize(item.get("size").getAsLong());
        cloud.setUrl(item.get("url_original").getAsString());
        cloud.setMd5(item.get("md5").getAsString());

        return cloud;
    }

    /**
     * 展示云文件操作对话框，包括重命名、下载、转发、删除
     */
    public final void showCloudOptions(QDCloud cloud) {
        String[] names;
        // Type 2 items get only rename and delete; every other type gets four choices. Because
        // parseCloud always sets type 3, rows from this search show all four.
        if (cloud.getType() == 2) {
            names = new String[]{getResources().getString(R.string.cloud_rename),
                    getResources().getString(R.string.str_del)};
        } else {
            names = new String[]{getResources().getString(R.string.cloud_rename),
                    getResources().getString(R.string.cloud_download),
                    getResources().getString(R.string.str_forward),
                    getResources().getString(R.string.str_del)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(cloud.getName());
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choices are matched by their localized label, ignoring case, not by index, so
                // the labels in the arrays above must stay identical to the strings compared here.
                String name = names[which];
                if (name.equalsIgnoreCase(getResources().getString(R.string.cloud_rename))) {
                    // For example, power 5 has bit 4 set and may rename, while power 2 has no bit
                    // 4 and gets the no-permission toast.
                    if (power == 0 || (power & 4) != 0) {
                        Intent intent = new Intent(context, QDCloudSetNameActivity.class);
                        intent.putExtra("info", cloud.getName());
                        intent.putExtra("title", getResources().getString(R.string.cloud_rename));
                        // isFile is true only for type 3 items.
                        intent.putExtra("isFile", cloud.getType() == 3);
                        startActivityForResult(intent, 141);
                    } else {
                        QDUtil.showToast(context, R.string.cloud_no_permission_modify);
                    }
                } else if (name.equalsIgnoreCase(getResources().getString(R.string.str_del))) {
                    if (power == 0 || (power & 4) != 0) {
                        getWarnDialog().show();
                    } else {
                        QDUtil.showToast(context, R.string.cloud_no_permission_modify);
                    }
                } else if (name.equalsIgnoreCase(getResources().getString(R.string.str_forward))) {
                    shareCloudFile(cloud);
                } else if (name.equalsIgnoreCase(getResources().getString(R.string.cloud_download))) {
                    // mustDownload true makes a complete local copy produce a toast instead of
                    // opening the file.
                    openOrDownload(cloud, true);
                }
            }
        });
        builder.show();
    }

    /**
     * 开始下载文件
     */
    public final void startDownload(QDCloud cloud) {
        // 判断文件是否可在线预览
        if (AppUtil.isDocument(cloud.getName())
                && AppUtil.hasClientFlag(1048576)
                && cloud.getSize() <= AppUtil.getOfficeOnlineMaxSize()) {
            ((QDBaseActivity)context).openWpsDocument(cloud.getId());
        } else {
            // Reached only when the document online-preview test above fails. For example, power 1
            // or 0 may download, while power 4 is refused.
            if (power == 0 || (power & 1) != 0) {
                // A transfer record with direction 0 and status 4 is saved before the download
                // screen opens; it carries the md5 that openOrDownload later uses to look records
                // up.
                QDCloudFileTrans transInfo = new QDCloudFileTrans();
                transInfo.setFolderId(cloud.getpId());
                transInfo.setRootId(cloud.getRootId());
                transInfo.setName(cloud.getName());
                transInfo.setStatus(4);
                transInfo.setCreateTime(cloud.getCreateTime());
                transInfo.setCreateId(cloud.getCreateId());
                transInfo.setCreateName(cloud.getCreateName());
                transInfo.setDirection(0);
                transInfo.setSize(cloud.getSize());
                transInfo.setMd5(cloud.getMd5());
                QDCloudFileTransDao.getInstance().insertTrans(transInfo);

                Intent intent = new Intent(context, QDCloudFileDownloadActivity.class);
                // The passed cloud carries any read length set in openOrDownload.
                intent.putExtra("cloud", cloud);
                intent.putExtra("power", power);
                startActivity(intent);
            } else {
                QDUtil.showToast(context, R.string.cloud_no_permission_download);
            }
        }
    }

    /**
     * 转发云文件给联系人
     */
    public final void shareCloudFile(QDCloud cloud) {
        // Builds a file message whose fileInfo is the Gson JSON of the file body and whose subject
        // is the third entry of chat_msg_subject, then hands it to the contact picker.
        QDMessage message = new QDMessage();
        QDFileBody fileBody = new QDFileBody();
        fileBody.setId(cloud.getId());
        fileBody.setName(cloud.getName());
        fileBody.setSize(cloud.getSize());
        fileBody.setUrl(cloud.getUrl());
        message.setFileInfo(QDGson.getGson().toJson(fileBody));
        message.setType("file");
        message.setSubject(context.getResources().getStringArray(R.array.chat_msg_subject)[2]);

        Intent intent = new Intent(context, QDSelectContactActivity.class);
        intent.putExtra("selectMode", 1003); // 选择联系人
        intent.putExtra("message", message);
        startActivity(intent);
    }

    /**
     * 云盘Item操作 回调
     **/
    public QDCloudAdapter.OnActionListener itemActionListener = new QDCloudAdapter.OnActionListener() {
        @Override
        public void onAction(int position, QDCloud cloud) {
            // The position is saved before the dialog opens so that the rename result and the
            // delete confirmation can find this row later.
            selectedPosition = position;
            showCloudOptions(cloud);
        }
    };
    /**
     * Shared row index: written only by itemActionListener and read by onActivityResult and
     * deleteConfirmListener.
     */
    public int selectedPosition;

    public QDWarnDialog.OnConfirmListener deleteConfirmListener = new QDWarnDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            // The item is read at confirm time. On success the row at selectedPosition is removed,
            // and for files the md5-keyed local copy and its transfer records are deleted as well;
            // folders are only removed from the list.
            final QDCloud cloud = adapter.getItem(selectedPosition);
            QDResultCallBack callback = new QDResultCallBack() {
                @Override
                public void onError(String error) {
                    getWaitingDialog().dismiss();
                    QDUtil.showToast(context, error);
                }

                @Override
                public void onSuccess(Object object) {
                    getWaitingDialog().dismiss();
                    adapter.removeItem(selectedPosition);
                    if (cloud.getType() == 3) {
                        String path = AppPaths.DOWNLOAD_DIR + cloud.getMd5() + AppUtil.getFileExtension(cloud.getName());
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                        QDCloudFileTransDao.getInstance().deleteTransByMd5(cloud.getMd5());
                    }
                }
            };
            getWaitingDialog().show();
            // Type 2 is deleted as a folder and type 3 as a file; the same callback handles both.
            if (cloud.getType() == 2) {
                QDClient.getInstance().getCloudManager().deleteFolder(cloud.getId(), callback);
            } else if (cloud.getType() == 3) {
                QDClient.getInstance().getCloudManager().deleteFile(cloud.getId(), callback);
            }
        }
    };
}
