/*
 * Loads one meeting by id from the server and shows its title, content, times, participant count
 * and summary; the user can join it, view participants, open the summary, or, as creator, edit the
 * title. The id comes from the "meetingId" extra, replaced by a non-empty "id" query parameter of
 * the launch URI. meetingModel stays null until the detail reply arrives, so taps before that are
 * ignored. A title edit is saved to the server in onActivityResult and reported back to the caller
 * through onBackPressed.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDMeetingDetailModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AppUtil;

/**
 * 会议详情界面
 */
public class QDMeetingDetailActivity extends QDBaseActivity implements View.OnClickListener {

    public TextView meetingTitleText;
    public TextView contentView;
    public TextView startTimeView;
    public TextView endTimeView;
    public TextView memberView;
    public TextView abstractView;
    /**
     * Set only after the server accepts a new title; it makes onBackPressed return that title to
     * the caller.
     */
    public boolean titleChanged;

    public String meetingId;
    /**
     * Null until getMeetingDetail succeeds; onClick tests for that before using it.
     */
    public QDMeetingDetailModel meetingModel;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handled request codes need returned data, so a cancelled editor changes nothing.
        if(resultCode != RESULT_OK || data == null) {
            return;
        }

        // 修改议题
        if(requestCode == 127) {
            // With code 127 the returned text is sent as the new title; the model and header
            // change only once the server accepts it, and on error they keep the old title.
            final String info = data.getStringExtra("info");
            Map<String, String> params = new HashMap<>();
            params.put("title", info);
            QDClient.getInstance().getSelfManager().setMeetingDetail(meetingId, params, new QDResultCallBack() {
                @Override
                public void onSuccess(Object bean) {
                    titleChanged = true;
                    meetingModel.setTitle(info);
                    meetingTitleText.setText(info);
                }
                @Override
                public void onError(String error) {
                    QDUtil.showToast(context, error);
                }
            });
        } else if(requestCode == 139) {
            // For code 139 no request is made here; the returned text only replaces the summary in
            // the model and on screen.
            String info = data.getStringExtra("info");
            meetingModel.setSummary(info);
            abstractView.setText(info);
        }
    }

    @Override
    public void onBackPressed() {
        // Without a title change the default back handling runs, so the caller gets no RESULT_OK
        // and leaves its row as it was.
        if(titleChanged) {
            Intent intent = new Intent();
            intent.putExtra("info", meetingModel.getTitle());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before the detail reply has arrived are ignored, since every branch reads the
        // model.
        if(null == meetingModel) {
            return;
        }
        if (v.getId() == R.id.btn_mc_start) {
            // End time is in seconds, so it is scaled to milliseconds before comparing; an ended
            // meeting cannot be joined.
            if(System.currentTimeMillis() > meetingModel.getEndTime() * 1000L) {
                return;
            }
            // Role "1" for the creator and "2" for everyone else replaces the "[role]" placeholder
            // in the media URL.
            String role = "2";
            if (meetingModel.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                role = "1";
            }
            String avUrl = AppUtil.fillMediaServer(meetingModel.getMobileUrl()).replace("[role]", role);
            Intent intent = new Intent(context, QDAudioActivity.class);
            intent.putExtra("avUrl", avUrl);
            startActivity(intent);

            // 进入视频会议
        } else if (v.getId() == R.id.ll_mc_member) {
            // 查看参会者
            Intent intent = new Intent(context, QDMeetingMemberActivity.class);
            // Participants are passed as one JSON string.
            intent.putExtra("info", QDGson.getGson().toJson(meetingModel.getUsers()));
            startActivity(intent);
        } else if (v.getId() == R.id.ll_mc_abstract) {
            // 查看会议纪要
            Intent intent = new Intent(context, QDMeetingAbstractActivity.class);
            intent.putExtra("meetingId", meetingId);
            intent.putExtra("info", meetingModel.getSummary());
            // The summary screen is told it may modify only when the logged-in user is the
            // creator.
            intent.putExtra("isModify", TextUtils.equals(meetingModel.getCreator().getId(), QDLoginInfo.getInstance().getUserId()));
            startActivityForResult(intent, 139);
        } else if (v.getId() == R.id.ll_mc_title) {
            // 查看并修改会议
            if(!TextUtils.equals(meetingModel.getCreator().getId(), QDLoginInfo.getInstance().getUserId())) {
                return;
            }
            // The edited title comes back through onActivityResult.
            startSelfInfoEditor(meetingModel.getTitle(), "", getString(R.string.meeting_title));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        initTitleBar();
        initViews();
        titleBackText.setText(R.string.meeting_detail);
        // The intent extra is read first, and a non-empty "id" query parameter from a launch URI
        // overrides it.
        meetingId = getIntent().getStringExtra("meetingId");
        Uri data = getIntent().getData();
        if (data != null) {
            String uri = data.getQueryParameter("id");
            if (!TextUtils.isEmpty(uri)) {
                meetingId = uri;
            }
        }

        // Without an id there is nothing to load, so the screen closes at once.
        if(TextUtils.isEmpty(meetingId)) {
            QDUtil.showToast(context, "meeting id为空");
            finish();
            return;
        }
        getWaitingDialog().showWaiting();
        QDClient.getInstance().getSelfManager().getMeetingDetail(meetingId, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String bean) {
                // The join button is shown once details arrive and hidden again below if the
                // meeting has already ended.
                findViewById(R.id.btn_mc_start).setVisibility(View.VISIBLE);
                getWaitingDialog().hideWaiting();
                meetingModel = QDGson.getGson().fromJson(bean, QDMeetingDetailModel.class);
                meetingTitleText.setText(meetingModel.getTitle());
                abstractView.setText(meetingModel.getSummary());
                contentView.setText(meetingModel.getContent());
                // Times arrive in seconds and are shown in the device's time zone in "yyyy-MM-dd
                // HH:mm" form.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                startTimeView.setText(sdf.format(new Date(meetingModel.getStartTime() * 1000L)));
                endTimeView.setText(sdf.format(new Date(meetingModel.getEndTime() * 1000L)));
                memberView.setText(String.format(getResources().getString(R.string.had_selected_user), meetingModel.getUsers().size() + ""));
                if(System.currentTimeMillis() > meetingModel.getEndTime() * 1000L) {
                    findViewById(R.id.btn_mc_start).setVisibility(View.GONE);
                }
            }
            @Override
            public void onError(String error) {
                getWaitingDialog().hideWaiting();
                QDUtil.showToast(context, "获取会议详情失败: " + error);
            }
        });
    }

    public final void initViews() {
        meetingTitleText = findViewById(R.id.tv_mc_title);
        contentView = findViewById(R.id.tv_mc_content);
        startTimeView = findViewById(R.id.tv_mc_start_time);
        endTimeView = findViewById(R.id.tv_mc_end_time);
        memberView = findViewById(R.id.tv_mc_member);
        abstractView = findViewById(R.id.tv_mc_abstract);
        findViewById(R.id.btn_mc_start).setOnClickListener(this);
        findViewById(R.id.ll_mc_member).setOnClickListener(this);
        findViewById(R.id.ll_mc_abstract).setOnClickListener(this);
        findViewById(R.id.ll_mc_title).setOnClickListener(this);
    }
}
