/*
 * Activity that shows one level of a cloud drive and lets the user browse, upload to, manage and
 * send from it. The "type" extra picks the listing: 0 is the personal root, 1 is the company list
 * of shared roots, 2 is a folder and 4 is a shared root. loadList fetches the listing and the
 * callbacks parse it into QDCloud entries. applySort orders the entries and hands them to the
 * adapter. Tapping a folder or shared root starts a new instance of this activity with the same
 * mode extras, so nested screens stack up. Posting the string "finishCloud" on EventBus closes
 * every registered instance at once. A non-null "message" extra turns the screen into a
 * save-destination picker, and "isMulti" turns on file selection through the shared
 * CloudSelection.
 */
package com.elbenor.wc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDCloudFileTrans;
import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.command.response.QDResponseGMSG;
import com.longchat.base.command.response.QDResponseMSG;
import com.longchat.base.database.QDCloudFileTransDao;
import com.longchat.base.http.QDCloudFileManager;
import com.longchat.base.http.QDGson;
import com.longchat.base.manager.QDCloudManager;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDCloudAdapter;
import com.elbenor.wc.entity.QDCloud;
import com.elbenor.wc.view.QDWarnDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.CloudSelectHolder;
import unnamed.CloudSelection;
import unnamed.ItemClickListener;
import unnamed.LocationPermissions;
import unnamed.PermissionHelper;
import unnamed.SingleClickListener;
import unnamed.StreamUtil;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.greenrobot.eventbus.EventBus;

/**
 * 云盘详情
 * <p>
 * 1、根目录
 * 2、文件夹
 * 3、文件
 */
public class QDCloudDetailActivity extends QDBaseActivity {

    /**
     * Listing kind from the intent: 0 personal root, 1 company list, 2 folder, 4 shared root. It
     * picks the request in loadList and hides the title icons for the company list. Entries inside
     * a listing use their own types: 2 folder, 3 file, 4 shared root.
     */
    public int type;

    /**
     * Root of the drive being shown, used for uploads, folder creation, saving and child screens.
     * For type 0 the cloudCallback overwrites it from the response's root object.
     */
    public String rootId;
    /**
     * Current folder, or null at a root level because the root branches of the item click put no
     * "folderId" extra. checkFileInRemote sends an empty string in that case.
     */
    public String folderId;

    public ViewStub emptyStub;
    public ListView listView;
    public View placeholderView;
    public QDCloudAdapter adapter;

    /**
     * Permission bitmask checked as: power != 0 && (power & bit) == 0 means denied. Bit 1 gates
     * download, bit 2 gates upload and folder creation, and bit 4 gates rename and delete. A value
     * of 0 passes every check.
     */
    public int power;
    /**
     * Only the sort popup assigns it, and it only assigns the values 0 to 3; applySort reads it.
     */
    public int sortType = 0;   //0:时间降序 1:时间升序 2:大小降序 3:大小升序

    public View bottomBar;
    public Button sureButton;
    public Button selectedButton;

    /**
     * Read from the "isMulti" extra and passed on to every child screen, so selection mode holds
     * all the way down the folder tree.
     */
    public boolean multiSelect;
    /**
     * When non-null, the screen acts as a destination picker: the save text replaces the add and
     * sort icons, item operations are disabled and tapping a file does nothing.
     */
    public QDMessage message;
    /**
     * Adapter row whose menu was last opened. deleteListener and renameCloud read it later, after
     * their dialog or activity returns, so it must not change in between.
     */
    public int selectedPosition;
    /**
     * Index into CloudSelection.selected of the item being sent. The sure button resets it to 0.
     */
    public int forwardIndex;

    /**
     * Sends the selected items one at a time. Each send callback posts here, and this advances
     * forwardIndex and starts the next send. Only after the last item does it close the waiting
     * dialog and post "finishCloud". Because the next send starts only from this handler, no two
     * sends overlap.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: with 3 items selected, the callback of the third send raises the index to
            // 3, which is not below 3, so the dialog closes and the screens finish.
            forwardIndex++;
            if (forwardIndex < CloudSelection.selected.size()) {
                sendMessages();
            } else {
                getWaitingDialog().dismissDialog();
                EventBus.getDefault().post("finishCloud");
            }
        }
    };

    /**
     * Handles listing responses for types 0, 2 and 4. Folders are added before files, but
     * applySort then reorders the combined list, so that order does not survive.
     */
    public QDResultCallBack<JsonObject> cloudCallback = new QDResultCallBack<JsonObject>() {
        @Override
        public void onSuccess(JsonObject jsonNode) {
            getWaitingDialog().dismissDialog();

            List<QDCloud> list = new ArrayList<>();
            JsonArray folderArray = jsonNode.getAsJsonArray("folders");
            JsonArray fileArray = jsonNode.getAsJsonArray("files");

            for (JsonElement element : folderArray) {
                JsonObject jsonObject = element.getAsJsonObject();
                QDCloud cloud = parseFolderCloud(jsonObject);
                list.add(cloud);
            }
            for (JsonElement element : fileArray) {
                JsonObject jsonObject = element.getAsJsonObject();
                QDCloud cloud = parseFileCloud(jsonObject);
                list.add(cloud);
            }

            // Only the personal root takes its root id and power from the response. Other types
            // keep the values received in the intent.
            if (type == 0) {
                rootId = jsonNode.get("root").getAsJsonObject().get("id").getAsString();
                power = jsonNode.get("root").getAsJsonObject().get("power").getAsInt();
            }

            applySort(list);
        }

        @Override
        public void onError(String errorMsg) {
            getWaitingDialog().dismissDialog();
            QDUtil.showToast(context, errorMsg);
        }
    };

    /**
     * The company list response is a plain array of shared roots, each parsed as a type 4 entry.
     * The list goes to the adapter directly, so sortType is not applied here.
     */
    public QDResultCallBack<JsonArray> companyCallback = new QDResultCallBack<JsonArray>() {
        @Override
        public void onSuccess(JsonArray jsonArray) {
            getWaitingDialog().dismissDialog();
            List<QDCloud> list = new ArrayList<>();
            for (JsonElement jsonElement : jsonArray) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                QDCloud cloud = parseSharedCloud(jsonObject);
                list.add(cloud);
            }
            adapter.setCloudList(list);
        }

        @Override
        public void onError(String errorMsg) {
            getWaitingDialog().dismissDialog();
            QDUtil.showToast(context, errorMsg);
        }
    };

    /**
     * Handles the adapter's per-row operate action. In multi-select mode a file's operate action
     * does nothing, while folders still get the menu. The position is stored so the rename or
     * delete that follows can find the row.
     */
    public QDCloudAdapter.OnOperateListener itemClickListener = new QDCloudAdapter.OnOperateListener() {
        @Override
        public void onOperate(int position, QDCloud cloud) {
            if (multiSelect && cloud.getType() == 3) {
                return;
            }
            selectedPosition = position;
            showItemMenu(cloud);
        }
    };

    /**
     * Runs when the delete warning is confirmed. The entry is resolved from selectedPosition,
     * which showItemMenu's caller set when the menu opened.
     */
    public QDWarnDialog.OnConfirmListener deleteListener = new QDWarnDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            final QDCloud cloud = adapter.getItem(selectedPosition);
            QDResultCallBack callBack = new QDResultCallBack() {
                @Override
                public void onSuccess(Object result) {
                    getWaitingDialog().dismissDialog();
                    adapter.removeItem(selectedPosition);
                    // For a file, the local copy is also removed, along with its transfer record
                    // keyed by md5. The path is built the same way as in openOrDownload, so a
                    // later open does not find a stale copy.
                    if (cloud.getType() == 3) {
                        String filePath = AppPaths.CLOUD_PATH + cloud.getMd5() + AppUtil.getFileExtension(cloud.getName());
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }

                        QDCloudFileTransDao.getInstance().deleteTransByMd5(cloud.getMd5());
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    getWaitingDialog().dismissDialog();
                    QDUtil.showToast(context, errorMsg);
                }
            };
            getWaitingDialog().showDialog();
            if (cloud.getType() == 2) {
                QDClient.getInstance().getCloudManager().deleteFolder(cloud.getId(), callBack);
            } else if (cloud.getType() == 3) {
                QDClient.getInstance().getCloudManager().deleteFile(cloud.getId(), callBack);
            }
        }
    };

    /**
     * Request codes: 140 returns a new folder name, 141 returns a new name for the selected entry,
     * 104 returns a picked local file to upload, 147 follows the storage permission request, and
     * 100 follows the selected-items screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 140://设置文件夹名字
                    String name = data.getStringExtra("info");
                    createFolder(name);
                    break;

                case 141://重命名
                    String newName = data.getStringExtra("info");
                    renameCloud(newName);
                    break;

                case 104://选择文件后上传
                    String filePath = data.getStringExtra("filePath");
                    checkFileInRemote(filePath);
                    break;
                default:
                    break;
            }
        }

        // 147 is the code used when showAddPopup requests storage permission. Once the permission
        // is granted, the file picker opens with 104, so the upload continues through
        // checkFileInRemote. This branch does not need result data.
        if (resultCode == RESULT_OK && requestCode == 147) {
            Intent intent = new Intent(context, QDFilesActivity.class);
            startActivityForResult(intent, 104);
        }

        // Re-reads CloudSelection after the screen started with code 100 returns, so the button
        // states and row check marks match the current selection.
        if (resultCode == RESULT_OK && requestCode == 100) {
            updateBottomButtons();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);

        initTitleBar();
        placeholderView = findViewById(R.id.view_search);

        listView = findViewById(R.id.lv_list);
        emptyStub = findViewById(R.id.view_stub);
        bottomBar = findViewById(R.id.view_bottom);
        selectedButton = bottomBar.findViewById(R.id.btn_selected);
        sureButton = bottomBar.findViewById(R.id.btn_sure);
        listView.setEmptyView(emptyStub);
        emptyStub.setVisibility(View.VISIBLE);

        // Every mode flag comes from the intent. The item click handler forwards the same extras
        // when it opens a child screen.
        titleBackText.setText(getIntent().getStringExtra("title"));
        type = getIntent().getIntExtra("type", 0);
        rootId = getIntent().getStringExtra("rootId");
        folderId = getIntent().getStringExtra("folderId");
        power = getIntent().getIntExtra("power", 0);
        message = getIntent().getParcelableExtra("message");

        multiSelect = getIntent().getBooleanExtra("isMulti", false);

        adapter = new QDCloudAdapter(context);

        // Outside save mode, a floating button opens the transfer list. In save mode, row
        // operations are turned off because the screen only chooses a destination.
        if (message == null) {
            findViewById(R.id.float_button).setVisibility(View.VISIBLE);
        } else {
            adapter.setOperateEnabled(false);
        }

        // Multi-select shows the bottom bar and hides the floating button, then sets the buttons
        // from the current selection.
        if (multiSelect) {
            bottomBar.setVisibility(View.VISIBLE);
            findViewById(R.id.float_button).setVisibility(View.GONE);
            updateBottomButtons();
        }

        adapter.setOnOperateListener(itemClickListener);
        adapter.setMultiSelect(multiSelect);
        listView.setAdapter(adapter);

        titleRightIcon.setImageResource(R.mipmap.ic_add);
        titleFuncIcon.setImageResource(R.drawable.ic_sort);

        // The company list outside save mode shows neither title icon, because nothing can be
        // added to it and it is not sorted.
        if (type == 1 && message == null) {
            //不显示
        } else if (message == null) {
            titleFuncIcon.setVisibility(View.VISIBLE);
            titleRightIcon.setVisibility(View.VISIBLE);
        }

        if (message != null) {
            titleRightText.setText(R.string.str_save);
            titleRightText.setVisibility(View.VISIBLE);
        }

        // In multi-select the right icon becomes a close icon. Its click handler posts
        // "finishCloud" instead of opening the add popup.
        if (multiSelect) {
            titleFuncIcon.setVisibility(View.GONE);
            titleRightIcon.setVisibility(View.VISIBLE);
            titleRightIcon.setImageResource(R.mipmap.ic_clock_close);
            titleRightIcon.setColorFilter(Color.WHITE);
        }

        loadList();

        // The warning dialog is set up once with deleteListener. showItemMenu only calls
        // showDialog when delete is chosen.
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_del);
        getWarnDialog().setOnConfirmListener(deleteListener);

        titleRightIcon.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (multiSelect) {
                    EventBus.getDefault().post("finishCloud");
                } else {
                    showAddPopup();
                }
            }
        });

        titleFuncIcon.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                showSortPopup();
            }
        });

        findViewById(R.id.float_button).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                startActivity(new Intent(context, QDCloudTransActivity.class));
            }
        });

        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                saveToCloud();
            }
        });

        // Starts the send chain from the first selected item. The handler then walks the rest of
        // the selection one send at a time.
        sureButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                getWaitingDialog().showDialog();
                forwardIndex = 0;
                sendMessages();
            }
        });

        selectedButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(context, QDCloudSelectedActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        // A tapped file is toggled in the selection in multi-select mode, and opened otherwise
        // unless the screen is in save mode. A folder or shared root opens a new instance of this
        // screen.
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                QDCloud cloud = adapter.getItem(position);
                Intent intent = new Intent(context, QDCloudDetailActivity.class);
                intent.putExtra("title", cloud.getName());
                intent.putExtra("isMulti", multiSelect);
                switch (cloud.getType()) {
                    case 3:
                        if (multiSelect) {
                            // Membership is tested with the entry's id.
                            if (CloudSelection.selected.contains(cloud.getId())) {
                                CloudSelection.remove(cloud);
                            } else {
                                CloudSelection.add(cloud);
                            }
                            updateBottomButtons();
                            adapter.notifyDataSetChanged();
                        } else {
                            if (message == null) {
                                openCloud(cloud);
                            }
                        }
                        break;
                    // A folder inherits this screen's root and power and loads its own id as
                    // folderId.
                    case 2:
                        intent.putExtra("rootId", rootId);
                        intent.putExtra("power", power);
                        intent.putExtra("type", 2);
                        intent.putExtra("folderId", cloud.getId());
                        intent.putExtra("message", message);
                        startActivity(intent);
                        break;
                    // A shared root becomes the child's root and brings its own power. No folderId
                    // is sent, so the child loads the root level.
                    case 4:
                        intent.putExtra("rootId", cloud.getId());
                        intent.putExtra("power", cloud.getPower());
                        intent.putExtra("type", 4);
                        intent.putExtra("message", message);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        // The search screen receives the current power so it can apply the same permission checks.
        placeholderView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(context, QDSearchCloudFileActivity.class);
                intent.putExtra("power", power);
                startActivity(intent);
            }
        });

        // Registered last, so "finishCloud" and other String events reach onFinishActivity only
        // after the screen is fully set up.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus.getDefault().register(this) call at the end of onCreate. The two calls must stay paired.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every String posted on the default EventBus, including "updateRecentData", and acts
     * only on "finishCloud". Every open instance is registered, so one post closes the whole stack
     * of nested cloud screens.
     */
    @Subscribe
    public void onFinishActivity(String finish) {
        if (finish.equalsIgnoreCase("finishCloud")) {
            finish();
        }
    }

    /**
     * Sends the selected item at forwardIndex, using a message built by CloudSelection. Both
     * callbacks post to the handler, so a failed send still moves on to the next item. On success
     * the message gets the server's time and number, status 1, and is posted on EventBus; on
     * failure it is only marked with status 2.
     */
    public final void sendMessages() {
        // Progress is 1-based: with 5 items selected and forwardIndex at 2, the text shows 3 of 5.
        getWaitingDialog().setTipText(getString(R.string.sending_message_list, String.valueOf(forwardIndex + 1), String.valueOf(CloudSelection.selected.size())));
        final QDMessage chatMessage = CloudSelection.buildMessage(context, forwardIndex);
        QDResultCallBack callBack = new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                selectedPosition++;
                if (result instanceof QDResponseGMSG) {
                    QDResponseGMSG GMSG = (QDResponseGMSG) result;
                    chatMessage.setCreateTime(GMSG.getCreateDate());
                    chatMessage.setMsgNum(GMSG.getMsgNum());
                    chatMessage.setStatus(1);
                } else if (result instanceof QDResponseMSG) {
                    QDResponseMSG msg = (QDResponseMSG) result;
                    chatMessage.setCid(msg.getCid());
                    chatMessage.setCreateTime(msg.getSendDate());
                    chatMessage.setMsgNum(msg.getMsgNum());
                    chatMessage.setStatus(1);
                } else {
                    chatMessage.setStatus(1);
                }

                EventBus.getDefault().post(chatMessage);

                handler.sendEmptyMessage(0);
            }

            @Override
            public void onError(String errorMsg) {
                chatMessage.setStatus(2);
                handler.sendEmptyMessage(0);
            }
        };

        // CloudSelectHolder.isGroup picks the group or the single-chat send. The onSuccess above
        // handles the reply types of both.
        if (CloudSelectHolder.isGroup) {
            QDClient.getInstance().sendGMessage(chatMessage, callBack);
        } else {
            QDClient.getInstance().sendMessage(chatMessage, callBack);
        }
    }

    /**
     * Shows the upload and new-folder choices under the right title icon and dims the window to
     * 0.8 alpha. The dismiss listener restores full alpha whichever way the popup closes.
     */
    public final void showAddPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_cloud_add, null);
        final PopupWindow popup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        LinearLayout uploadFileLayout = contentView.findViewById(R.id.ll_upload_file);
        LinearLayout createFolderLayout = contentView.findViewById(R.id.ll_create_folder);

        uploadFileLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Upload needs bit 2. Example: power 6 (binary 110) passes, while power 5 (binary
                // 101) shows the no-permission toast.
                if (power != 0 && (power & 2) == 0) {
                    QDUtil.showToast(context, R.string.cloud_no_permission_upload);
                    popup.dismiss();
                    return;
                }
                // With storage permission the picker opens directly. Otherwise permission is
                // requested with code 147, and onActivityResult opens the picker once it is
                // granted.
                PermissionHelper.checkStoragePermission(context, new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        Intent intent = new Intent(context, QDFilesActivity.class);
                        startActivityForResult(intent, 104);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        PermissionHelper.requestPermission(context, 147, "文件存储", LocationPermissions.STORAGE);
                    }
                });
                popup.dismiss();
            }
        });

        createFolderLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Folder creation uses the same bit 2 as upload. The name comes back with code 140
                // and goes to createFolder.
                if (power != 0 && (power & 2) == 0) {
                    QDUtil.showToast(context, R.string.cloud_no_permission_create);
                    popup.dismiss();
                    return;
                }
                Intent intent = new Intent(context, QDCloudSetNameActivity.class);
                startActivityForResult(intent, 140);
                popup.dismiss();
            }
        });

        // The interceptor returns false, so touches are handled normally. A background drawable is
        // set because PopupWindow needs one to close on an outside touch.
        popup.setTouchable(true);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(titleRightIcon);
        setWindowAlpha(0.8f);
    }

    /**
     * Marks the active order with its check icon. Picking a different order re-sorts the list
     * already shown, without a new request; picking the current one only closes the popup.
     */
    public final void showSortPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_cloud_sort, null);
        final PopupWindow popup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        LinearLayout timeDescLayout = contentView.findViewById(R.id.ll_time_desc);
        LinearLayout timeAscLayout = contentView.findViewById(R.id.ll_time_asc);
        LinearLayout sizeDescLayout = contentView.findViewById(R.id.ll_size_desc);
        LinearLayout sizeAscLayout = contentView.findViewById(R.id.ll_size_asc);

        ImageView timeDescIV = contentView.findViewById(R.id.iv_time_desc);
        ImageView timeAscIV = contentView.findViewById(R.id.iv_time_asc);
        ImageView sizeDescIV = contentView.findViewById(R.id.iv_size_desc);
        ImageView sizeAscIV = contentView.findViewById(R.id.iv_size_asc);

        switch (sortType) {
            case 0:
                timeDescIV.setVisibility(View.VISIBLE);
                break;
            case 1:
                timeAscIV.setVisibility(View.VISIBLE);
                break;
            case 2:
                sizeDescIV.setVisibility(View.VISIBLE);
                break;
            case 3:
                sizeAscIV.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        timeDescLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (sortType != 0) {
                    sortType = 0;
                    refreshList();
                }
                popup.dismiss();
            }
        });
        timeAscLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (sortType != 1) {
                    sortType = 1;
                    refreshList();
                }
                popup.dismiss();
            }
        });
        sizeDescLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (sortType != 2) {
                    sortType = 2;
                    refreshList();
                }
                popup.dismiss();
            }
        });
        sizeAscLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (sortType != 3) {
                    sortType = 3;
                    refreshList();
                }
                popup.dismiss();
            }
        });

        popup.setTouchable(true);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(titleFuncIcon);
        setWindowAlpha(0.8f);
    }

    /**
     * Sorts the adapter's own list in place under the current sortType and sets it back. Entries
     * added to that list directly, such as an upload placeholder, are therefore included.
     */
    public final void refreshList() {
        List<QDCloud> sortList = adapter.getCloudList();
        applySort(sortList);
    }

    /**
     * Resets both buttons to disabled grey first and enables them only when the selection is
     * non-empty, so an emptied selection never leaves them active. Example: 3 selected items put
     * "3" into the sure text.
     */
    public final void updateBottomButtons() {
        sureButton.setEnabled(false);
        selectedButton.setEnabled(false);
        sureButton.setBackgroundResource(R.drawable.bg_gray_stroke_round_8dp);
        selectedButton.setBackgroundResource(R.drawable.bg_gray_stroke_round_8dp);
        sureButton.setText(R.string.str_sure);
        sureButton.setTextColor(Color.parseColor("#B8B8B8"));
        selectedButton.setTextColor(Color.parseColor("#B8B8B8"));
        int size = CloudSelection.selected.size();
        if (size > 0) {
            selectedButton.setEnabled(true);
            sureButton.setEnabled(true);
            sureButton.setTextColor(Color.WHITE);
            selectedButton.setTextColor(Color.parseColor("#333333"));
            sureButton.setText(getString(R.string.select_sure, String.valueOf(CloudSelection.selected.size())));
            sureButton.setBackgroundResource(R.drawable.bg_blue_round_8dp);
        }
        adapter.setSelectedIds(CloudSelection.selected);
    }

    /**
     * Types 2 and 4 share the folder request. For type 4, folderId is null, so the root level of
     * the shared root is listed.
     */
    public final void loadList() {
        getWaitingDialog().showDialog();
        switch (type) {
            case 0:
                QDClient.getInstance().getCloudManager().getPersonCloud(cloudCallback);
                break;
            case 1:
                QDClient.getInstance().getCloudManager().getCompanyCloud(companyCallback);
                break;
            case 4:
            case 2:
                QDClient.getInstance().getCloudManager().getFolderList(rootId, folderId, 1, cloudCallback);
                break;
            default:
                break;
        }
    }

    /**
     * The message's file info is JSON parsed into a QDFileBody. Its name, size and url are saved
     * into the current root and folder, and on success every cloud screen closes.
     */
    public final void saveToCloud() {
        getWaitingDialog().showDialog();
        QDFileBody fileBody = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
        QDClient.getInstance().getCloudManager().saveToCloud(rootId, folderId, fileBody.getName(), fileBody.getSize(), fileBody.getUrl(), new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.save_to_cloud_success);
                EventBus.getDefault().post("finishCloud");
            }

            @Override
            public void onError(String errorMsg) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, errorMsg);
            }
        });
    }

    /**
     * Builds a new file message from the entry's id, name, size and url. Its subject is the third
     * string of chat_msg_subject. The contact picker is opened in select mode 1003.
     */
    public final void forwardToContact(QDCloud cloud) {
        QDMessage message = new QDMessage();
        QDFileBody fileBody = new QDFileBody();
        fileBody.setId(cloud.getId());
        fileBody.setName(cloud.getName());
        fileBody.setSize(cloud.getSize());
        fileBody.setUrl(cloud.getUrl());
        String fileInfo = QDGson.getGson().toJson(fileBody);
        message.setFileInfo(fileInfo);
        message.setType("file");
        message.setSubject(context.getResources().getStringArray(R.array.chat_msg_subject)[2]);

        Intent intent = new Intent(context, QDSelectContactActivity.class);
        intent.putExtra("selectMode", 1003);
        intent.putExtra("message", message);
        startActivity(intent);
    }

    public final void downloadCloud(QDCloud cloud) {
        if (AppUtil.isDocument(cloud.getName())
                && AppUtil.hasFreeSpace(1024 * 1024)
                && cloud.getSize() <= AppUtil.getOfficeOnlineMaxSize()) {
            ((QDBaseActivity) (context)).openWpsDocument(cloud.getId());
            return;
        }
        // The preview branch above returns before this check, so bit 1 of power is only enforced
        // when the file goes through a real download. Preview needs a previewable name, 1 MiB
        // (1024 * 1024 bytes) of free space and a size within AppUtil.getOfficeOnlineMaxSize().
        if (power != 0 && (power & 1) == 0) {
            QDUtil.showToast(context, R.string.cloud_no_permission_download);
            return;
        }
        // A transfer row is recorded with direction 0 and status 4 before the download screen
        // opens. uploadLocalFile records uploads with direction 1.
        QDCloudFileTrans trans = new QDCloudFileTrans();
        trans.setFolderId(cloud.getpId());
        trans.setRootId(cloud.getRootId());
        trans.setName(cloud.getName());
        trans.setStatus(4);
        trans.setCreateTime(cloud.getCreateTime());
        trans.setCreateId(cloud.getCreateId());
        trans.setCreateName(cloud.getCreateName());
        trans.setDirection(0);
        trans.setSize(cloud.getSize());
        trans.setMd5(cloud.getMd5());
        QDCloudFileTransDao.getInstance().insertTrans(trans);

        Intent intent = new Intent(context, QDCloudFileDownloadActivity.class);
        intent.putExtra("cloud", cloud);
        intent.putExtra("power", power);
        startActivity(intent);
    }

    /**
     * Folders offer only rename and delete; other entries also offer share, download and forward.
     * The chosen option is matched by its text rather than its index, so the two arrays can differ
     * in order and length.
     */
    public final void showItemMenu(final QDCloud cloud) {
        String[] operations;
        if (cloud.getType() == 2) {
            operations = new String[]{getResources().getString(R.string.cloud_rename), getResources().getString(R.string.str_del)};
        } else {
            operations = new String[]{getResources().getString(R.string.str_share), getResources().getString(R.string.cloud_rename), getResources().getString(R.string.cloud_download), getResources().getString(R.string.str_forward), getResources().getString(R.string.str_del)};
        }

        final String[] finalOperations = operations;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(cloud.getName());
        builder.setItems(operations, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String option = finalOperations[which];
                if (option.equalsIgnoreCase(getResources().getString(R.string.cloud_rename))) {
                    // Rename and delete both need bit 4. Example: power 3 (binary 011) is refused,
                    // and power 0 passes.
                    if (power != 0 && (power & 4) == 0) {
                        QDUtil.showToast(context, R.string.cloud_no_permission_modify);
                        return;
                    }
                    Intent intent = new Intent(context, QDCloudSetNameActivity.class);
                    intent.putExtra("info", cloud.getName());
                    intent.putExtra("title", getResources().getString(R.string.cloud_rename));
                    intent.putExtra("isFile", cloud.getType() == 3);
                    startActivityForResult(intent, 141);
                } else if (option.equalsIgnoreCase(getResources().getString(R.string.str_del))) {
                    if (power != 0 && (power & 4) == 0) {
                        QDUtil.showToast(context, R.string.cloud_no_permission_modify);
                        return;
                    }
                    getWarnDialog().showDialog();
                } else if (option.equalsIgnoreCase(getResources().getString(R.string.str_forward))) {
                    forwardToContact(cloud);
                } else if (option.equalsIgnoreCase(getResources().getString(R.string.cloud_download))) {
                    openOrDownload(cloud, true);
                } else if (option.equalsIgnoreCase(getResources().getString(R.string.str_share))) {
                    openShareScreen(cloud);
                }
            }
        });
        builder.show();
    }

    public final void openShareScreen(QDCloud cloud) {
        Intent intent = new Intent(context, QDCloudShareActivity.class);
        intent.putExtra("cloud", cloud);
        startActivity(intent);
    }

    public final void openCloud(QDCloud cloud) {
        openOrDownload(cloud, false);
    }

    /**
     * Records the entry as recent in either case, then looks for a finished local copy. A copy
     * whose length equals the entry's size is complete. When onlyDownload is true, a complete copy
     * only shows a toast instead of opening.
     */
    public final void openOrDownload(QDCloud cloud, boolean onlyDownload) {
        QDCloudManager.getInstance().addRecentFile(cloud.getId(), cloud.getRootId(), cloud.getpId());
        EventBus.getDefault().post("updateRecentData");

        String filePath = AppPaths.CLOUD_PATH + cloud.getMd5() + AppUtil.getFileExtension(cloud.getName());
        File file = new File(filePath);
        if (file.exists()) {
            long fileLength = file.length();
            if (fileLength == cloud.getSize()) {
                if (onlyDownload) {
                    QDUtil.showToast(context, R.string.cloud_downloaded_open);
                } else {
                    AppUtil.openFileByType(context, filePath, cloud.getName());
                }
            } else {
                cloud.setReadLength(fileLength);
                downloadCloud(cloud);
            }
        } else {
            // With no copy at the md5 path, the transfer record's own file path is checked before
            // falling back to a download.
            QDCloudFileTrans trans = QDCloudFileTransDao.getInstance().getTransById(cloud.getMd5());
            if (trans != null) {
                File file2 = new File(trans.getFilePath());
                if (file2.exists()) {
                    if (onlyDownload) {
                        QDUtil.showToast(context, R.string.cloud_downloaded_open);
                    } else {
                        AppUtil.openFile(context, trans.getFilePath());
                    }
                } else {
                    downloadCloud(cloud);
                }
            } else {
                downloadCloud(cloud);
            }
        }

    }

    /**
     * Asks the server whether a file with this md5, name and size can be placed in the current
     * folder without sending its bytes. onError is taken to mean the server lacks the file, and
     * the real upload starts.
     */
    public final void checkFileInRemote(final String filePath) {
        final File file = new File(filePath);
        Map<String, String> params = new HashMap<>();
        params.put("root_id", rootId);
        if (TextUtils.isEmpty(folderId)) {
            params.put("folder_id", "");
        } else {
            params.put("folder_id", folderId);
        }
        params.put("md5", AppUtil.computeMd5(file));
        params.put("name", file.getName());
        params.put("size", String.valueOf(file.length()));
        QDClient.getInstance().getCloudManager().checkFileIsInRemote(params, new QDResultCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                List<QDCloud> list = adapter.getCloudList();
                QDCloud cloud = parseFileCloud(result);

                QDCloudManager.getInstance().addRecentFile(cloud.getId(), cloud.getRootId(), cloud.getpId());
                EventBus.getDefault().post("updateRecentData");

                // A returned file whose md5 matches an entry already listed is not added twice.
                // Only a toast is shown.
                boolean isExist = false;
                for (QDCloud item : list) {
                    if (item.getType() == 3 && item.getMd5().equals(cloud.getMd5())) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    QDUtil.showToast(context, R.string.file_has_exist);
                } else {
                    list.add(cloud);
                    applySort(list);
                }
            }

            @Override
            public void onError(String errorMsg) {
                //文件不存在远程服务器
                uploadLocalFile(filePath);
            }
        });
    }

    /**
     * The new folder is appended by the adapter as it comes back, without a re-sort and without a
     * waiting dialog.
     */
    public final void createFolder(String name) {
        QDClient.getInstance().getCloudManager().createFolder(rootId, folderId, name, new QDResultCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonNode) {
                QDCloud cloud = parseFolderCloud(jsonNode);
                adapter.addCloud(cloud);
            }

            @Override
            public void onError(String errorMsg) {
                QDUtil.showToast(context, errorMsg);
            }
        });
    }

    /**
     * A placeholder row with uploading status is put at index 0, and refreshList then places it by
     * the current sort. Its creation time is now, in seconds, so under time-descending order it
     * stays at the top.
     */
    public final void uploadLocalFile(String filePath) {
        File file = new File(filePath);
        final QDCloud cloud = new QDCloud();
        cloud.setType(3);
        cloud.setStatus(QDCloudAdapter.STATUS_UPLOADING);
        cloud.setMd5(AppUtil.computeMd5(file));
        cloud.setName(file.getName());
        cloud.setRootId(rootId);
        cloud.setpId(folderId);
        cloud.setCreateId(QDLoginInfo.getInstance().getUserId());
        cloud.setCreateName(QDLoginInfo.getInstance().getUserName());
        cloud.setSize(file.length());
        cloud.setCreateTime(System.currentTimeMillis() / 1000);

        //显示进度
        adapter.getCloudList().add(0, cloud);
        refreshList();

        //保存传输信息
        QDCloudFileTrans trans = QDCloudFileTransDao.getInstance().getTransById(cloud.getMd5());
        if (trans == null) {
            trans = new QDCloudFileTrans();
            trans.setMd5(cloud.getMd5());
            trans.setCreateTime(cloud.getCreateTime());
            trans.setName(cloud.getName());
            trans.setSize(cloud.getSize());
            trans.setDirection(1);
            trans.setCreateId(cloud.getCreateId());
            trans.setCreateName(cloud.getCreateName());
            trans.setStatus(0);
            trans.setRootId(rootId);
            trans.setFolderId(folderId);
            trans.setFilePath(file.getPath());
        }
        QDCloudFileTransDao.getInstance().insertTrans(trans);

        // Files of at most 1048576 bytes (1 MiB) go up in one request; larger ones use the chunk
        // path and are then merged.
        if (file.length() <= 1048576L) {
            uploadWholeFile(file, cloud.getMd5());
        } else {
            uploadChunk(file, cloud, trans.getChunk() + 1);
        }
    }

    /**
     * Builds a type 2 entry. The id, name, creator, time and root fields must all be present, or
     * the get calls fail. The parent id comes from "pid" or "folder_id"; when both are present,
     * "folder_id" wins because it is read second.
     */
    public final QDCloud parseFolderCloud(JsonObject jsonObject) {
        QDCloud cloud = new QDCloud();
        cloud.setType(2);

        String id = jsonObject.get("id").getAsString();
        String folderName = jsonObject.get("name").getAsString();
        String createName = jsonObject.get("create_uname").getAsString();
        String createId = jsonObject.get("create_uid").getAsString();
        long createTime = jsonObject.get("create_time").getAsLong();
        String rootId = jsonObject.get("root_id").getAsString();

        cloud.setId(id);
        cloud.setName(folderName);
        cloud.setCreateName(createName);
        cloud.setCreateId(createId);
        cloud.setCreateTime(createTime);
        cloud.setRootId(rootId);

        if (jsonObject.has("pid"))
            cloud.setpId(jsonObject.get("pid").getAsString());
        if (jsonObject.has("folder_id"))
            cloud.setpId(jsonObject.get("folder_id").getAsString());
        return cloud;
    }

    /**
     * Renames the entry at selectedPosition, which was stored when its menu opened, with the
     * folder or file request chosen by its type. The adapter row changes only after the server
     * reports success.
     */
    public final void renameCloud(final String name) {
        final QDCloud cloud = adapter.getItem(selectedPosition);
        QDResultCallBack callBack = new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                getWaitingDialog().dismissDialog();
                adapter.updateName(selectedPosition, name);
            }

            @Override
            public void onError(String errorMsg) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, errorMsg);
            }
        };

        getWaitingDialog().showDialog();
        if (cloud.getType() == 2) {
            QDClient.getInstance().getCloudManager().renameFolder(cloud.getId(), name, callBack);
        } else if (cloud.getType() == 3) {
            QDClient.getInstance().getCloudManager().renameFile(cloud.getId(), name, callBack);
        }
    }

    /**
     * Sorts the given list in place and passes that same list object to the adapter, so callers
     * may hand in the adapter's own list.
     */
    public final void applySort(List<QDCloud> cloudList) {
        switch (sortType) {
            case 0:
                StreamUtil.sortByTimeDesc(cloudList);
                adapter.setCloudList(cloudList);
                break;
            case 1:
                StreamUtil.sortByTimeAsc(cloudList);
                adapter.setCloudList(cloudList);
                break;
            case 2:
                //按大小
                StreamUtil.sortBySizeDesc(cloudList);
                adapter.setCloudList(cloudList);
                break;
            case 3:
                StreamUtil.sortBySizeAsc(cloudList);
                adapter.setCloudList(cloudList);
                break;
            default:
                break;
        }
    }

    /**
     * On success, the adapter row found by md5 gets status 2 and the server id, and the file is
     * recorded as recent. Progress callbacks are ignored.
     */
    public final void uploadWholeFile(File file, final String md5) {
        QDCloudFileManager.getInstance().uploadFile(rootId, folderId, md5, file, new QDFileCallBack<JsonObject>() {
            @Override
            public void onUploadSuccess(JsonObject result) {
                adapter.updateStatus(md5, 2, result.get("id").getAsString());
                QDCloudManager.getInstance().addRecentFile(result.get("id").getAsString(), rootId, folderId);
                EventBus.getDefault().post("updateRecentData");
            }

            @Override
            public void onUploading(String path, int progress) {

            }

            @Override
            public void onUploadFailed(String reason) {
                adapter.uploadFailed(md5);
            }
        });
    }

    /**
     * Sends the given chunk number for this md5 under the current root. mergeChunkFile is called
     * as soon as this call reports success.
     */
    public final void uploadChunk(File file, final QDCloud cloud, int chunk) {
        QDCloudFileManager.getInstance().uploadChunkFile(cloud.getMd5(), rootId, file, chunk, new QDFileCallBack() {
            @Override
            public void onUploadSuccess(Object object) {
                mergeChunkFile(cloud);
            }

            @Override
            public void onUploading(String path, int percent) {

            }

            @Override
            public void onUploadFailed(String reason) {
                adapter.uploadFailed(cloud.getMd5());
            }
        });
    }

    /**
     * Asks the server to merge the chunks stored for this md5 into a file with the entry's name,
     * size and parent. Success and failure update the placeholder row the same way uploadWholeFile
     * does.
     */
    public final void mergeChunkFile(final QDCloud cloud) {
        QDClient.getInstance().getCloudManager().mergeChunkFile(cloud.getRootId(), cloud.getpId(), cloud.getName(), cloud.getMd5(), cloud.getSize(), new QDResultCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                adapter.updateStatus(cloud.getMd5(), 2, result.get("id").getAsString());
                QDCloudManager.getInstance().addRecentFile(result.get("id").getAsString(), cloud.getRootId(), cloud.getpId());
                EventBus.getDefault().post("updateRecentData");
            }

            @Override
            public void onError(String errorMsg) {
                QDUtil.showToast(context, errorMsg);
                adapter.uploadFailed(cloud.getMd5());
            }
        });
    }

    /**
     * Shared roots carry only id, name and power. The power becomes the child screen's bitmask
     * when the root is opened.
     */
    public final QDCloud parseSharedCloud(JsonObject jsonObject) {
        QDCloud cloud = new QDCloud();
        cloud.setType(4);
        cloud.setId(jsonObject.get("id").getAsString());
        cloud.setName(jsonObject.get("name").getAsString());
        cloud.setPower(jsonObject.get("power").getAsInt());
        return cloud;
    }

    /**
     * Listed files get status 3, distinct from the uploading status and from the status 2 set
     * after an upload completes. The url, md5 and size read here drive later downloads and the
     * local cache path.
     */
    public final QDCloud parseFileCloud(JsonObject jsonObject) {
        QDCloud cloud = new QDCloud();
        cloud.setType(3);

        cloud.setId(jsonObject.get("id").getAsString());
        cloud.setName(jsonObject.get("name").getAsString());
        cloud.setCreateName(jsonObject.get("create_uname").getAsString());
        cloud.setCreateId(jsonObject.get("create_uid").getAsString());
        cloud.setCreateTime(jsonObject.get("create_time").getAsLong());
        cloud.setRootId(jsonObject.get("root_id").getAsString());
        cloud.setpId(jsonObject.get("folder_id").getAsString());
        cloud.setStatus(3);
        cloud.setSize(jsonObject.get("size").getAsLong());
        cloud.setUrl(jsonObject.get("url_original").getAsString());
        cloud.setMd5(jsonObject.get("md5").getAsString());
        return cloud;
    }
}
