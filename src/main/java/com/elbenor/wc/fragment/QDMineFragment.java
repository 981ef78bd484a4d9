/*
 * Builds the "me" tab's rows in code. onCreateView inflates the frame, and onActivityCreated
 * appends each row through addRow in display order. Each row gets a listener from open, except the
 * meeting room row, which runs a calendar-then-room flow. open accepts a class or a prepared
 * Intent. Extras for the two cloud rows and the sign-detail row are fixed when the rows are built,
 * not when they are tapped. context and getWaitingDialog are inherited from QDBaseFragment.
 */
package com.elbenor.wc.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.QDMeetingRoomReserveActivity;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDAccSelfActivity;
import com.elbenor.wc.activity.QDAppListActivity;
import com.elbenor.wc.activity.QDClockActivity;
import com.elbenor.wc.activity.QDCloudDetailActivity;
import com.elbenor.wc.activity.QDCloudShareListActivity;
import com.elbenor.wc.activity.QDCollectionActivity;
import com.elbenor.wc.activity.QDMassMessageSendActivity;
import com.elbenor.wc.activity.QDMeetingListActivity;
import com.elbenor.wc.activity.QDQuickReplySettingActivity;
import com.elbenor.wc.activity.QDScheduleActivity;
import com.elbenor.wc.activity.QDSearchInboxActivity;
import com.elbenor.wc.activity.QDSelfDetailActivity;
import com.elbenor.wc.activity.QDSettingActivity;
import com.elbenor.wc.activity.QDSignDetailActivity;
import com.elbenor.wc.activity.QDTaskListActivity;
import com.elbenor.wc.activity.QDTaskListTestActivity;
import com.elbenor.wc.entity.QDMeetingRoomEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The "me" tab: one row (icon and label) for each of my own screens.
 */
public class QDMineFragment extends QDBaseFragment {

    public TextView nameText;
    public LinearLayout rowLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        nameText = rootView.findViewById(R.id.tv_name);
        rowLayout = rootView.findViewById(R.id.ll_rows);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rows appear in call order, because addRow appends each one to rowLayout.
        addRow(R.string.self_info, R.mipmap.ic_qr_code, open(QDSelfDetailActivity.class));
        addRow(R.string.self_collect, R.mipmap.im_chat_func_collect, open(QDCollectionActivity.class));
        Intent cloudIntent = new Intent(context, QDCloudDetailActivity.class);
        // Both cloud rows open the same activity; only the "type" extra (0 or 1) and the title
        // differ.
        cloudIntent.putExtra("type", 0);
        cloudIntent.putExtra("title", getString(R.string.me_cloud));
        addRow(R.string.me_cloud, R.mipmap.im_chat_func_cloud, open(cloudIntent));
        Intent companyCloudIntent = new Intent(context, QDCloudDetailActivity.class);
        companyCloudIntent.putExtra("type", 1);
        companyCloudIntent.putExtra("title", getString(R.string.cloud_company));
        addRow(R.string.cloud_company, R.mipmap.im_chat_func_cloud, open(companyCloudIntent));
        addRow(R.string.me_cloud_share, R.mipmap.ic_popup_share, open(QDCloudShareListActivity.class));
        addRow(R.string.str_schedule, R.mipmap.im_chat_func_schedule, open(QDScheduleActivity.class));
        addRow(R.string.me_task, R.mipmap.ic_task_comment, open(QDTaskListActivity.class));
        addRow(R.string.me_task_status, R.mipmap.ic_task_comment1, open(QDTaskListTestActivity.class));
        addRow(R.string.meeting_mine, R.mipmap.im_chat_func_video, open(QDMeetingListActivity.class));
        addRow(R.string.meeting_room, R.mipmap.ic_contact_company, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the day to book comes first: today or a later one
                QDCalendarSelectFragment calendar = QDCalendarSelectFragment.newInstance(System.currentTimeMillis());
                // The chosen day, in milliseconds, goes on to the room lookup.
                calendar.setDateSelectListener(new QDCalendarSelectFragment.DateSelectListener() {
                    @Override
                    public void onDateSelected(long timeInMillis) {
                        pickMeetingRoom(timeInMillis);
                    }
                });
                calendar.show(getChildFragmentManager(), "calendar");
            }
        });
        addRow(R.string.clock_in, R.mipmap.ic_clock_close, open(QDClockActivity.class));
        Intent signIntent = new Intent(context, QDSignDetailActivity.class);
        // The date string is taken once, when this row is built, in the device's default zone.
        signIntent.putExtra("date", new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
        signIntent.putExtra("userId", QDLoginInfo.getInstance().getUserId());
        addRow(R.string.sign_detail, R.mipmap.im_chat_func_sgin, open(signIntent));
        addRow(R.string.acc_self, R.mipmap.ic_contact_villager, open(QDAccSelfActivity.class));
        addRow(R.string.all_app, R.mipmap.im_chat_func_card, open(QDAppListActivity.class));
        addRow(R.string.str_mass, R.mipmap.ic_popup_forward, open(QDMassMessageSendActivity.class));
        addRow(R.string.me_inbox, R.mipmap.ic_search_search, open(QDSearchInboxActivity.class));
        addRow(R.string.quick_reply_setting, R.mipmap.ic_chat_reply_open, open(QDQuickReplySettingActivity.class));
        addRow(R.string.str_setting, R.mipmap.ic_title_more, open(QDSettingActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so a name changed on another screen shows when the user returns.
        nameText.setText(QDLoginInfo.getInstance().getUserName());
    }

    public void addRow(int labelRes, int iconRes, View.OnClickListener listener) {
        // Inflating with the parent but without attaching gives the row rowLayout's layout params,
        // and addView then attaches it exactly once.
        View row = LayoutInflater.from(context).inflate(R.layout.item_mine_row, rowLayout, false);
        ((ImageView) row.findViewById(R.id.iv_icon)).setImageResource(iconRes);
        ((TextView) row.findViewById(R.id.tv_name)).setText(labelRes);
        row.setOnClickListener(listener);
        rowLayout.addView(row);
    }

    public View.OnClickListener open(Class<?> cls) {
        // One Intent is built per row and reused on every tap.
        return open(new Intent(context, cls));
    }

    public View.OnClickListener open(final Intent intent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        };
    }

    /**
     * Booking needs a room: the day's rooms come from the server and the picked one is booked.
     */
    public void pickMeetingRoom(long day) {
        // The day is formatted once as yyyy-MM-dd. The same string goes to the server query and to
        // the booking screen.
        final String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(day));
        // The waiting dialog is dismissed on both the success and error paths below.
        getWaitingDialog().show();
        QDClient.getInstance().getWorkManager().getMeetingRoomList(date, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                getWaitingDialog().dismiss();
                // Gson parses the text as a list of QDMeetingRoomEntity; an empty or "null" body
                // yields null.
                final List<QDMeetingRoomEntity> rooms = QDGson.getGson().fromJson(result,
                        new TypeToken<List<QDMeetingRoomEntity>>() {
                        }.getType());
                // With no rooms, only a toast appears and no picker opens.
                if (rooms == null || rooms.isEmpty()) {
                    QDUtil.showToast(context, R.string.me_no_room);
                    return;
                }
                // names[i] is rooms.get(i)'s name, so the dialog's "which" index picks the
                // matching room.
                String[] names = new String[rooms.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = rooms.get(i).getName();
                }
                new AlertDialog.Builder(context)
                        .setTitle(R.string.meeting_room)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, QDMeetingRoomReserveActivity.class);
                                // The whole room entity travels as an extra, so
                                // QDMeetingRoomEntity has to be Serializable or Parcelable for
                                // this putExtra to compile.
                                intent.putExtra("info", rooms.get(which));
                                intent.putExtra("date", date);
                                startActivity(intent);
                            }
                        })
                        .show();
            }

            @Override
            public void onError(String errorMsg) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, errorMsg);
            }
        });
    }
}
