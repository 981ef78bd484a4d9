/*
 * Runs the form for booking one meeting room on one date. The form takes a theme, a run of
 * half-hour slots, a reminder choice, attendees (departments and users) and local attachments, and
 * books through the work manager. onCreate turns each existing meeting of the room into
 * "HHMM~HHMM" half-hour slots, and the time dialog receives these as taken. submit checks the
 * form, then uploads filePaths one at a time. Each upload result posts to uploadHandler, which
 * starts the next upload or calls bookMeeting. On success the booked meeting is returned as the
 * activity result.
 */
package com.elbenor.wc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDFileModel;
import com.longchat.base.util.QDStringUtil;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.activity.QDBaseActivity;
import com.elbenor.wc.activity.QDFilesActivity;
import com.elbenor.wc.activity.QDScheduleRemindActivity;
import com.elbenor.wc.activity.QDSelectContactActivity;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.entity.QDMeetingRoomEntity;
import com.elbenor.wc.fragment.QDSelectTimeDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPaths;
import unnamed.AppUtil;
import com.google.gson.JsonArray;
import unnamed.FormRowHolder;
import com.google.gson.JsonObject;
import unnamed.SingleClickListener;

public class QDMeetingRoomReserveActivity extends QDBaseActivity implements View.OnClickListener {

    public View timeRow;
    public View reminderRow;
    public View roomRow;
    public TextView reminderText;


    public EditText themeInput;

    //选中的人
    public List<String> selectedUserIds;
    public List<QDContact> selectedUsers;

    //选中的部门
    public List<String> selectedDeptIds;
    public List<QDContact> selectedDepts;

    //额外添加的附件
    public List<String> filePaths;

    //已上传的附件信息
    public List<Map<String, String>> attachments;
    public LinearLayout attachContainer;
    public TextView attachCountText;
    public View attachRow;


    public QDMeetingRoomEntity room;
    /**
     * Each entry is a "HHMM~HHMM" slot in the order the time dialog returned them. bookMeeting
     * reads only the first and last entries.
     */
    public List<String> selectedTimes;//选中的时间段集合
    /**
     * Filled once in onCreate from the room's meetings and handed to the time dialog on every
     * open.
     */
    public List<String> timeSlots;//已被预订的时间段
    public TextView roomText;
    public View memberRow;
    /**
     * Read from the "date" extra. It prefixes the displayed time and is sent as "dt".
     */
    public String date;
    public TextView memberText;
    public TextView timeText;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 100:
                    // All four lists are cleared before refilling, so the returned selection
                    // replaces the previous one rather than adding to it.
                    selectedUserIds.clear();
                    selectedUsers.clear();
                    selectedDeptIds.clear();
                    selectedDepts.clear();
                    selectedUserIds.addAll(data.getStringArrayListExtra("selectedIdList"));
                    selectedUsers.addAll(data.<QDContact>getParcelableArrayListExtra("selectedUserList"));
                    selectedDepts.addAll(data.<QDContact>getParcelableArrayListExtra("selectedDeptList"));
                    selectedDeptIds.addAll(data.getStringArrayListExtra("selectedDeptIdList"));
                    memberText.setText(getString(R.string.had_selected_dept_and_user, String.valueOf(selectedDeptIds.size()), String.valueOf(selectedUserIds.size())));
                    break;
                case 104://添加附件返回
                    String path = data.getStringExtra("filePath");
                    // The path is appended in the same order its row is added to attachContainer,
                    // and the row's delete handler relies on that order.
                    filePaths.add(path);
                    File file = new File(path);
                    addAttachmentView(file.getName(), file.length(), path, true);
                    break;
                case 114:
                    // Defaults to 1 when the extra is missing. The same index picks both the shown
                    // text and the minutes sent in bookMeeting.
                    remindIndex = data.getIntExtra("index", 1);
                    reminderText.setText(remindOptions[remindIndex]);
                    break;
            }
        }
    }

    /**
     * Loaded from a string array resource in initReminderRow and indexed by remindIndex in
     * parallel with remindMinutes.
     */
    public String[] remindOptions;
    public int remindIndex = 1;
    /**
     * Minutes sent as "remind" for each reminder index; the default index 1 sends 5 and index 0
     * sends -1.
     */
    public int[] remindMinutes = new int[]{-1, 5, 15, 30, 60};

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_meeting_reminder) {
            Intent intent = new Intent(context, QDScheduleRemindActivity.class);
            intent.putExtra("mode", 2);
            intent.putExtra("index", remindIndex);
            startActivityForResult(intent, 114);
        } else if (v.getId() == R.id.view_time) {
            // The dialog receives the taken slots, the current selection and a title of the room
            // name with its capacity.
            QDSelectTimeDialogFragment dialog = QDSelectTimeDialogFragment.newInstance(timeSlots, selectedTimes,
                    date, room.getName() + " (" + context.getString(R.string.people_count, room.getMaxNum() + "") + ")");

            dialog.setOnTimeSelectedListener(new QDSelectTimeDialogFragment.OnTimeSelectedListener() {
                @Override
                public void onTimeSelected(List<String> times) {
                    selectedTimes.clear();
                    selectedTimes.addAll(times);
                    // Joins the first slot's start to the last slot's end. For example,
                    // ["0900~0930","0930~1000"] gives "0900~1000". An empty list would throw here.
                    String timeSlot = selectedTimes.get(0).split("~")[0] + "~" + selectedTimes.get(selectedTimes.size() - 1).split("~")[1];
                    StringBuilder sb = new StringBuilder(timeSlot);
                    // The later colon goes in first, at index length-2 of the unchanged string, so
                    // index 2 for the earlier colon stays valid. This turns "0900~1000" into
                    // "0900~10:00" and then "09:00~10:00", and the date is put in front.
                    sb.insert(timeSlot.length() - 2, ":");
                    sb.insert(2, ":");
                    sb.insert(0, date + " ");
                    timeText.setText(sb.toString());
                }
            });
            dialog.show(getSupportFragmentManager(), "QDSelectTimeDialogFragment");
        } else if (v.getId() == R.id.view_meeting_count) {
            Intent intent = new Intent(context, QDSelectContactActivity.class);
            // These casts hold because onCreate creates all four lists as ArrayList.
            intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedUserIds);
            intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) selectedUsers);
            intent.putStringArrayListExtra("selectedDeptIdList", (ArrayList<String>) selectedDeptIds);
            intent.putParcelableArrayListExtra("selectedDeptList", (ArrayList<? extends Parcelable>) selectedDepts);
            intent.putExtra("selectMode", 1000);
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.btn_submit) {
            submit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_reserve);
        initTitleBar();
        bindViews();
        titleBackText.setText(R.string.book_meeting_room);

        // The lists must exist before any click or result handler runs, since every handler reads
        // or clears them.
        filePaths = new ArrayList<>();
        attachments = new ArrayList<>();
        selectedTimes = new ArrayList<>();
        timeSlots = new ArrayList<>();
        selectedDeptIds = new ArrayList<>();
        selectedUserIds = new ArrayList<>();
        selectedDepts = new ArrayList<>();
        selectedUsers = new ArrayList<>();
        date = getIntent().getStringExtra("date");
        // The "info" extra must carry the room; without it, the next line fails on null.
        room = (QDMeetingRoomEntity) getIntent().getSerializableExtra("info");
        roomText.setText(room.getName());

        for (QDMeetingRoomEntity.Meeting meeting : room.getMeetings()) {
            timeSlots.addAll(splitMeetingSlots(meeting));
        }
    }


    /**
     * Converts one meeting into the half-hour slots it occupies. Begin and end are read as "HHMM":
     * the first two characters give the hour, the rest give the minutes. For example, 0915 to 1100
     * gives 0900~0930 and 0930~1000 for hour 9, both halves of hour 10, and nothing for hour 11
     * because it ends on the hour. 0945 to 1030 gives 0930~1000 and 1000~1030.
     */
    public final List<String> splitMeetingSlots(QDMeetingRoomEntity.Meeting meeting) {
        List<String> slots = new ArrayList<>();
        String beginTime = meeting.getBeginTime();
        String endTime = meeting.getEndTime();

        //开始和结束时间都比较准，具体到多少点多少分

        int beginHour = QDStringUtil.strToInt(beginTime.substring(0, 2));
        int beginMinutes = QDStringUtil.strToInt(beginTime.substring(2));

        int endHour = QDStringUtil.strToInt(endTime.substring(0, 2));
        int endMinutes = QDStringUtil.strToInt(endTime.substring(2));

        // A meeting inside a single hour marks the halves it touches. For example, 0900 to 0930
        // gives just 0900~0930, and 0915 to 0945 gives 0900~0930 and 0930~1000.
        if (beginHour == endHour) {
            if (beginMinutes < 30) {
                slots.add(buildSlot(beginHour, true));
            }
            if (endMinutes > 30) {
                slots.add(buildSlot(beginHour, false));
            }
        } else {
            // Walks every hour from begin to end inclusive, so the end hour is visited even when
            // it adds no slot.
            for (int i = beginHour; i <= endHour; i++) {
                //开始这一个时间段
                if (i == beginHour) {
                    if (beginMinutes < 30) { //前半段内开始，前半段也被占用
                        slots.add(buildSlot(i, true));
                    }
                    // The starting hour always marks its second half, whatever its minutes.
                    slots.add(buildSlot(i, false));
                } else if (i == endHour) {
                    if (endMinutes != 0) {//不是整点结束，前半段被占用
                        slots.add(buildSlot(i, true));
                    }
                    if (endMinutes > 30) {//过半点结束，后半段也被占用
                        slots.add(buildSlot(i, false));
                    }
                } else {
                    //中间的整小时，前后两半段都被占用
                    slots.add(buildSlot(i, true));
                    slots.add(buildSlot(i, false));
                }
            }
        }
        return slots;
    }

    /**
     * Builds "HH00~HH30" for the first half or "HH30~(HH+1)00" for the second. For example, (9,
     * false) gives "0930~1000", and (23, false) gives "2330~2400".
     */
    public final String buildSlot(int hour, boolean isFirstHalf) {
        if (isFirstHalf) {
            return formatHour(hour, "00") +
                    "~" + formatHour(hour, "30");
        }
        return formatHour(hour, "30") + "~" + formatHour(hour + 1, "00");
    }

    /**
     * Pads hours below 10 with a leading zero and then appends the minute text, so (9, "30") gives
     * "0930".
     */
    public final String formatHour(int hour, String format) {
        if (hour < 10) {
            return "0" + hour + format;
        }
        return hour + format;
    }

    @SuppressLint("HandlerLeak")
    public Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (filePaths.size() == uploadIndex) {
                    //处理下一步
                    bookMeeting();
                } else {
                    //上传下一个
                    String path = filePaths.get(uploadIndex++);
                    uploadFile(path);
                }
            } else {
                // A failure ends the chain without booking. Entries already uploaded stay in
                // attachments until the next submit clears them.
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, R.string.warn_file_upload_failed);
            }
        }
    };

    /**
     * Needs a non-empty selectedTimes, which submit checks first. It is called from the upload
     * chain or directly from submit while the waiting dialog is showing, and both callbacks close
     * that dialog.
     */
    public final void bookMeeting() {
        String beginTime = selectedTimes.get(0);
        String endTime = selectedTimes.get(selectedTimes.size() - 1);

        JsonArray users = new JsonArray();

        // Departments are added to the users array before individual users.
        for (QDContact contact : selectedDepts) {
            users.add(contactToParams(contact));
        }
        for (QDContact contact : selectedUsers) {
            users.add(contactToParams(contact));
        }

        Map<String, Object> data = new HashMap<>();
        data.put("title", themeInput.getText().toString());
        data.put("room_id", room.getId());
        data.put("dt", date);
        data.put("begin_time", beginTime.split("~")[0]);
        data.put("end_time", endTime.split("~")[1]);
        data.put("remind", remindMinutes[remindIndex]);
        // users and attachs travel as JSON strings inside the request map, not as nested objects.
        data.put("users", QDGson.getGson().toJson(users));
        data.put("attachs", QDGson.getGson().toJson(attachments));

        QDClient.getInstance().getWorkManager().bookMeetingRoom(data, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                getWaitingDialog().dismiss();
                Intent i = new Intent();
                // The server result is parsed as a Meeting and passed back to the caller under
                // "meetingModel".
                QDMeetingRoomEntity.Meeting meeting = QDGson.getGson().fromJson(result, QDMeetingRoomEntity.Meeting.class);
                i.putExtra("meetingModel", meeting);
                setResult(Activity.RESULT_OK, i);
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, errorMsg);
            }
        });
    }

    /**
     * Maps a contact to the request's attendee object. Contacts of type 7 are tagged "d" and every
     * other type "u", along with id, name and avatar.
     */
    public final JsonObject contactToParams(QDContact contact) {
        JsonObject node = new JsonObject();
        if (contact.getType() == 7) {
            node.addProperty("type", "d");
        } else {
            node.addProperty("type", "u");
        }
        node.addProperty("id", contact.getId());
        node.addProperty("name", contact.getName());
        node.addProperty("avatar", contact.getIcon());
        return node;
    }


    /**
     * Uploads one file. On success, its returned id, name, url and size (as text) are appended to
     * attachments, which bookMeeting later sends as "attachs".
     */
    public final void uploadFile(String path) {
        File file = new File(path);
        Map<String, String> params = new HashMap<>();
        params.put("type", "app");
        params.put("name", file.getName());
        QDClient.getInstance().getFileManager().uploadFile(file, params, new QDFileCallBack<QDFileModel>() {
            @Override
            public void onUploadSuccess(QDFileModel result) {
                Map<String, String> data = new HashMap<>();
                data.put("id", result.getGid());
                data.put("name", result.getName());
                data.put("url", result.getUrl());
                data.put("size", String.valueOf(result.getSize()));
                attachments.add(data);

                uploadHandler.sendEmptyMessage(1);
            }

            @Override
            public void onUploading(String url, int progress) {
            }

            @Override
            public void onUploadFailed(String errorMsg) {
                uploadHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Index into filePaths of the next file to upload. It is reset to 0 by submit.
     */
    public int uploadIndex;

    /**
     * Looks up the row views first because each init method wraps one of them. The attachment row
     * gets no click listener here; only its icon reacts, through initAttachRow.
     */
    public final void bindViews() {
        themeInput = findViewById(R.id.et_theme);
        timeRow = findViewById(R.id.view_time);
        reminderRow = findViewById(R.id.view_meeting_reminder);
        roomRow = findViewById(R.id.view_meeting_room);
        attachRow = findViewById(R.id.view_attach);
        memberRow = findViewById(R.id.view_meeting_count);
        attachContainer = findViewById(R.id.ll_container);
        initTimeRow();
        initRoomRow();
        initReminderRow();
        initAttachRow();
        initMemberRow();

        timeRow.setOnClickListener(this);
        roomRow.setOnClickListener(this);
        reminderRow.setOnClickListener(this);
        memberRow.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }


    /**
     * The row's title view becomes attachCountText and later shows the number of attachment rows.
     */
    public final void initAttachRow() {
        FormRowHolder holder = new FormRowHolder(attachRow);
        holder.titleText.setText(getString(R.string.meeting_attach_count, "0"));
        holder.iconView.setImageResource(R.mipmap.ic_task_attach_add);
        attachCountText = holder.titleText;

        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = attachContainer.getChildCount();
                // The cap counts every row in attachContainer, whether local or not, so at most
                // five rows can be added from here.
                if (count >= 5) {
                    return;
                }
                startActivityForResult(new Intent(context, QDFilesActivity.class), 104);
            }
        });
    }

    /**
     * Adds one attachment row. isLocal decides which list a deletion edits and whether a click
     * opens the path directly or treats it as a remote address.
     */
    public final void addAttachmentView(final String fileName, final long fileSize, final String filePath, final boolean isLocal) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final View itemView = LayoutInflater.from(context).inflate(R.layout.view_comment_img, null);
        params.setMargins(AppUtil.dpToPx(context, 10), AppUtil.dpToPx(context, 10), AppUtil.dpToPx(context, 10), 0);
        itemView.setLayoutParams(params);
        TextView nameText = itemView.findViewById(R.id.tv_name);
        TextView sizeText = itemView.findViewById(R.id.tv_size);
        nameText.setText(fileName);
        sizeText.setText(AppUtil.formatFileSize(fileSize));

        itemView.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows for local files are added in the same order as filePaths, so a local row
                // removes the filePaths entry at its index; other rows remove from attachments.
                int index = attachContainer.indexOfChild(itemView);
                // The row's position is read at click time, so deletions of earlier rows do not
                // make the index stale.
                attachContainer.removeViewAt(index);
                if (!isLocal) {
                    attachments.remove(index);
                } else {
                    filePaths.remove(index);
                }

                // The count and visibility are updated after every deletion; the container hides
                // once empty.
                attachCountText.setText(getString(R.string.meeting_attach_count, "" + attachContainer.getChildCount()));
                if (attachContainer.getChildCount() == 0) {
                    attachContainer.setVisibility(View.GONE);
                }
            }
        });
        attachContainer.addView(itemView);
        attachCountText.setText(getString(R.string.meeting_attach_count, "" + attachContainer.getChildCount()));

        attachContainer.setVisibility(View.VISIBLE);

        // A local row opens its path. Any other row converts filePath through
        // AppUtil.toAbsoluteUrl and caches the file in the download directory under the name after
        // the last slash. For example, ".../files/a.pdf" becomes "a.pdf". An existing copy is
        // opened at once; otherwise the file is downloaded first while the waiting dialog shows.
        itemView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (isLocal) {
                    AppUtil.openFile(context, filePath);
                } else {
                    if (TextUtils.isEmpty(filePath)) {
                        QDUtil.showToast(context, R.string.file_url_empty);
                    } else {
                        String url = AppUtil.toAbsoluteUrl(filePath);
                        int index = url.lastIndexOf("/");
                        String fileName = url;
                        if (index != -1) {
                            fileName = fileName.substring(index + 1, fileName.length());
                        }

                        final String localFilePath = AppPaths.downloadDir + fileName;
                        File file = new File(localFilePath);
                        if (file.exists()) {
                            AppUtil.openFile(context, localFilePath);
                        } else {
                            getWaitingDialog().show();
                            QDClient.getInstance().getFileManager().downloadFile(localFilePath, url, new QDFileDownLoadCallBack() {
                                @Override
                                public void onDownLoadSuccess(String path) {
                                    getWaitingDialog().dismiss();
                                    AppUtil.openFile(context, path);
                                }

                                @Override
                                public void onDownLoading(int progress) {
                                }

                                @Override
                                public void onDownLoadFailed(String errorMsg) {
                                    getWaitingDialog().dismiss();
                                    QDUtil.showToast(context, R.string.file_download_failed);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the value view as timeText, which onTimeSelected fills with the date and time range.
     */
    public final void initTimeRow() {
        FormRowHolder formRowHolder = new FormRowHolder(timeRow);
        formRowHolder.titleText.setText(R.string.str_time);
        formRowHolder.arrowView.setVisibility(View.VISIBLE);
        formRowHolder.valueText.setHint(R.string.meeting_member_hint);
        timeText = formRowHolder.valueText;
    }

    /**
     * Keeps the value view as roomText, which onCreate fills with the room name.
     */
    public final void initRoomRow() {
        FormRowHolder formRowHolder = new FormRowHolder(roomRow);
        formRowHolder.titleText.setText(R.string.meeting_room);
        formRowHolder.valueText.setHint(R.string.meeting_member_hint);
        roomText = formRowHolder.valueText;
    }

    /**
     * Loads remindOptions here, so this must run before any reminder result or the reminder text
     * is read. The row starts on index 1.
     */
    public final void initReminderRow() {
        remindOptions = getResources().getStringArray(R.array.meeting_remind_info);
        FormRowHolder formRowHolder = new FormRowHolder(reminderRow);
        formRowHolder.titleText.setText(R.string.meeting_remind);
        formRowHolder.arrowView.setVisibility(View.VISIBLE);
        formRowHolder.valueText.setHint(R.string.meeting_member_hint);
        formRowHolder.valueText.setText(remindOptions[remindIndex]);
        reminderText = formRowHolder.valueText;
    }

    /**
     * Starts the summary at zero departments and zero users; onActivityResult rewrites it after
     * each pick.
     */
    public final void initMemberRow() {
        FormRowHolder formRowHolder = new FormRowHolder(memberRow);
        formRowHolder.titleText.setText(R.string.meeting_member);
        formRowHolder.arrowView.setVisibility(View.VISIBLE);
        formRowHolder.valueText.setText(getString(R.string.had_selected_dept_and_user, "0", "0"));
        memberText = formRowHolder.valueText;
    }

    /**
     * Checks the form in order: theme, then time, then at least one department or user. It shows a
     * toast and stops at the first gap.
     */
    public final void submit() {
        if (TextUtils.isEmpty(themeInput.getText().toString())) {
            QDUtil.showToast(context, R.string.theme_empty_warn);
            return;
        }

        if (selectedTimes.size() == 0) {
            QDUtil.showToast(context, R.string.book_time_warn);
            return;
        }

        if (selectedDeptIds.size() == 0 && selectedUserIds.size() == 0) {
            QDUtil.showToast(context, R.string.warn_select_user_or_dept_first);
            return;
        }

        // Resetting uploadIndex and clearing attachments makes a retry upload every file again
        // from the first, instead of mixing in entries from an earlier attempt.
        uploadIndex = 0;
        attachments.clear();
        getWaitingDialog().show();
        // With files present, only the first upload starts here; uploadHandler continues the chain
        // and calls bookMeeting at its end.
        if (filePaths.size() != 0) {//先上传文件
            String path = filePaths.get(uploadIndex++);
            uploadFile(path);
        } else {//直接处理
            bookMeeting();
        }
    }
}
