/*
 * Entry screen for adding people or groups. Four search rows are styled through SearchItemHolder,
 * and a single onClick method serves the clickable views, dispatching on view id to the QR code,
 * scan or remote search screens. Remote search gets mode 0 for a person and 1 for a group.
 * Selecting a tab switches between the first tab's row group and the group search row.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.Group;

import com.google.android.material.tabs.TabLayout;
import com.elbenor.wc.R;

import unnamed.SearchItemHolder;

/**
 * 添加联系人或群
 */
public class QDAddFriendOrGroupActivity extends QDBaseActivity implements View.OnClickListener {
    // 选项卡
    public TabLayout tabLayout;
    // 个人
    public View personView;
    // 扫一扫
    public View scanView;
    // 通讯录
    public View contactView;
    // 群
    public View groupView;
    // 第一个选项卡下的栏目组
    public Group groupHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_or_group);
        // 初始化标题栏
        initTitleBar();
        // 初始化界面
        initViews();
        // 标题栏标题
        titleBackText.setText(R.string.str_add);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Every listener registered in initViews comes here; the id decides which screen opens.
        switch (view.getId()) {
            case R.id.tv_self_code:
                // 我的二维码
                intent = new Intent(context, QDQrcodeActivity.class);
                startActivity(intent);
                break;
            case R.id.view_person:
                // 跳转到 搜索页面
                intent = new Intent(context, QDSearchRemoteActivity.class);
                // Mode 0 makes the remote search look for a person.
                intent.putExtra("mode", 0);
                startActivity(intent);
                break;
            case R.id.view_scan:
                // 跳转到 扫一扫页面
                intent = new Intent(context, QDScanActivity.class);
                startActivity(intent);
                break;
            case R.id.view_group:
                // 跳转到 搜索页面
                intent = new Intent(context, QDSearchRemoteActivity.class);
                // Mode 1 makes the remote search look for a group.
                intent.putExtra("mode", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化 通讯录 栏目
     */
    public final void initContactItem() {
        SearchItemHolder holder = new SearchItemHolder(contactView);
        holder.iconView.setImageResource(R.mipmap.ic_search_contact);
        holder.titleView.setText(R.string.search_contact_title);
        holder.descView.setText(R.string.search_contact_desc);
        // INVISIBLE hides the hint but keeps its space in the layout; the person and scan rows
        // leave the hint as the holder sets it.
        holder.hintView.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化 群 栏目
     */
    public final void initGroupItem() {
        SearchItemHolder holder = new SearchItemHolder(groupView);
        holder.iconView.setImageResource(R.mipmap.ic_search_search);
        holder.titleView.setText(R.string.search_group_title);
        holder.descView.setText(R.string.search_group_desc);
        // The group row hides its hint the same way as the contact row.
        holder.hintView.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化 个人 栏目
     */
    public final void initPersonItem() {
        SearchItemHolder holder = new SearchItemHolder(personView);
        holder.iconView.setImageResource(R.mipmap.ic_search_search);
        holder.titleView.setText(R.string.search_person_title);
        holder.descView.setText(R.string.search_person_desc);
    }

    /**
     * 初始化 扫一扫 栏目
     */
    public final void initScanItem() {
        SearchItemHolder holder = new SearchItemHolder(scanView);
        holder.iconView.setImageResource(R.mipmap.ic_search_scan);
        holder.titleView.setText(R.string.search_scan_title);
        holder.descView.setText(R.string.search_scan_desc);
    }

    /**
     * 初始化 界面
     */
    public final void initViews() {
        tabLayout = findViewById(R.id.tl_layout);
        personView = findViewById(R.id.view_person);
        scanView = findViewById(R.id.view_scan);
        contactView = findViewById(R.id.view_contact);
        groupView = findViewById(R.id.view_group);

        // A ConstraintLayout Group sets visibility on all its referenced views at once, so the tab
        // handler can show or hide the first tab's rows with one call.
        groupHolder = findViewById(R.id.group);

        // Each holder wraps a view found just above, so these calls must come after the
        // findViewById lines.
        initPersonItem();
        initScanItem();
        initContactItem();
        initGroupItem();

        // 设置选项卡事件
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // When tab.getPosition() is 0 the first tab's rows show and group search hides; any other
                // value does the reverse.
                if (tab.getPosition() == 0) {
                    groupHolder.setVisibility(View.VISIBLE);
                    groupView.setVisibility(View.GONE);
                } else {
                    groupHolder.setVisibility(View.GONE);
                    groupView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // 我的二维码
        findViewById(R.id.tv_self_code).setOnClickListener(this);
        // 查找 个人
        personView.setOnClickListener(this);
        // 扫一扫
        scanView.setOnClickListener(this);
        // 通讯录
        contactView.setOnClickListener(this);
        // 搜索群
        groupView.setOnClickListener(this);
    }
}
