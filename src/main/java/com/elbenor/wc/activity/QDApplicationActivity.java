/*
 * Lists stored friend and group requests under two time headers, opens the detail screen on tap
 * and deletes a request on swipe. buildApplyList inserts the headers as plain QDApply objects that
 * carry only a name. setupAdapter builds the list once, and each deletion rebuilds it.
 * setupListView must run before setupAdapter, which uses the list view. Opening the screen marks
 * all requests as read.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.longchat.base.bean.QDApply;
import com.longchat.base.database.QDApplyDao;
import com.elbenor.wc.R;

import java.util.List;

import unnamed.ApplyAdapter;
import unnamed.AppUtil;
import unnamed.ItemClickListener;
import com.baoyz.swipemenulistview.SwipeMenuCreator;

public class QDApplicationActivity extends QDBaseActivity {

    public SwipeMenuListView applyListView;
    public ApplyAdapter applyAdapter;

    /**
     * Header rows are bare QDApply objects whose only field set is the name, shown as the section
     * title.
     */
    public final QDApply createHeaderItem(String title) {
        QDApply apply = new QDApply();
        apply.setName(title);
        return apply;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application);
        setupListView();

        initTitleBar();
        showEmptyView(R.mipmap.ic_empty_apply, R.string.empty_apply);

        titleBackText.setText(R.string.application_notice);

        setupAdapter();
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(AppUtil.dpToPx(context, 90));
                deleteItem.setTitle(R.string.str_del);


                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
            }

        };
        applyListView.setMenuCreator(menuCreator);

        QDApplyDao.getInstance().setApplyRead();
    }

    /**
     * If the first request is more than three days old, one "three days ago" header goes on top;
     * otherwise a "nearly three days" header goes first, and a "three days ago" header is inserted
     * before the first older request. Requests aged 1, 2 and 5 days give [recent header, 1d, 2d,
     * older header, 5d]. An empty result stays empty.
     */
    public final List<QDApply> buildApplyList() {
        List<QDApply> list = QDApplyDao.getInstance().getAllApply();
        int num = list.size();
        if (num > 0) {
            QDApply apply = list.get(0);
            long firstTime = apply.getCreateTime();
            // 3 * 24 * 3600 * 1000 is 259,200,000 ms, which still fits in an int.
            if (System.currentTimeMillis() - firstTime > 3 * 24 * 3600 * 1000) {
                list.add(0, createHeaderItem(getResources().getString(R.string.three_days_ago)));
            } else {
                list.add(0, createHeaderItem(getResources().getString(R.string.nearly_three_days)));
                int index = -1;
                // Starts at 1 to skip the header just inserted at 0, so index points straight at
                // the first older request.
                for (int i = 1; i < list.size(); i++) {
                    QDApply temp = list.get(i);
                    if (System.currentTimeMillis() - temp.getCreateTime() > 3 * 24 * 3600 * 1000) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    list.add(index, createHeaderItem(getResources().getString(R.string.three_days_ago)));
                }
            }
        }
        return list;
    }

    public final void setupAdapter() {
        applyListView.setEmptyView(emptyStateView);
        applyAdapter = new ApplyAdapter(context, buildApplyList());
        applyListView.setAdapter(applyAdapter);
    }

    public final void setupListView() {
        applyListView = findViewById(R.id.lv_list);
        applyListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QDApply apply = applyAdapter.getItem(position);
                Intent intent = new Intent(context, QDApplicationDetailActivity.class);
                intent.putExtra("apply", apply);
                startActivity(intent);
            }
        });
        applyListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                QDApply apply = applyAdapter.getItem(position);
                // Type 1 group requests are removed by id and target id; all other types are
                // removed as friend requests by id.
                if (apply.getType() == 1) {
                    QDApplyDao.getInstance().removeGroupApply(apply.getId(), apply.getTargetId());
                } else {
                    QDApplyDao.getInstance().removeFriendApply(apply.getId());
                }

                // A full rebuild places the headers again after the removal.
                applyAdapter.setData(buildApplyList());
                return false;
            }
        });
    }

}
