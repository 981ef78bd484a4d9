/*
 * Lets the user share a cloud file with chosen contacts until a chosen expiry day, or edit an
 * existing share. The activity creates a new share when it is started without a "shareId" extra,
 * and loads and then updates an existing share when it has one. Form rows are bound first, then
 * any share detail is loaded, and then the date picker is built. The expiry is kept in expireTime
 * as Unix seconds; it is multiplied by 1000 wherever it meets Calendar or date formatting. The
 * selected contacts are kept as two lists of ids and contacts, which the contact picker replaces
 * and the share detail response refills.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.manager.QDCloudManager;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDCloud;
import com.elbenor.wc.entity.QDContact;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import unnamed.DateUtil;
import com.google.gson.JsonArray;
import unnamed.FormRowHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class QDCloudShareActivity extends QDBaseActivity implements View.OnClickListener,
        OnTimeSelectListener
{
    /**
     * Value views of the form rows, bound by the init*View methods; loadShareDetail and the picker
     * callbacks write into them afterwards.
     */
    public TextView validityView;
    public TextView userCountView;
    public TextView fileNameView;
    public TextView creatorView;

    public Button shareButton;

    /**
     * File handed in through the "cloud" extra; shareFile2 reads its root id, id and name.
     */
    public QDCloud cloud;

    /**
     * An empty value means a new share is being created, and a non-empty value means an existing
     * share is being edited; onClick uses this to choose shareFile2 or updateShare2.
     */
    public String shareId;
    /**
     * Id of the shared object as the share detail reports it; updateShare2 sends this instead of
     * the cloud's id.
     */
    public String objId;
    public long createTime;
    /**
     * Expiry in seconds since the epoch, always the last second of a day as set by onTimeSelect or
     * initValidityPicker.
     */
    public long expireTime;
    public TimePickerView validityPicker;
    /**
     * Parallel lists: ids drive the displayed count, and contacts supply the id and name pairs
     * that are sent.
     */
    public List<String> selectedIds = new ArrayList<>();
    public List<QDContact> selectedUsers = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any OK result that carries data is treated as a
        // contact selection.
        if (resultCode == RESULT_OK && data != null)
        {
            handleSelectResult(data);
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.view_validity)
        {
            // The picker is moved to the current expiry only while that expiry is still in the
            // future; an expired share leaves the picker's date unchanged.
            if (System.currentTimeMillis() < expireTime * 1000)
            {
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.setTimeInMillis(expireTime * 1000);
                validityPicker.setDate(selectedDate);
            }

            validityPicker.show();
        }
        else if (view.getId() == R.id.btn_share)
        {
            if (TextUtils.isEmpty(shareId))
            {
                shareFile2();
            }
            else
            {
                updateShare2();
            }
        }
        else
        {
            // Only the user row is registered besides the two views above, so this branch opens
            // the contact picker with the current selection preselected.
            Intent intent = new Intent(context, QDSelectContactActivity.class);
            intent.putExtra("selectMode", 1001);
            intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>)selectedIds);
            intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>)selectedUsers);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_share);
        initTitleBar();
        titleBackText.setText(R.string.str_share);

        // Both extras must be read before initViews and initValidityPicker, which branch on cloud
        // and shareId.
        cloud = getIntent().getParcelableExtra("cloud");
        shareId = getIntent().getStringExtra("shareId");

        shareButton = findViewById(R.id.btn_share);

        // Rows must exist before loadShareDetail, because its callback writes to these views.
        initViews();

        if (!TextUtils.isEmpty(shareId))
        {
            loadShareDetail();
            shareButton.setText(R.string.share_update);
        }
        initValidityPicker();

        shareButton.setOnClickListener(this);
        findViewById(R.id.view_validity).setOnClickListener(this);
        findViewById(R.id.view_user).setOnClickListener(this);
    }

    @Override
    public void onTimeSelect(Date date, View v)
    {
        // the share expires at the very end of the chosen day
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        // Dividing by 1000 drops the 999 ms. A day picked at any hour is stored as 23:59:59 of
        // that day in seconds.
        expireTime = calendar.getTimeInMillis() / 1000;
        validityView.setText(DateUtil.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd"));
    }

    public final void handleSelectResult(Intent data)
    {
        // Replaces both lists with the picker's returned lists instead of merging them.
        selectedIds = data.getStringArrayListExtra("selectedIdList");
        selectedUsers = data.getParcelableArrayListExtra("selectedUserList");

        userCountView.setText(String.format(getResources().getString(R.string.people_count),
                String.valueOf(selectedIds.size())));
    }

    public final void initCreatorView()
    {
        FormRowHolder formRowHolder = new FormRowHolder(findViewById(R.id.view_creator));
        formRowHolder.titleView.setText(R.string.str_creator);
        formRowHolder.arrowView.setVisibility(View.GONE);

        if (cloud != null)
        {
            formRowHolder.valueView.setText(cloud.getCreateName());
        }

        // Kept so that loadShareDetail can overwrite the creator name with the server's value.
        creatorView = formRowHolder.valueView;
    }

    public final void initFileNameView()
    {
        FormRowHolder formRowHolder = new FormRowHolder(findViewById(R.id.view_file_name));
        formRowHolder.titleView.setText(R.string.file_name);
        formRowHolder.arrowView.setVisibility(View.GONE);

        if (cloud != null)
        {
            formRowHolder.valueView.setText(cloud.getName());
        }

        fileNameView = formRowHolder.valueView;
    }

    public final void initPermissionView()
    {
        FormRowHolder formRowHolder = new FormRowHolder(findViewById(R.id.view_power));
        formRowHolder.titleView.setText(R.string.str_permission);
        formRowHolder.arrowView.setVisibility(View.GONE);
        formRowHolder.valueView.setText(R.string.enable_download);
    }

    public final void initUserView()
    {
        FormRowHolder formRowHolder = new FormRowHolder(findViewById(R.id.view_user));
        formRowHolder.titleView.setText(R.string.share_obj);
        formRowHolder.arrowView.setVisibility(View.VISIBLE);
        userCountView = formRowHolder.valueView;
        // Starts at "0" people; handleSelectResult or loadShareDetail updates the count later.
        userCountView.setText(String.format(getResources().getString(R.string.people_count),
                "0"));
    }

    public final void initValidityPicker()
    {
        // earliest selectable expiry: end of tomorrow
        Calendar startDate = Calendar.getInstance();
        // For example, opened at 10:00 on any day, this gives 23:59:59.999 of the next day, so the
        // earliest expiry is one full day away.
        startDate.add(Calendar.DAY_OF_MONTH, 1);
        startDate.set(Calendar.HOUR_OF_DAY, 23);
        startDate.set(Calendar.MINUTE, 59);
        startDate.set(Calendar.SECOND, 59);
        startDate.set(Calendar.MILLISECOND, 999);

        // Only new shares default to this earliest expiry; an edited share gets its expiry from
        // loadShareDetail instead.
        if (TextUtils.isEmpty(shareId))
        {
            expireTime = startDate.getTimeInMillis() / 1000;

            validityView.setText(DateUtil.formatDate(startDate.getTimeInMillis(),
                    "yyyy-MM-dd"));
        }

        Calendar endDate = Calendar.getInstance();
        // The upper limit is 31 December, fifty years after the start year.
        endDate.set(startDate.get(Calendar.YEAR) + 50, Calendar.DECEMBER, 31);

        TimePickerBuilder builder = new TimePickerBuilder(this, this);
        // Only the year, month and day columns are shown; hours, minutes and seconds stay hidden.
        builder.setType(new boolean[]{true, true, true, false, false, false});
        builder.setRangDate(startDate, endDate);
        builder.setCancelText(getResources().getString(R.string.str_cancel));
        builder.setSubmitText(getResources().getString(R.string.str_sure));
        builder.setSubmitColor(getResources().getColor(R.color.colorTextTitle));
        builder.setLabels(getResources().getString(R.string.str_year),
                getResources().getString(R.string.str_month),
                getResources().getString(R.string.str_day), "", "", "");
        builder.setContentTextSize(15);
        builder.setCancelColor(getResources().getColor(R.color.colorTextNormal));
        builder.setTitleColor(getResources().getColor(R.color.colorTextTitle));
        builder.setLineSpacing(2.5f);
        builder.setCyclic(true);

        // onTimeSelect receives the chosen date because this activity is the listener passed to
        // the builder.
        validityPicker = builder.build();
    }

    public final void initValidityView()
    {
        FormRowHolder formRowHolder = new FormRowHolder(findViewById(R.id.view_validity));
        formRowHolder.titleView.setText(R.string.str_validity);
        formRowHolder.arrowView.setVisibility(View.VISIBLE);
        validityView = formRowHolder.valueView;
    }

    public final void initViews()
    {
        initFileNameView();
        initCreatorView();
        initValidityView();
        initPermissionView();
        initUserView();
    }

    public final void loadShareDetail()
    {
        getWaitingDialog().show();
        // The request is asynchronous, and its callback overwrites the rows, the expiry and the
        // selection once it arrives.
        QDCloudManager.getInstance().getShareDetail(shareId, new QDResultCallBack<JsonObject>()
        {
            @Override
            public void onSuccess(JsonObject data)
            {
                getWaitingDialog().dismiss();

                // Values are read with get(...).getAs*, so the response must contain every one of
                // these keys.
                createTime = data.get("create_time").getAsLong();
                expireTime = data.get("expire_time").getAsLong();

                validityView.setText(DateUtil.formatDate(expireTime * 1000, "yyyy-MM-dd"));

                objId = data.get("obj_id").getAsString();

                JsonArray users = data.getAsJsonArray("users");

                // Clears and refills the existing lists in place, so the references that onClick
                // later passes to the picker stay the same.
                selectedUsers.clear();
                selectedIds.clear();

                for (JsonElement element : users)
                {
                    JsonObject user = element.getAsJsonObject();
                    QDContact contact = new QDContact();
                    contact.setId(user.get("id").getAsString());
                    contact.setName(user.get("name").getAsString());

                    selectedIds.add(contact.getId());
                    selectedUsers.add(contact);
                }

                fileNameView.setText(data.get("obj_name").getAsString());
                creatorView.setText(data.get("create_uname").getAsString());
                userCountView.setText(String.format(getResources().getString(R.string.people_count),
                        String.valueOf(selectedIds.size())));
            }

            @Override
            public void onError(String errMsg)
            {
                getWaitingDialog().dismiss();
            }
        });
    }

    /**
     * Creates a new share. It returns without a request if no contact is selected, and it reads
     * cloud, so it requires the "cloud" extra.
     */
    public final void shareFile2()
    {
        if (selectedUsers.size() == 0)
        {
            QDUtil.showToast(context, R.string.warn_empty_users);
            return;
        }
        getWaitingDialog().show();

        Map<String, Object> params = new HashMap<>();
        params.put("root_id", cloud.getRootId());
        // The object type is always sent as 1 for both creating and updating.
        params.put("obj_type", 1);
        params.put("obj_id", cloud.getId());
        params.put("obj_name", cloud.getName());
        params.put("expire_time", expireTime);

        List<JsonObject> userList = new ArrayList<>();

        for (QDContact contact : selectedUsers)
        {
            JsonObject user = new JsonObject();
            user.addProperty("id", contact.getId());
            user.addProperty("name", contact.getName());
            userList.add(user);
        }
        // Users are sent as a JSON string. For example, two contacts give a two-element array of
        // {"id","name"} objects.
        params.put("users", QDGson.getGson().toJson(userList));

        QDCloudManager.getInstance().shareFile(params, new QDResultCallBack()
        {
            @Override
            public void onError(String errMsg)
            {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, R.string.share_failed);
            }

            @Override
            public void onSuccess(Object object)
            {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, R.string.share_success);
                // The activity closes only on success; on failure the form stays open so the user
                // can retry.
                finish();
            }
        });
    }

    /**
     * Updates the loaded share with the current expiry and contacts, using objId from
     * loadShareDetail, and applies the same empty-selection guard as shareFile2.
     */
    public final void updateShare2()
    {
        if (selectedUsers.size() == 0)
        {
            QDUtil.showToast(context, R.string.warn_empty_users);
            return;
        }

        getWaitingDialog().show();

        Map<String, Object> params = new HashMap<>();
        params.put("obj_type", 1);
        params.put("obj_id", objId);
        params.put("expire_time", expireTime);

        List<JsonObject> userList = new ArrayList<>();

        for (QDContact contact : selectedUsers)
        {
            JsonObject user = new JsonObject();
            user.addProperty("id", contact.getId());
            user.addProperty("name", contact.getName());
            userList.add(user);
        }
        params.put("users", QDGson.getGson().toJson(userList));

        QDCloudManager.getInstance().updateShare(params, new QDResultCallBack()
        {
            @Override
            public void onError(String errMsg)
            {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, R.string.share_update_fail);
            }

            @Override
            public void onSuccess(Object object)
            {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, R.string.share_update_success);
                finish();
            }
        });
    }
}
