/*
 * Lets the user pick one reminder option from up to seven rows, and returns its position as the
 * "index" result extra when the title's confirm text is tapped. initViews reads the "mode" and
 * "isFullDay" extras to choose the label array. Each initTabN binds a row's label and stores its
 * tick icon, while rows beyond the array length are hidden and keep a null icon. updateSelection
 * shows the tick for selectedIndex and must run after the init methods. Outside mode 2, rows 3 to
 * 7 are refused with a toast when their lead time would put the reminder before the current time.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.ContactItemHolder;

/**
 * 「日程」——「提醒」
 * 功能：选择提醒时间
 */

public class QDScheduleRemindActivity extends QDBaseActivity implements View.OnClickListener {

    //选项卡
    public View tabView1;
    public View tabView2;
    public View tabView3;
    public View tabView4;
    public View tabView5;
    public View tabView6;
    public View tabView7;
    public ImageView tabIcon1;
    public ImageView tabIcon2;
    public ImageView tabIcon3;
    public ImageView tabIcon4;
    public ImageView tabIcon5;
    public ImageView tabIcon6;
    public ImageView tabIcon7;

    /**
     * initTab1 to initTab4 read indexes 0 to 3 without a length check, so the array needs at least
     * four entries; its length decides whether rows 5 to 7 are shown.
     */
    public String[] remindLabels;
    /**
     * Selects the label array in initViews; only the value 2 switches off the lead-time checks in
     * onClick.
     */
    public int mode;
    /**
     * Start time in milliseconds from the "startTime" extra, defaulting to the moment the screen
     * opens; onClick compares it with the current time when rows 3 to 7 are tapped.
     */
    public long startTime;
    /**
     * Position in remindLabels of the ticked row; it starts from the "index" extra with default 1
     * and is returned unchanged if nothing is tapped.
     */
    public int selectedIndex;
    public boolean isFullDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_remind);
        initTitleBar();
        // initViews runs first because it reads mode and fills the tick icons that updateSelection
        // uses.
        initViews();
        titleBackText.setText(R.string.str_remind);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_sure);
        startTime = getIntent().getLongExtra("startTime", System.currentTimeMillis());
        selectedIndex = getIntent().getIntExtra("index", 1);
        updateSelection();

        tabView1.setOnClickListener(this);
        tabView2.setOnClickListener(this);
        tabView3.setOnClickListener(this);
        tabView4.setOnClickListener(this);
        tabView5.setOnClickListener(this);
        tabView6.setOnClickListener(this);
        tabView7.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_tab1:
                selectedIndex = 0;
                updateSelection();
                break;
            case R.id.view_tab2:
                selectedIndex = 1;
                updateSelection();
                break;
            case R.id.view_tab3:
                // Refuses the option when startTime minus 5 minutes is already past. A start 3
                // minutes from now gives a reminder 2 minutes ago, so the toast shows and
                // selectedIndex keeps its old value. Rows 4 to 7 apply the same check with 15, 30
                // and 60 minutes and 24 hours.
                if (startTime - 5 * 60 * 1000 < System.currentTimeMillis() && mode != 2) {
                    QDUtil.showToast(context, R.string.warn_schedule_remind);
                    return;
                }
                selectedIndex = 2;
                updateSelection();
                break;
            case R.id.view_tab4:
                if (startTime - 15 * 60 * 1000 < System.currentTimeMillis() && mode != 2) {
                    QDUtil.showToast(context, R.string.warn_schedule_remind);
                    return;
                }
                selectedIndex = 3;
                updateSelection();
                break;
            case R.id.view_tab5:
                if (startTime - 30 * 60 * 1000 < System.currentTimeMillis() && mode != 2) {
                    QDUtil.showToast(context, R.string.warn_schedule_remind);
                    return;
                }
                selectedIndex = 4;
                updateSelection();
                break;
            case R.id.view_tab6:
                if (startTime - 60 * 60 * 1000 < System.currentTimeMillis() && mode != 2) {
                    QDUtil.showToast(context, R.string.warn_schedule_remind);
                    return;
                }
                selectedIndex = 5;
                updateSelection();
                break;
            case R.id.view_tab7:
                // 24 hours is 86,400,000 ms, which still fits in an int, so this product does not
                // overflow before it is widened to long.
                if (startTime - 24 * 60 * 60 * 1000 < System.currentTimeMillis() && mode != 2) {
                    QDUtil.showToast(context, R.string.warn_schedule_remind);
                    return;
                }
                selectedIndex = 6;
                updateSelection();
                break;
            case R.id.tv_title_right:
                Intent remindIntent = new Intent();
                // Only the position is returned, not the label or a time offset; RESULT_OK is set
                // only here, so leaving by back keeps Android's default canceled result.
                remindIntent.putExtra("index", selectedIndex);
                setResult(RESULT_OK, remindIntent);
                finish();
                break;
        }
    }

    /**
     * 初始化第1个选项
     */
    public final void initTab1() {
        // Rows 1 and 7 hide their divider line, while rows 2 to 6 leave it as the layout sets it.
        ContactItemHolder holder = new ContactItemHolder(tabView1);
        holder.nameView.setText(remindLabels[0]);
        // Every row starts without a tick; updateSelection later shows the one matching
        // selectedIndex.
        holder.tickView.setVisibility(View.GONE);
        holder.lineView.setVisibility(View.GONE);
        tabIcon1 = holder.tickView;
    }

    /**
     * 初始化第2个选项
     */
    public final void initTab2() {
        ContactItemHolder holder = new ContactItemHolder(tabView2);
        holder.nameView.setText(remindLabels[1]);
        holder.tickView.setVisibility(View.GONE);
        tabIcon2 = holder.tickView;
    }

    /**
     * 初始化第3个选项
     */
    public final void initTab3() {
        ContactItemHolder holder = new ContactItemHolder(tabView3);
        holder.nameView.setText(remindLabels[2]);
        holder.tickView.setVisibility(View.GONE);
        tabIcon3 = holder.tickView;
    }

    /**
     * 初始化第4个选项
     */
    public final void initTab4() {
        ContactItemHolder holder = new ContactItemHolder(tabView4);
        holder.nameView.setText(remindLabels[3]);
        holder.tickView.setVisibility(View.GONE);
        tabIcon4 = holder.tickView;
    }

    /**
     * 初始化第5个选项
     */
    public final void initTab5() {
        // With fewer than five labels, row 5 is hidden and tabIcon5 stays null, which is why
        // updateSelection null-checks icons 5 to 7. Rows 6 and 7 follow the same rule for six and
        // seven labels.
        if (remindLabels.length < 5) {
            tabView5.setVisibility(View.GONE);
        } else {
            ContactItemHolder holder = new ContactItemHolder(tabView5);
            holder.nameView.setText(remindLabels[4]);
            holder.tickView.setVisibility(View.GONE);
            tabIcon5 = holder.tickView;
        }
    }

    /**
     * 初始化第6个选项
     */
    public final void initTab6() {
        if (remindLabels.length < 6) {
            tabView6.setVisibility(View.GONE);
        } else {
            ContactItemHolder holder = new ContactItemHolder(tabView6);
            holder.nameView.setText(remindLabels[5]);
            holder.tickView.setVisibility(View.GONE);
            tabIcon6 = holder.tickView;
        }
    }

    /**
     * 初始化第7个选项
     */
    public final void initTab7() {
        if (remindLabels.length < 7) {
            tabView7.setVisibility(View.GONE);
        } else {
            ContactItemHolder holder = new ContactItemHolder(tabView7);
            tabIcon7 = holder.tickView;
            holder.nameView.setText(remindLabels[6]);
            holder.tickView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
        }
    }

    /**
     * 根据selectedIndex更新表单选中状态
     */
    public final void updateSelection() {
        // Icons 1 to 4 always exist once the init methods have run, but icons 5 to 7 may be null.
        tabIcon1.setVisibility(View.GONE);
        tabIcon2.setVisibility(View.GONE);
        tabIcon3.setVisibility(View.GONE);
        tabIcon4.setVisibility(View.GONE);
        if (tabIcon5 != null) {
            tabIcon5.setVisibility(View.GONE);
        }
        if (tabIcon6 != null) {
            tabIcon6.setVisibility(View.GONE);
        }
        if (tabIcon7 != null) {
            tabIcon7.setVisibility(View.GONE);
        }
        // A value outside 0 to 6 leaves every tick hidden.
        switch (selectedIndex) {
            case 0:
                tabIcon1.setVisibility(View.VISIBLE);
                break;
            case 1:
                tabIcon2.setVisibility(View.VISIBLE);
                break;
            case 2:
                tabIcon3.setVisibility(View.VISIBLE);
                break;
            case 3:
                tabIcon4.setVisibility(View.VISIBLE);
                break;
            case 4:
                tabIcon5.setVisibility(View.VISIBLE);
                break;
            case 5:
                tabIcon6.setVisibility(View.VISIBLE);
                break;
            case 6:
                tabIcon7.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 初始化界面组件
     */
    public final void initViews() {
        tabView1 = findViewById(R.id.view_tab1);
        tabView2 = findViewById(R.id.view_tab2);
        tabView3 = findViewById(R.id.view_tab3);
        tabView4 = findViewById(R.id.view_tab4);
        tabView5 = findViewById(R.id.view_tab5);
        tabView6 = findViewById(R.id.view_tab6);
        tabView7 = findViewById(R.id.view_tab7);
        mode = getIntent().getIntExtra("mode", 0);
        isFullDay = getIntent().getBooleanExtra("isFullDay", false);
        // Mode 0 picks full-day or timed labels by isFullDay, mode 1 picks the task array, and any
        // other mode, 2 included, picks the meeting array.
        if (mode == 0) {
            if (isFullDay) {
                remindLabels = getResources().getStringArray(R.array.remind_full_day_info);
            } else {
                remindLabels = getResources().getStringArray(R.array.remind_info);
            }
        } else if (mode == 1) {
            remindLabels = getResources().getStringArray(R.array.task_remind_info);
        } else {
            remindLabels = getResources().getStringArray(R.array.meeting_remind_info);
        }
        // The init calls depend on the tab views found and remindLabels chosen above, so they must
        // stay after those steps.
        initTab1();
        initTab2();
        initTab3();
        initTab4();
        initTab5();
        initTab6();
        initTab7();
    }
}
