/*
 * Displays one notice passed in the intent as the serializable "groupNotice" extra. It shows the
 * icon of the notice's group, looked up in the local group database, along with the creator name,
 * the formatted creation time and the notice text.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupNotice;
import com.longchat.base.database.QDGroupDao;
import com.elbenor.wc.R;

import unnamed.AvatarLoader;
import unnamed.DateUtil;

public class QDGroupNoticeDetailActivity extends QDBaseActivity {

    public ImageView icon;
    public TextView content;
    public TextView nameView;
    public TextView timeView;

    public QDGroupNotice notice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice_detail);
        initTitleBar();
        icon = findViewById(R.id.iv_icon);
        content = findViewById(R.id.tv_content);
        nameView = findViewById(R.id.tv_name);
        timeView = findViewById(R.id.tv_time);

        titleBackText.setText(R.string.group_notice);

        notice = (QDGroupNotice) getIntent().getSerializableExtra("groupNotice");
        QDGroupDao groupDao = QDGroupDao.getInstance();
        // The group must exist in the local database, since its icon is read directly from the
        // returned object.
        QDGroup group = groupDao.getGroupById(notice.getGroupId());
        AvatarLoader.getInstance().loadImage(context, group.getIcon(),
                icon);
        nameView.setText(notice.getCreaterName());
        // the notice time is in seconds
        timeView.setText(DateUtil.formatTime(notice.getCreateTime() * 1000L, "yyyy-MM-dd HH:mm"));
        content.setText(notice.getNotice());
    }
}
