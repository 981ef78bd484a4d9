/*
 * Shows a group's notices in a swipeable list, fetched from the group manager when the screen is
 * created. When the intent's groupRole is nonzero, it adds a swipe delete item and shows a release
 * button. That button opens the edit screen for a result, and the swipe item deletes the notice on
 * the server before removing its row. Tapping a row opens the detail screen with that notice. A
 * notice returned with RESULT_OK from the edit screen is added to the adapter. The waiting dialog
 * is shown before each server call and hidden in both its success and error callbacks.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroupNotice;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDGroupNoticeAdapter;

import java.util.List;

import unnamed.AppUtil;
import com.baoyz.swipemenulistview.SwipeMenuCreator;

public class QDGroupNoticeActivity extends QDBaseActivity {

    public SwipeMenuListView noticeList;
    public ViewStub emptyStub;
    public QDGroupNoticeAdapter adapter;
    /**
     * Read from the "groupRole" extra with a default of 0; zero disables the delete menu, the
     * release button text and the delete handler, and any other value enables all three.
     */
    public int groupRole;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        initTitleBar();
        initViews();

        titleBackText.setText(R.string.group_notice);

        groupRole = getIntent().getIntExtra("groupRole", 0);
        adapter = new QDGroupNoticeAdapter(context);
        noticeList.setAdapter(adapter);

        // The menu creator is installed only for a nonzero role, so without it rows have no swipe
        // item to press.
        if (groupRole != 0) {
            // swipe menu with a delete item
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            context);
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    // The 90 is in dp and is converted to pixels for the current screen density.
                    deleteItem.setWidth(AppUtil.dpToPx(context, 90));
                    deleteItem.setTitle(R.string.str_del);
                    deleteItem.setTitleColor(Color.WHITE);
                    deleteItem.setTitleSize(18);
                    menu.addMenuItem(deleteItem);
                }
            };
            noticeList.setMenuCreator(creator);
        }

        if (groupRole != 0) {
            titleRightText.setText(R.string.str_release);
            titleRightText.setVisibility(View.VISIBLE);
        }

        // Called after the adapter is attached, so the list that setNotices fills is already bound
        // to the view.
        loadNotices();

        titleRightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        QDGroupNoticeEditActivity.class);
                intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                // onActivityResult checks only the result code, not this request code 130.
                startActivityForResult(intent, 130);
            }
        });

        noticeList
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(
                            android.widget.AdapterView<?> parent, View view,
                            int position, long id) {
                        QDGroupNotice data = adapter.getItem(position);
                        Intent intent = new Intent(context,
                                QDGroupNoticeDetailActivity.class);
                        intent.putExtra("groupNotice", data);
                        startActivity(intent);

                    }
                });

        if (groupRole != 0) {
            noticeList.setOnMenuItemClickListener(new com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                    // The position is captured as final so the success callback can remove the
                    // same row the menu was opened on.
                    final QDGroupNotice data = adapter.getItem(position);
                    getWaitingDialog().showLoading();
                    QDClient.getInstance().getGroupManager()
                            .deleteNotice(data.getGroupId(), data.getId(),
                                    new QDResultCallBack() {

                                        @Override
                                        public void onSuccess(Object result) {
                                            getWaitingDialog().hideLoading();
                                            adapter.removeNotice(position);
                                        }

                                        @Override
                                        public void onError(String error) {
                                            getWaitingDialog().hideLoading();
                                            QDUtil.showToast(context, error);
                                        }
                                    });
                    // Returning false lets the swipe menu close after the click instead of staying
                    // open.
                    return false;
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK carries the "groupNotice" extra; on any other result the intent may be
        // null, so it is read only on this path.
        if (resultCode == RESULT_OK) {
            QDGroupNotice notice = (QDGroupNotice) data
                    .getSerializableExtra("groupNotice");
            adapter.addNotice(notice);
        }
    }

    /**
     * Fetches all notices for the intent's "groupId" and replaces the adapter contents on success;
     * on error the list keeps what it had and the message is shown as a toast.
     */
    public final void loadNotices() {
        getWaitingDialog().showLoading();
        QDClient.getInstance().getGroupManager()
                .getNoticeList(getIntent().getStringExtra("groupId"),
                        new QDResultCallBack<List<QDGroupNotice>>() {

                            @Override
                            public void onSuccess(List<QDGroupNotice> result) {
                                getWaitingDialog().hideLoading();
                                adapter.setNotices(result);
                            }

                            @Override
                            public void onError(String error) {
                                getWaitingDialog().hideLoading();
                                QDUtil.showToast(context, error);
                            }
                        });
    }

    public final void initViews() {
        noticeList = findViewById(R.id.lv_list);
        emptyStub = findViewById(R.id.view_stub);
        // The stub is shown by the list whenever the adapter reports no rows, for example while
        // the first load is still pending.
        noticeList.setEmptyView(emptyStub);
        emptyStub.setVisibility(View.VISIBLE);
    }
}
