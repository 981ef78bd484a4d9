/*
 * Shows the user's meetings in two tabs, ongoing (tabIndex 0) and finished (tabIndex 1), backed by
 * doingList and doneList, which loadMeetings fills with argument 1 or 0. Ongoing meetings load at
 * start; finished ones load the first time their tab is chosen and are then kept until
 * pull-to-refresh reloads the shown tab. A created meeting (code 1000) is added to the matching
 * loaded list, and returning from the details screen (code 1001) updates the tapped row's title.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.util.QDUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDMeetingListAdapter;
import com.elbenor.wc.entity.QDMeetingModel;

import java.util.List;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.google.gson.reflect.TypeToken;
import unnamed.AccListUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 用户的会议信息列表
 */
public class QDMeetingListActivity extends QDBaseActivity implements View.OnClickListener {

    public TextView doingText;
    public ImageView doingIcon;
    public TextView doneText;
    public ImageView doneIcon;
    public ListView listView;
    public SmartRefreshLayout refreshLayout;
    public QDMeetingListAdapter meetingAdapter;
    /**
     * Position of the last tapped row, used to update that row's title when the details screen
     * returns.
     */
    public int selectedPosition;

    /**
     * Starts at 0, so the ongoing tab is the one shown at first.
     */
    public int tabIndex;
    /**
     * Both lists are null until their first successful load; onActivityResult then has nowhere to
     * add a new meeting.
     */
    public List<QDMeetingModel> doingList;
    public List<QDMeetingModel> doneList;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK) {
            return;
        }
        // 创建会议成功
        if(requestCode == 1000) {
            // 创建会议成功
            QDMeetingModel mm = (QDMeetingModel) data.getSerializableExtra("meetingModel");
            // Compares in seconds: now 1000500 ms becomes 1000 s, so a meeting ending at 999
            // counts as finished.
            if (System.currentTimeMillis() / 1000L > mm.getEndTime()) {  //is done
                // When the matching list has not been loaded yet, the new meeting is not stored
                // here.
                if (doneList == null) {
                    return;
                }
                doneList.add(mm);
                // The list is re-sorted after the insert instead of the model being placed at a
                // fixed position.
                AccListUtil.sort(doneList);
            } else {
                if (doingList == null) {
                    return;
                }
                doingList.add(mm);
                AccListUtil.sort(doingList);
            }
            // The adapter is reset only while the ongoing tab is shown.
            if (tabIndex == 0) {
                meetingAdapter.setMeetings(doingList);
            }
        } else if(requestCode == 1001) {
            String info = data.getStringExtra("info");
            // Relies on selectedPosition, set just before the details screen was opened.
            meetingAdapter.updateTitle(selectedPosition, info);
        }
    }

    public final void resetTabColors() {
        // Both tabs are reset to grey with a white marker before the chosen tab is highlighted.
        doingText.setTextColor(Color.parseColor("#666666"));
        doneText.setTextColor(Color.parseColor("#666666"));
        doingIcon.setBackgroundColor(Color.WHITE);
        doneIcon.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ml_doing_layout: {
                // Tapping the tab already shown does nothing, so no reload or reset happens.
                if(tabIndex == 0) {
                    return;
                }
                tabIndex = 0;
                resetTabColors();
                doingText.setTextColor(Color.parseColor("#0099FF"));
                doingIcon.setBackgroundColor(Color.parseColor("#0099FF"));
                meetingAdapter.setMeetings(doingList);
                break;
            }
            case R.id.ll_ml_done_layout: {
                if(tabIndex == 1) {
                    return;
                }
                tabIndex = 1;
                resetTabColors();
                doneText.setTextColor(Color.parseColor("#0099FF"));
                doneIcon.setBackgroundColor(Color.parseColor("#0099FF"));
                // Finished meetings are loaded only the first time this tab is chosen; later
                // choices reuse the stored list.
                if(doneList == null) {
                    loadMeetings(0);
                } else {
                    meetingAdapter.setMeetings(doneList);
                }
                break;
            }
            case R.id.tv_title_right:
                // The result comes back to onActivityResult with code 1000.
                startActivityForResult(new Intent(context, QDMeetingCreateActivity.class), 1000);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_list);
        initTitleBar();
        initViews();
        titleBackText.setText(R.string.meeting_mine);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.meeting_create);
        meetingAdapter = new QDMeetingListAdapter(context);
        listView.setAdapter(meetingAdapter);
        // Only ongoing meetings are requested at start, matching the initial tabIndex of 0.
        loadMeetings(1);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh spinner is closed after a fixed delay, whether or not the reload
                // finishes or succeeds.
                refreshLayout.finishRefresh(1000);
                if(tabIndex == 0) {
                    // Only the list of the tab shown is reloaded.
                    loadMeetings(1);
                } else {
                    loadMeetings(0);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before launching so the title update on return targets this row.
                selectedPosition = position;
                QDMeetingModel model = meetingAdapter.getItem(position);
                Intent intent = new Intent(context, QDMeetingDetailActivity.class);
                intent.putExtra("meetingId", model.getId());
                startActivityForResult(intent, 1001);
            }
        });
    }

    public final void initViews() {
        doingText = findViewById(R.id.tv_ml_doing);
        doingIcon = findViewById(R.id.iv_ml_doing);
        doneText = findViewById(R.id.tv_ml_done);
        doneIcon = findViewById(R.id.iv_ml_done);
        listView = findViewById(R.id.lv_ml_list);
        refreshLayout = findViewById(R.id.refresh_layout);
        findViewById(R.id.ll_ml_doing_layout).setOnClickListener(this);
        findViewById(R.id.ll_ml_done_layout).setOnClickListener(this);
        titleRightText.setOnClickListener(this);
    }

    // 1 loads the ongoing meetings, 0 the finished ones
    public final void loadMeetings(final int ongoing) {
        // The ongoing argument picks what the server returns and which list stores the result;
        // the adapter is only reset when the matching tab is showing when the reply arrives.
        QDClient.getInstance().getSelfManager().getMeetingList(ongoing, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String bean) {
                // The reply is read into a JsonArray first, then converted through its string
                // form into meeting models.
                JsonElement array = QDGson.getGson().fromJson(bean, JsonArray.class);
                List<QDMeetingModel> meetingModels = QDGson.getGson().fromJson(array.toString(), new TypeToken<List<QDMeetingModel>>(){}.getType());
                // The reply is sorted and replaces the whole stored list for its tab, discarding
                // any meetings added locally.
                if(ongoing == 1) {
                    AccListUtil.sort(meetingModels);
                    doingList = meetingModels;
                    if(tabIndex == 0) {
                        meetingAdapter.setMeetings(doingList);
                    }
                } else {
                    AccListUtil.sort(meetingModels);
                    doneList = meetingModels;
                    if(tabIndex == 1) {
                        meetingAdapter.setMeetings(doneList);
                    }
                }
            }
            @Override
            public void onError(String error) {
                // On failure the stored lists and the adapter keep their previous contents.
                QDUtil.showToast(context, "获取列表失败: " + error);
            }
        });
    }
}
