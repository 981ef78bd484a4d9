/*
 * Shows and edits the signed-in user's own profile: avatar, name, sex, intro, department and job
 * rows, plus the extra fields that showUserDetail draws from userInfoMap. Edits reach
 * updateUserInfo in three ways: straight from the sex chooser, from the editor result (request
 * 127), or through the avatar chain of chooser, then camera or gallery, then crop, then upload.
 * When the server accepts a change, the code updates the QDLoginInfo singleton, merges the change
 * into userInfoMap, caches a QDUser in QDUserDao and redraws. userInfoMap comes from the local
 * DAO, or else from the onGetUserInfo callback that onCreate registers and onDestroy removes.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDUser;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.callback.QDUserInfoCallBack;
import com.longchat.base.callback.QDUserInfoCallBackManager;
import com.longchat.base.database.QDUserDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDFileModel;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDStringUtil;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtil;
import unnamed.AvatarLoader;
import unnamed.CameraHelper;
import unnamed.ChooserDialog;
import unnamed.DetailViewHolder;
import unnamed.LocationPermissions;
import unnamed.PermissionHelper;

public class QDSelfDetailActivity extends QDBaseActivity implements View.OnClickListener, QDUserInfoCallBack {
    public ConstraintLayout iconLayout;
    public LinearLayout jobContainer;
    public LinearLayout infoContainer;
    public View nameRow;
    public View sexRow;
    public View noteRow;
    public ImageView avatarView;
    public TextView nameText;
    public TextView sexText;
    public TextView noteText;
    public ChooserDialog avatarPicker;
    public ChooserDialog sexPicker;
    public String cameraLabel;
    public String albumLabel;
    public String maleLabel;
    public String femaleLabel;
    /**
     * Set by cropImage in the camera and gallery results, then read when result 113 uploads it.
     */
    public String avatarPath;
    public QDUser currentUser;
    /**
     * Set only after avatar, name or intro saves succeed; Back then returns RESULT_OK instead of
     * the default result.
     */
    public boolean infoChanged;
    /**
     * Map form of the user's QDUser, made by a Gson JSON round trip. It is null until the DAO or
     * the user-info callback fills it, and while null, saves update QDLoginInfo only.
     */
    public Map<String, Object> userInfoMap;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 147 is the request code passed to showRationale in onClick, so coming back from the
            // rationale reopens the avatar chooser.
            if (requestCode == 147) {
                this.avatarPicker.show();
                return;
            }
            switch (requestCode) {
                case 102:
                    // Above Android 9 the camera capture is found through a context-based URI; on
                    // older versions it is found through a plain path.
                    String cameraUri = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? CameraHelper.getCameraUri(this.context) : CameraHelper.getCameraPath();
                    this.avatarPath = AppUtil.cropImage(this, new File(cameraUri));
                    return;
                case 103:
                    // The gallery is started with limit 1, so only the first selected file is
                    // cropped.
                    this.avatarPath = AppUtil.cropImage(this, new File(CameraHelper.selectedFiles.get(0).getPath()));
                    return;
                case 113:
                    CameraHelper.reset();
                    // Uploads the path stored by the earlier crop, so a camera or gallery result
                    // must have set avatarPath before this code arrives.
                    uploadAvatar(this.avatarPath);
                    return;
                case 127:
                    if (data == null) {
                        return;
                    }
                    HashMap userInfo = new HashMap();
                    String info = data.getStringExtra("info");
                    String mode = data.getStringExtra("mode");
                    // The editor's modes empcode and title are sent to the server as job_number
                    // and position, and updateUserInfo maps them back when merging. For example,
                    // mode title with info X becomes {position: X}.
                    if (TextUtils.equals(mode, "empcode")) {
                        mode = "job_number";
                    }
                    if (TextUtils.equals(mode, "title")) {
                        mode = "position";
                    }
                    userInfo.put(mode, info);
                    updateUserInfo(userInfo);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After a successful avatar, name or intro save, the screen closes with RESULT_OK;
        // otherwise Back behaves normally.
        if (this.infoChanged) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_self_icon:
                String userIcon = QDLoginInfo.getInstance().getUserIcon();
                // With no avatar stored, there is nothing to preview.
                if (TextUtils.isEmpty(userIcon)) {
                    return;
                }
                ArrayList imgList = new ArrayList(1);
                imgList.add(AppUtil.toAbsoluteUrl(userIcon));
                Intent intent = new Intent(this.context, QDPreviewImgActivity.class);
                intent.putStringArrayListExtra("imgList", imgList);
                // The preview also receives a QDUser built from the login info, holding the id,
                // the name and the raw, unconverted icon value.
                QDUser user = new QDUser();
                user.setId(QDLoginInfo.getInstance().getUserId());
                user.setName(QDLoginInfo.getInstance().getUserName());
                user.setAvatar(QDLoginInfo.getInstance().getUserIcon());
                intent.putExtra("user", user);
                startActivity(intent);
                return;
            case R.id.layout_icon:
                // If hasClientFlag(8) holds, a toast is shown instead of the chooser.
                if (AppUtil.hasClientFlag(8)) {
                    QDUtil.showToast(this.context, R.string.server_ban_icon);
                    return;
                } else {
                    // Storage permission must be granted before the chooser opens. On refusal, the
                    // rationale uses request code 147, which onActivityResult turns back into
                    // showing the chooser.
                    PermissionHelper.requestStorage(this.context, new QDResultCallBack() {
                        @Override
                        public void onError(String errMsg) {
                            PermissionHelper.showRationale(QDSelfDetailActivity.this.context, 147, "文件存储", LocationPermissions.storagePermission);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            QDSelfDetailActivity.this.avatarPicker.show();
                        }
                    });
                    return;
                }
            case R.id.view_name:
                startSelfInfoEditor(QDLoginInfo.getInstance().getUserName(), "name", getResources().getString(R.string.self_name));
                return;
            case R.id.view_note:
                startSelfInfoEditor(QDLoginInfo.getInstance().getIntro(), "intro", getResources().getString(R.string.self_note));
                return;
            case R.id.view_sex:
                this.sexPicker.show();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_self_detail);
        initViews();
        initTitleBar();
        this.titleBackText.setText(R.string.self_info);
        AvatarLoader.getInstance().load(this.context, QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(), QDLoginInfo.getInstance().getUserIcon(), this.avatarView);
        this.cameraLabel = this.context.getResources().getString(R.string.str_camera);
        this.albumLabel = this.context.getResources().getString(R.string.str_album);
        this.maleLabel = getResources().getString(R.string.str_male);
        this.femaleLabel = getResources().getString(R.string.str_female);
        initAvatarPicker();
        initSexPicker();
        // The local cache is checked first. When it has no row, the server is asked, and the
        // answer comes back through onGetUserInfo, registered below.
        this.currentUser = QDUserDao.getInstance().getUserById(QDLoginInfo.getInstance().getUserId());
        if (this.currentUser == null) {
            QDClient.getInstance().getUserInfo(QDLoginInfo.getInstance().getUserId());
        } else {
            // The JSON round trip turns the bean into a generic map; Gson reads its numbers back
            // as Double.
            this.userInfoMap = QDGson.getGson().fromJson(QDGson.getGson().toJson(this.currentUser), Map.class);
            showUserDetail(this.userInfoMap, this.infoContainer);
        }
        // Registered after the first load so that later server answers and change events refresh
        // the detail list.
        QDUserInfoCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered here so the manager no longer calls back into a destroyed activity.
        QDUserInfoCallBackManager.getInstance().removeCallBack(this);
        super.onDestroy();
    }

    @Override
    public void onGetUserInfo(QDUser user) {
        // The manager reports every user, so only the signed-in user's id, compared
        // case-insensitively, refreshes this screen.
        if (user != null && user.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            this.userInfoMap = QDGson.getGson().fromJson(QDGson.getGson().toJson(user), Map.class);
            showUserDetail(this.userInfoMap, this.infoContainer);
        }
    }

    @Override
    public void onUserInfoChange(String userId) {
        // Rereads the changed row from the DAO and rebuilds the map the same way onCreate does.
        if (userId.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            this.currentUser = QDUserDao.getInstance().getUserById(userId);
            this.userInfoMap = QDGson.getGson().fromJson(QDGson.getGson().toJson(this.currentUser), Map.class);
            showUserDetail(this.userInfoMap, this.infoContainer);
        }
    }

    @Override
    public void onUserStatusChange(String userId, int status) {
    }

    public final void loadJobs() {
        String ownDeptInfo = QDLoginInfo.getInstance().getOwnDeptInfo();
        if (TextUtils.isEmpty(ownDeptInfo)) {
            return;
        }
        // Several departments are separated by '|', and each gets its own row; for example, 'A|B'
        // adds two views.
        if (ownDeptInfo.contains("|")) {
            for (String deptInfo : ownDeptInfo.split("\\|")) {
                addJobView(deptInfo);
            }
            return;
        }
        addJobView(ownDeptInfo);
    }

    public final void initAvatarPicker() {
        ChooserDialog.ShareDialogBuilder shareDialogBuilder = new ChooserDialog.ShareDialogBuilder();
        shareDialogBuilder.setContext(this.context);
        shareDialogBuilder.setOptions(this.cameraLabel, this.albumLabel);
        shareDialogBuilder.setCancelable(true);
        shareDialogBuilder.setListener(new ChooserDialog.OnPhotoPickListener() {
            @Override
            public void onPick(String item, int position) {
                // Option 0 is the camera label; any other option opens the gallery for one image,
                // with result code 103.
                if (position == 0) {
                    CameraHelper.openCamera(QDSelfDetailActivity.this.context);
                    return;
                }
                Intent intent = new Intent(QDSelfDetailActivity.this.context, QDPhotosActivity.class);
                intent.putExtra("limit", 1);
                intent.putExtra("isOnlyImg", true);
                QDSelfDetailActivity.this.startActivityForResult(intent, 103);
            }
        });
        this.avatarPicker = shareDialogBuilder.build();
    }

    public final void initNameRow() {
        DetailViewHolder detailViewHolder = new DetailViewHolder(this.nameRow);
        detailViewHolder.titleText.setText(R.string.self_name);
        detailViewHolder.valueText.setText(QDLoginInfo.getInstance().getUserName());
        // The name row shows no arrow.
        detailViewHolder.arrowView.setVisibility(View.GONE);
        this.nameText = detailViewHolder.valueText;
    }

    public final void initNoteRow() {
        DetailViewHolder detailViewHolder = new DetailViewHolder(this.noteRow);
        detailViewHolder.titleText.setText(R.string.self_note);
        detailViewHolder.dividerView.setVisibility(View.INVISIBLE);
        this.noteText = detailViewHolder.valueText;
        this.noteText.setText(QDLoginInfo.getInstance().getIntro());
    }

    public final void initSexRow() {
        DetailViewHolder detailViewHolder = new DetailViewHolder(this.sexRow);
        detailViewHolder.titleText.setText(R.string.self_sex);
        this.sexText = detailViewHolder.valueText;
        // The row's text is set from the sex code stored in QDLoginInfo, not from the server map.
        refreshSex();
    }

    public final void initSexPicker() {
        ChooserDialog.ShareDialogBuilder shareDialogBuilder = new ChooserDialog.ShareDialogBuilder();
        shareDialogBuilder.setContext(this.context);
        shareDialogBuilder.setOptions(this.maleLabel, this.femaleLabel);
        shareDialogBuilder.setCancelable(true);
        shareDialogBuilder.setListener(new ChooserDialog.OnPhotoPickListener() {
            @Override
            public void onPick(String item, int position) {
                HashMap userInfo = new HashMap();
                // The options are ordered male then female, so position 0 sends "1" and any other
                // position sends "2". These are the same codes that refreshSex shows as male and
                // female.
                if (position == 0) {
                    userInfo.put("sex", "1");
                } else {
                    userInfo.put("sex", "2");
                }
                QDSelfDetailActivity.this.updateUserInfo(userInfo);
            }
        });
        this.sexPicker = shareDialogBuilder.build();
    }

    public final void initViews() {
        this.avatarView = findViewById(R.id.iv_self_icon);
        this.iconLayout = findViewById(R.id.layout_icon);
        this.jobContainer = findViewById(R.id.layout_container);
        this.nameRow = findViewById(R.id.view_name);
        this.sexRow = findViewById(R.id.view_sex);
        this.noteRow = findViewById(R.id.view_note);
        this.infoContainer = findViewById(R.id.ll_container);
        // The rows are set up after findViewById, because each holder wraps one of these views.
        initNameRow();
        initSexRow();
        initNoteRow();
        // Fills jobContainer from the department string in QDLoginInfo.
        loadJobs();
        this.iconLayout.setOnClickListener(this);
        this.sexRow.setOnClickListener(this);
        this.noteRow.setOnClickListener(this);
        this.avatarView.setOnClickListener(this);
    }

    /**
     * Returns the text after the last comma, or the whole text if there is none. split drops
     * trailing empty fields, so 'a,b,' gives 'b'.
     */
    public final String getLastSegment(String text) {
        String[] split = text.split(",");
        return split[split.length - 1];
    }

    public final void addJobView(String jobInfo) {
        View jobView = LayoutInflater.from(this.context).inflate(R.layout.layout_self_job, null);
        TextView nameView = jobView.findViewById(R.id.tv_name);
        TextView infoView = jobView.findViewById(R.id.tv_info);
        // The name is the second comma field of the first '/'-entry, cut at ';'. That entry needs
        // at least one comma, or the index throws.
        String firstEntry = jobInfo.split("/")[0];
        String deptName = firstEntry.split(",")[1];
        if (deptName.contains(";")) {
            nameView.setText(deptName.split(";")[0]);
        } else {
            // This is the same value as deptName, already known to contain no ';'.
            nameView.setText(firstEntry.split(",")[1]);
        }
        StringBuilder joined = new StringBuilder();
        StringBuilder info;
        if (jobInfo.contains(";")) {
            // Join the last comma-separated field of each ';'-separated entry
            for (String entry : jobInfo.split(";")) {
                joined.append(getLastSegment(entry));
                joined.append("、");
            }
            // Drops the one trailing '、'. For example, 'a,Sales,Manager;b,Ops,Lead' shows the name
            // Sales and the info 'Manager、Lead'.
            info = new StringBuilder(joined.substring(0, joined.length() - 1));
        } else {
            info = new StringBuilder(getLastSegment(jobInfo));
        }
        infoView.setText(info.toString());
        this.jobContainer.addView(jobView);
    }

    public final void refreshSex() {
        // 2 shows female, 1 shows male, and any other value, including 0, shows unknown.
        int sex = QDLoginInfo.getInstance().getSex();
        if (sex == 2) {
            this.sexText.setText(R.string.str_female);
        } else if (sex == 1) {
            this.sexText.setText(R.string.str_male);
        } else {
            this.sexText.setText(R.string.str_unknown);
        }
    }

    public final void uploadAvatar(String path) {
        File file = new File(path);
        HashMap params = new HashMap();
        params.put("type", "avatar");
        params.put("name", file.getName());
        // The dialog opened here stays up through updateUserInfo, which dismisses it only when the
        // save finishes or fails.
        getWaitingDialog().show();
        QDClient.getInstance().getFileManager().uploadFile(file, params, new QDFileCallBack<QDFileModel>() {
            @Override
            public void onUploading(String id, int progress) {
            }

            @Override
            public void onUploadFailed(String errMsg) {
                QDSelfDetailActivity.this.getWaitingDialog().dismiss();
                QDUtil.showToast(QDSelfDetailActivity.this.context, errMsg);
            }

            @Override
            public void onUploadSuccess(QDFileModel fileModel) {
                HashMap avatarInfo = new HashMap();
                // The returned URL is what is saved as the avatar; the success path later loads it
                // with the web file server URL put in front.
                avatarInfo.put("avatar", fileModel.getUrl());
                QDSelfDetailActivity.this.updateUserInfo(avatarInfo);
            }
        });
    }

    public final void updateUserInfo(final Map<String, String> map) {
        // Skips a second show when uploadAvatar has already opened the dialog.
        if (!getWaitingDialog().isShowing()) {
            getWaitingDialog().show();
        }
        QDClient.getInstance().getSelfManager().setUserInfo(map, new QDResultCallBack() {
            @Override
            public void onError(String errMsg) {
                QDSelfDetailActivity.this.getWaitingDialog().dismiss();
                QDUtil.showToast(QDSelfDetailActivity.this.context, errMsg);
            }

            @Override
            public void onSuccess(Object result) {
                // Only avatar, name and intro set infoChanged; mobile, email, phone and sex update
                // the login info without changing the Back result.
                if (map.containsKey("avatar")) {
                    QDSelfDetailActivity.this.infoChanged = true;
                    QDLoginInfo.getInstance().setUserIcon(map.get("avatar"));
                    AvatarLoader.getInstance().load(QDSelfDetailActivity.this.context, QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(), AppUtil.getWebFileServerUrl() + QDLoginInfo.getInstance().getUserIcon(), QDSelfDetailActivity.this.avatarView);
                }
                if (map.containsKey("name")) {
                    QDSelfDetailActivity.this.infoChanged = true;
                    QDLoginInfo.getInstance().setUserName(map.get("name"));
                    QDSelfDetailActivity.this.nameText.setText(map.get("name"));
                }
                if (map.containsKey("mobile")) {
                    QDLoginInfo.getInstance().setMobile(map.get("mobile"));
                }
                if (map.containsKey("email")) {
                    QDLoginInfo.getInstance().setEmail(map.get("email"));
                }
                if (map.containsKey("phone")) {
                    QDLoginInfo.getInstance().setPhone(map.get("phone"));
                }
                if (map.containsKey("sex")) {
                    // Turns the "1" or "2" from the sex chooser into the int that refreshSex
                    // reads.
                    QDLoginInfo.getInstance().setSex(QDStringUtil.strToInt(map.get("sex")));
                    QDSelfDetailActivity.this.refreshSex();
                }
                if (map.containsKey("intro")) {
                    QDSelfDetailActivity.this.infoChanged = true;
                    QDLoginInfo.getInstance().setIntro(map.get("intro"));
                    QDSelfDetailActivity.this.noteText.setText(map.get("intro"));
                }
                // With no user map there is nothing to merge or cache, so only the login info is
                // saved.
                if (QDSelfDetailActivity.this.userInfoMap == null) {
                    QDLoginInfo.getInstance().save();
                    QDSelfDetailActivity.this.getWaitingDialog().dismiss();
                    return;
                }
                // Reverses the renaming in onActivityResult, turning job_number back into empcode
                // and position back into title, so the map keeps the key names it was built with.
                for (String key : map.keySet()) {
                    String value = map.get(key);
                    if (TextUtils.equals(key, "job_number")) {
                        key = "empcode";
                    }
                    if (TextUtils.equals(key, "position")) {
                        key = "title";
                    }
                    QDSelfDetailActivity.this.userInfoMap.put(key, value);
                }
                // Rebuilding a QDUser from the merged map through JSON makes the cached row match
                // what is displayed.
                QDUser user = QDGson.getGson().fromJson(QDGson.getGson().toJson(QDSelfDetailActivity.this.userInfoMap), QDUser.class);
                QDUserDao.getInstance().insertUser(user);
                QDSelfDetailActivity.this.showUserDetail(QDSelfDetailActivity.this.userInfoMap, QDSelfDetailActivity.this.infoContainer);
                // The login info is saved last, after every field above has been applied.
                QDLoginInfo.getInstance().save();
                QDSelfDetailActivity.this.getWaitingDialog().dismiss();
            }
        });
    }
}
