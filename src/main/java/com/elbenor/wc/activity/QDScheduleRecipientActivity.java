/*
 * Shows the recipients of the schedule passed in the "schedule" extra. filterRecipients splits
 * them into unconfirmed and confirmed lists, and both share one adapter. The two tab rows set
 * selectedTab, and updateTabs then swaps the list the adapter shows. A remind bar appears only to
 * the schedule's creator while unconfirmed recipients remain. Its button opens the warn dialog,
 * and confirming the dialog sends the unconfirmed ids through tipSchedule, closing the screen on
 * success.
 */
package com.elbenor.wc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDSchedule;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDScheduleRecipientAdapter;
import com.elbenor.wc.view.QDWarnDialog;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * 「日程」——「接收人」
 * 功能：日程详情接收人列表子界面
 */

public class QDScheduleRecipientActivity extends QDBaseActivity implements View.OnClickListener, QDWarnDialog.OnConfirmListener {

    public QDSchedule schedule;

    public TextView tvUnconfirm;
    public TextView tvHadConfirm;
    public ImageView ivUnconfirm;
    public ImageView ivHadConfirm;
    public ListView lvList;
    public LinearLayout llBottom;
    public LinearLayout llTitle;
    public QDScheduleRecipientAdapter adapter;

    /**
     * 0 shows unconfirmed recipients and 1 shows confirmed ones; it starts at the int default 0,
     * which matches the unconfirmed list that onCreate first gives the adapter.
     */
    public int selectedTab;//当前标签
    public List<QDSchedule.Bean> unconfirmedRecipients;
    public List<QDSchedule.Bean> confirmedRecipients;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_recipent);
        initTitleBar();
        initViews();
        // Read before filterRecipients, which dereferences it without a null check, so the extra
        // must be present.
        schedule = (QDSchedule) getIntent().getSerializableExtra("schedule");
        titleBackText.setText(R.string.str_recipient);
        adapter = new QDScheduleRecipientAdapter(context);
        lvList.setAdapter(adapter);
        filterRecipients();
        adapter.setData(unconfirmedRecipients);
        // The creator id is compared with the logged-in user id ignoring case; another user's
        // schedule, or one where every recipient has confirmed, hides the bar. updateTabs applies
        // the same rule for tab 0.
        if ((schedule.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) && (unconfirmedRecipients.size() != 0)) {
            llBottom.setVisibility(View.VISIBLE);
        } else {
            llBottom.setVisibility(View.GONE);
        }
        // A schedule with isConfirm 0 leaves confirmedRecipients empty in filterRecipients, so the
        // tab header is hidden and only the unconfirmed list can be reached.
        if (schedule.getIsConfirm() == 0) {
            llTitle.setVisibility(View.GONE);
        } else {
            llTitle.setVisibility(View.VISIBLE);
        }

        // The dialog is set up once here. Confirming it calls onConfirm through
        // OnConfirmListener.
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setOnConfirmListener(this);
        getWarnDialog().setMessage(R.string.schedule_remind_unread);

        findViewById(R.id.ll_unconfirm).setOnClickListener(this);
        findViewById(R.id.ll_had_confirm).setOnClickListener(this);
        findViewById(R.id.btn_remind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_unconfirm://未确认标签页
                // Clicking the tab that is already selected does nothing, so the adapter is not
                // reset with the same list.
                if (selectedTab != 0) {
                    selectedTab = 0;
                    updateTabs();
                }
                break;
            case R.id.ll_had_confirm://已确认标签页
                if (selectedTab != 1) {
                    selectedTab = 1;
                    updateTabs();
                }
                break;
            case R.id.btn_remind://提醒未读参与人
                getWarnDialog().showDialog();
                break;
        }
    }

    @Override
    public void onConfirm() {
        // Both callback branches hide this waiting dialog again.
        this.getWaitingDialog().showWaiting();
        List<String> users = new ArrayList<>();
        // Every currently unconfirmed recipient is reminded, whichever tab is on screen.
        for (QDSchedule.Bean bean : unconfirmedRecipients) {
            users.add(bean.getId());
        }
        JsonObject jsonNode = new JsonObject();
        jsonNode.addProperty("id", schedule.getId());
        // users is first turned into a JSON array string and stored as a string property, so the
        // outer toJson yields a payload like {"id":"s1","users":"[\"u1\",\"u2\"]"}.
        jsonNode.addProperty("users", QDGson.getGson().toJson(users));

        QDClient.getInstance().getWorkManager().tipSchedule(QDGson.getGson().toJson(jsonNode), new QDResultCallBack() {
            @Override
            public void onError(String message) {
                QDScheduleRecipientActivity.this.getWaitingDialog().hideWaiting();
                QDUtil.showToast(QDScheduleRecipientActivity.this.context, message);
            }

            @Override
            public void onSuccess(Object result) {
                QDScheduleRecipientActivity.this.getWaitingDialog().hideWaiting();
                QDUtil.showToast(QDScheduleRecipientActivity.this.context, R.string.send_success);
                // Only success closes the screen; the error branch shows the message and leaves it
                // open.
                QDScheduleRecipientActivity.this.finish();
            }
        });
    }

    /**
     * 过滤参与人
     */
    public final void filterRecipients() {
        unconfirmedRecipients = new ArrayList<>();
        confirmedRecipients = new ArrayList<>();
        // For a schedule with isConfirm 0, the whole recipient list becomes the unconfirmed list
        // and per-recipient flags are ignored. Otherwise each recipient goes to one list by its
        // own isConfirm, where 0 means unconfirmed.
        if (schedule.getIsConfirm() == 0) {
            unconfirmedRecipients = schedule.getRecv();
        } else {
            for (QDSchedule.Bean bean : schedule.getRecv()) {
                if (bean.getIsConfirm() == 0) {
                    unconfirmedRecipients.add(bean);
                } else {
                    confirmedRecipients.add(bean);
                }
            }
        }
    }

    /**
     * 重置TAB的样式
     */
    public final void resetTabStyles() {
        // Both tabs turn gray with their indicators hidden, so updateTabs can then highlight only
        // the selected one.
        tvUnconfirm.setTextColor(getResources().getColor(R.color.colorTextGray));
        tvHadConfirm.setTextColor(getResources().getColor(R.color.colorTextGray));
        ivUnconfirm.setVisibility(View.GONE);
        ivHadConfirm.setVisibility(View.GONE);
    }

    /**
     * 初始化界面组件
     */
    public final void initViews() {
        tvUnconfirm = findViewById(R.id.tv_unconfirm);
        tvHadConfirm = findViewById(R.id.tv_had_confirm);
        ivUnconfirm = findViewById(R.id.iv_unconfirm);
        ivHadConfirm = findViewById(R.id.iv_had_confirm);
        lvList = findViewById(R.id.lv_list);
        llBottom = findViewById(R.id.ll_bottom);
        llTitle = findViewById(R.id.ll_title);
    }

    /**
     * 更新选项卡
     */
    public final void updateTabs() {
        resetTabStyles();
        if (selectedTab == 0) {//未确认TAB
            // The selected tab's text gets a fixed highlight color, while the other keeps the gray
            // from resetTabStyles.
            tvUnconfirm.setTextColor(Color.parseColor("#6E9EFF"));
            ivUnconfirm.setVisibility(View.VISIBLE);
            adapter.setData(unconfirmedRecipients);
            if ((schedule.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) && (unconfirmedRecipients.size() != 0)) {
                llBottom.setVisibility(View.VISIBLE);
            } else {//不是发布人或者没有未读参与人则不显示提醒按钮
                llBottom.setVisibility(View.GONE);
            }
        } else {//已确认TAB
            tvHadConfirm.setTextColor(Color.parseColor("#6E9EFF"));
            ivHadConfirm.setVisibility(View.VISIBLE);
            adapter.setData(confirmedRecipients);
            // The remind bar never shows on the confirmed tab, because the reminder targets only
            // unconfirmed recipients.
            llBottom.setVisibility(View.GONE);
        }
    }

}
