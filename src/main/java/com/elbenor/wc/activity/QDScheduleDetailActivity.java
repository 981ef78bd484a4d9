/*
 * Shows one schedule fetched by id, with its time, reminder, repeat, recipients, description and
 * comments, and lets the user confirm it, comment on it, edit it or delete it. onCreate builds the
 * form rows, reads the id from the launching intent and calls loadSchedule, whose success stores
 * mSchedule, fetches comments and fills every row through updateViews. The shared mSchedule stays
 * null until that load succeeds, and every later handler reads it. Confirming or returning from
 * the edit screen sets mScheduleChanged, so that onBackPressed hands the updated schedule back to
 * the caller.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDComment;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDSchedule;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDScheduleCommentAdapter;
import com.elbenor.wc.view.QDWarnDialog;

import java.util.Calendar;
import java.util.List;

import unnamed.DateUtil;
import unnamed.FormRowHolder;
import unnamed.SingleClickListener;

public class QDScheduleDetailActivity extends QDBaseActivity implements View.OnClickListener {
    public TextView mContentTv, mTimeTv, mRemindTv, mRepeatTv, mRecipientTv, mDescTv, mCommentCountTv;
    public ListView mListView;
    public View mTimeView, mRemindView, mRepeatView, mRecipientView, mSplitView, mDescView;
    public ImageView mCommentImage, mConfirmImage;
    public String[] mRemindInfo, mRepeatInfo, mWeekDay;
    public QDScheduleCommentAdapter mAdapter;
    public QDSchedule mSchedule;
    public String mDayFormat;
    /**
     * Occurrence time in milliseconds from the "timeInMillis" extra, 0 when absent; it is sent as
     * seconds when deleting.
     */
    public long mTimeInMillis;
    public String mRecipientCountFormat;
    /**
     * Set after a confirm or an edit, so that going back returns RESULT_OK with the current
     * schedule instead of the default back handling.
     */
    public boolean mScheduleChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);
        // The title bar and the form rows must exist before the title text, the adapter and the
        // listeners below touch them.
        initTitleBar();
        initViews();
        titleBackText.setText(R.string.schedule_detail);
        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.mipmap.ic_title_more);
        mAdapter = new QDScheduleCommentAdapter(context);
        mListView.setAdapter(mAdapter);
        // A launch by URI carries the id as the "id" query parameter, while a launch from inside
        // the app uses the "scheduleId" extra; an empty or missing id closes the screen before any
        // request is made.
        mTimeInMillis = getIntent().getLongExtra("timeInMillis", 0);
        Uri uri = getIntent().getData();
        String id = null;
        if (uri != null) {
            id = uri.getQueryParameter("id");
        } else {
            id = getIntent().getStringExtra("scheduleId");
        }
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        loadSchedule(id);
        mRecipientView.setOnClickListener(this);
        titleRightIcon.setOnClickListener(this);
        mCommentImage.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, QDCommentSendActivity.class);
                // The comment screen gets the recipient list as JSON plus mode 1 and this
                // schedule's id, and its result comes back under request code 121.
                intent.putExtra("info", QDGson.getGson().toJson(mSchedule.getRecv()));
                intent.putExtra("mode", 1);
                intent.putExtra("modeId", mSchedule.getId());
                startActivityForResult(intent, 121);
            }
        });
        mConfirmImage.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                confirmSchedule();
            }
        });
    }

    /**
     * Sends a confirmation for the current user with two empty strings as the extra arguments. On
     * success it hides the confirm button, swaps in the single comment icon, sets this user's
     * recipient entry to confirmed and recounts the recipient row. On error only a toast is shown
     * and nothing local changes.
     */
    public final void confirmSchedule() {
        getWaitingDialog().showDialog();
        QDClient.getInstance().getWorkManager().confirmSchedule(mSchedule.getId(), "", "", new QDResultCallBack() {
            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(Object data) {
                getWaitingDialog().dismissDialog();
                mConfirmImage.setVisibility(View.GONE);
                mCommentImage.setImageResource(R.mipmap.ic_schedule_single_comment);
                // Makes the back press return the schedule, because the recipient's confirm state
                // changed locally.
                mScheduleChanged = true;
                // Mark the current user as confirmed in the recipient list
                List<QDSchedule.Bean> recipients = mSchedule.getRecv();
                int count = recipients.size();
                for (int i = 0; i < count; i++) {
                    QDSchedule.Bean recipient = recipients.get(i);
                    if (recipient.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                        recipient.setIsConfirm(1);
                        recipients.remove(i);
                        recipients.add(i, recipient);
                        break;
                    }
                }
                updateRecipientText();
            }
        });
    }

    /**
     * The waiting dialog is usually already up from loadSchedule, so it is only shown again when
     * not visible, and this method is what dismisses it. With a null or empty result the count
     * label and the list stay hidden, as initViews left them; otherwise the label shows the
     * comment count through the schedule_comment format and the adapter gets the list.
     */
    public final void loadComments() {
        if (!getWaitingDialog().isDialogShowing()) {
            getWaitingDialog().showDialog();
        }
        QDClient.getInstance().getWorkManager().getComments(1, mSchedule.getId(), new QDResultCallBack<List<QDComment>>() {
            @Override
            public void onSuccess(List<QDComment> comments) {
                getWaitingDialog().dismissDialog();
                if (comments != null && comments.size() != 0) {
                    mCommentCountTv.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    mCommentCountTv.setText(String.format(getResources().getString(R.string.schedule_comment), String.valueOf(comments.size())));
                    mAdapter.setComments(comments);
                }
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, error);
            }
        });
    }

    /**
     * Each init method wraps a row view in FormRowHolder, sets the row title and keeps the row's
     * value TextView in a field for updateViews. The description row alone allows several lines,
     * and the recipient row alone shows its arrow, since only that row opens another screen.
     */
    public final void initDescItem() {
        FormRowHolder holder = new FormRowHolder(mDescView);
        holder.titleText.setText(R.string.str_desc);
        holder.arrowView.setVisibility(View.GONE);
        mDescTv = holder.valueText;
        mDescTv.setSingleLine(false);
    }

    public final void initRecipientItem() {
        FormRowHolder holder = new FormRowHolder(mRecipientView);
        holder.titleText.setText(R.string.str_recipient);
        holder.arrowView.setVisibility(View.VISIBLE);
        mRecipientTv = holder.valueText;
    }

    public final void initRemindItem() {
        FormRowHolder holder = new FormRowHolder(mRemindView);
        holder.titleText.setText(R.string.str_remind);
        holder.arrowView.setVisibility(View.GONE);
        mRemindTv = holder.valueText;
    }

    public final void initRepeatItem() {
        FormRowHolder holder = new FormRowHolder(mRepeatView);
        holder.titleText.setText(R.string.str_repeat);
        holder.arrowView.setVisibility(View.GONE);
        mRepeatTv = holder.valueText;
    }

    public final void initTimeItem() {
        FormRowHolder holder = new FormRowHolder(mTimeView);
        holder.titleText.setText(R.string.str_time);
        holder.arrowView.setVisibility(View.GONE);
        mTimeTv = holder.valueText;
    }

    /**
     * Looks up all views and loads the fixed string arrays and formats; it must run after
     * setContentView. Comments start hidden until loadComments finds some.
     */
    public final void initViews() {
        mContentTv = findViewById(R.id.tv_content);
        mCommentCountTv = findViewById(R.id.tv_comment_count);
        mTimeView = findViewById(R.id.view_time);
        mRemindView = findViewById(R.id.view_remind);
        mRepeatView = findViewById(R.id.view_repeat);
        mRecipientView = findViewById(R.id.view_recipient);
        mListView = findViewById(R.id.lv_list);
        mCommentImage = findViewById(R.id.iv_comment);
        mConfirmImage = findViewById(R.id.iv_confirm);
        mSplitView = findViewById(R.id.view_split);
        mDescView = findViewById(R.id.view_desc);
        mWeekDay = getResources().getStringArray(R.array.day_of_week);
        mRepeatInfo = getResources().getStringArray(R.array.repeat_info);
        mDayFormat = getResources().getString(R.string.schedule_day);
        mRecipientCountFormat = getResources().getString(R.string.schedule_recipient_count);
        mCommentCountTv.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        initTimeItem();
        initRemindItem();
        initRepeatItem();
        initRecipientItem();
        initDescItem();
        // The repeat row is hidden here and nothing in this class makes it visible again, though
        // updateViews still fills its text.
        mRepeatView.setVisibility(View.GONE);
    }

    /**
     * Shows the waiting dialog and leaves it up on success, because loadComments dismisses it. A
     * null schedule or an error both show the same toast and close the screen.
     */
    public final void loadSchedule(String scheduleId) {
        getWaitingDialog().showDialog();
        QDClient.getInstance().getWorkManager().getScheduleDetail(scheduleId, new QDResultCallBack<QDSchedule>() {
            @Override
            public void onSuccess(QDSchedule schedule) {
                mSchedule = schedule;
                if (mSchedule == null) {
                    QDUtil.showToast(context, R.string.schedule_detail_error);
                    finish();
                    return;
                }
                // Only the creator may edit or delete the schedule
                if (mSchedule != null && !mSchedule.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    titleRightIcon.setVisibility(View.GONE);
                }
                // Comments are requested only once the schedule id is known, and the views are
                // filled right after that request is sent.
                loadComments();
                updateViews();
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, R.string.schedule_detail_error);
                finish();
            }
        });
    }

    /**
     * When the schedule's confirm flag is 0 there is nothing to confirm, so only the comment
     * button is shown. Otherwise the current user's recipient entry decides it: the confirm button
     * appears unless that entry has isConfirm 1, and a user missing from the list also gets the
     * button.
     */
    public final void updateViews() {
        if (mSchedule.getIsConfirm() == 0) {
            mConfirmImage.setVisibility(View.GONE);
            mCommentImage.setImageResource(R.mipmap.ic_schedule_single_comment);
        } else {
            boolean isConfirm = false;
            List<QDSchedule.Bean> recipients = mSchedule.getRecv();
            String userId = QDLoginInfo.getInstance().getUserId();
            for (QDSchedule.Bean bean : recipients) {
                if (bean.getId().equalsIgnoreCase(userId)) {
                    if (bean.getIsConfirm() == 1) {
                        isConfirm = true;
                    }
                    break;
                }
            }
            if (isConfirm) {
                mConfirmImage.setVisibility(View.GONE);
                mCommentImage.setImageResource(R.mipmap.ic_schedule_single_comment);
            } else {
                mConfirmImage.setVisibility(View.VISIBLE);
            }
        }
        // Begin and end times are in seconds
        long beginTime = mSchedule.getBeginTime();
        long endTime = mSchedule.getEndTime();
        // Calendar.MONTH is zero-based, so 1 is added, and DAY_OF_WEEK runs from 1 for Sunday to 7
        // for Saturday, so 1 is subtracted to index mWeekDay; Saturday gives index 6.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(beginTime * 1000);
        String beginDay = String.format(mDayFormat, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), mWeekDay[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        calendar.setTimeInMillis(endTime * 1000);
        String endDay = String.format(mDayFormat, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), mWeekDay[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        // The row reads as begin day and HH:mm, a dash, then end day and HH:mm, and both instants
        // are converted from seconds to milliseconds.
        mTimeTv.setText(beginDay + " " + DateUtil.format(beginTime * 1000, "HH:mm") + " - " + endDay + " " + DateUtil.format(endTime * 1000, "HH:mm"));
        // Full-day schedules use their own reminder label list, so the same index means a
        // different choice in each list.
        if (mSchedule.getIsFullday() == 1) {
            mRemindInfo = getResources().getStringArray(R.array.remind_full_day_info);
        } else {
            mRemindInfo = getResources().getStringArray(R.array.remind_info);
        }
        if (mSchedule.getIsRemind() == 0) {
            // Index 0 of either list is the label used when reminders are off.
            mRemindTv.setText(mRemindInfo[0]);
        } else {
            // Remind offset in minutes before the start
            List<Integer> remindData = mSchedule.getRemindData();
            if (remindData != null && remindData.size() != 0) {
                // Only the first offset is shown. For a full-day schedule 1440, 2880 and 10080 map
                // to labels 1, 2 and 3; otherwise 0, 5, 15, 30, 60 and 1440 map to labels 1 to 6,
                // so 15 minutes shows label 3. Any other value, or an empty list, leaves the text
                // as it was.
                int remindTime = remindData.get(0);
                if (mSchedule.getIsFullday() == 1) {
                    if (remindTime == 1440) {
                        mRemindTv.setText(mRemindInfo[1]);
                    } else if (remindTime == 2880) {
                        mRemindTv.setText(mRemindInfo[2]);
                    } else if (remindTime == 10080) {
                        mRemindTv.setText(mRemindInfo[3]);
                    }
                } else {
                    if (remindTime == 0) {
                        mRemindTv.setText(mRemindInfo[1]);
                    } else if (remindTime == 5) {
                        mRemindTv.setText(mRemindInfo[2]);
                    } else if (remindTime == 15) {
                        mRemindTv.setText(mRemindInfo[3]);
                    } else if (remindTime == 30) {
                        mRemindTv.setText(mRemindInfo[4]);
                    } else if (remindTime == 60) {
                        mRemindTv.setText(mRemindInfo[5]);
                    } else if (remindTime == 1440) {
                        mRemindTv.setText(mRemindInfo[6]);
                    }
                }
            }
        }
        if (mSchedule.getIsRepeat() == 0) {
            mRepeatTv.setText(mRepeatInfo[0]);
        } else {
            // The repeat type letter is compared ignoring case, so "d" and "D" both pick label 1;
            // W picks 2 and M picks 3.
            String repeatType = mSchedule.getRepeatType();
            if (repeatType.equalsIgnoreCase("D")) {
                mRepeatTv.setText(mRepeatInfo[1]);
            } else if (repeatType.equalsIgnoreCase("W")) {
                mRepeatTv.setText(mRepeatInfo[2]);
            } else if (repeatType.equalsIgnoreCase("M")) {
                mRepeatTv.setText(mRepeatInfo[3]);
            }
        }
        updateRecipientText();
        // The divider is shown or hidden together with the description row, so no divider sits
        // above an empty description.
        if (TextUtils.isEmpty(mSchedule.getIntro())) {
            mDescView.setVisibility(View.GONE);
            mSplitView.setVisibility(View.GONE);
        } else {
            mDescView.setVisibility(View.VISIBLE);
            mSplitView.setVisibility(View.VISIBLE);
        }
        mDescTv.setText(mSchedule.getIntro());
        mContentTv.setText(mSchedule.getName());
    }

    /**
     * With the confirm flag at 0 the row shows the plain total through people_count. Otherwise it
     * passes the confirmed count and the total to the recipient count format, so 2 confirmed out
     * of 5 recipients passes 2 and 5. This is called again after a confirm so the row follows the
     * local change.
     */
    public final void updateRecipientText() {
        List<QDSchedule.Bean> recipients = mSchedule.getRecv();
        if (mSchedule.getIsConfirm() == 0) {
            mRecipientTv.setText(String.format(getResources().getString(R.string.people_count), String.valueOf(recipients.size())));
        } else {
            int count = 0;
            for (QDSchedule.Bean recipient : recipients) {
                if (recipient.getIsConfirm() == 1) {
                    count++;
                }
            }
            mRecipientTv.setText(String.format(mRecipientCountFormat, count, recipients.size()));
        }
    }

    /**
     * The warn dialog is shared, so its text, cancel button and confirm listener are reset on
     * every call. The delete request passes the schedule id, 0, and the occurrence time in
     * seconds, so a timeInMillis of 1500 milliseconds sends 1.
     */
    public final void showDeleteDialog() {
        getWarnDialog().setContentText(R.string.is_del_schedule);
        getWarnDialog().setCancelVisible(true);
        getWarnDialog().setOnConfirmListener(new QDWarnDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                getWaitingDialog().showDialog();
                QDClient.getInstance().getWorkManager().deleteSchedule(mSchedule.getId(), 0, mTimeInMillis / 1000, mResultCallBack);
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * Shared delete callback: on success it sets result code -1000 for the caller and closes the
     * screen; on error the screen stays open with a toast.
     */
    public QDResultCallBack mResultCallBack = new QDResultCallBack() {
        @Override
        public void onSuccess(Object data) {
            getWaitingDialog().dismissDialog();
            QDUtil.showToast(context, R.string.del_schedule_success);
            setResult(-1000);
            finish();
        }

        @Override
        public void onError(String error) {
            getWaitingDialog().dismissDialog();
            QDUtil.showToast(context, error);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without RESULT_OK or without data are ignored, so cancelling either child screen
        // changes nothing here.
        if (resultCode == RESULT_OK && data != null) {
            // 121: comment sent, 122: schedule edited
            if (requestCode == 121) {
                // The list and count label are made visible before the first comment is added,
                // since loadComments leaves them hidden when there were none.
                if (mAdapter.getCount() == 0) {
                    mListView.setVisibility(View.VISIBLE);
                    mCommentCountTv.setVisibility(View.VISIBLE);
                }
                QDComment comment = (QDComment) data.getSerializableExtra("comment");
                mAdapter.addComment(comment);
                // The count label is rebuilt from the adapter's count after the add, so it
                // includes the new comment.
                mCommentCountTv.setText(String.format(getResources().getString(R.string.schedule_comment), String.valueOf(mAdapter.getCount())));
            } else if (requestCode == 122) {
                // The edited schedule replaces the shared one, so later confirm, delete and back
                // actions all use the returned copy.
                mSchedule = (QDSchedule) data.getSerializableExtra("schedule");
                updateViews();
                mScheduleChanged = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When nothing changed, the default back handling runs and no result is set here.
        if (mScheduleChanged) {
            Intent intent = new Intent();
            intent.putExtra("schedule", mSchedule);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the recipient row and the title's right icon have this activity as their click
        // listener.
        switch (v.getId()) {
            case R.id.view_recipient:
                Intent intent = new Intent(context, QDScheduleRecipientActivity.class);
                // The recipient screen is started without a request code, so nothing it does comes
                // back here.
                intent.putExtra("schedule", mSchedule);
                startActivity(intent);
                break;
            case R.id.iv_title_right:
                showPopupMenu(titleRightIcon);
                break;
        }
    }

    /**
     * Builds a focusable wrap-content popup with edit and delete entries below the anchor. Each
     * entry dismisses the popup after starting its action, and the window is dimmed to 0.8 while
     * the popup is open and restored to 1 when it closes by any route.
     */
    public final void showPopupMenu(View anchor) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_menu_schedule, null);
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView editText = contentView.findViewById(R.id.tv_edit);
        TextView delText = contentView.findViewById(R.id.tv_del);
        delText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
                window.dismiss();
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDScheduleCreateActivity.class);
                intent.putExtra("schedule", mSchedule);
                // The edit screen gets the begin time converted from seconds to milliseconds, and
                // its result returns under request code 122.
                intent.putExtra("startTime", mSchedule.getBeginTime() * 1000);
                startActivityForResult(intent, 122);
                window.dismiss();
            }
        });
        window.setTouchable(true);
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go on to the popup's normal handling.
                return false;
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
        window.setBackgroundDrawable(new BitmapDrawable());
        window.showAsDropDown(anchor);
        setWindowAlpha(0.8f);
    }

    /**
     * Asks first through the shared warn dialog, then deletes by id. On success it removes the
     * entry at the given adapter position and either hides the list and label when none remain or
     * shows the new count; on error the list is left unchanged.
     */
    public void deleteComment(final int position, final String commentId) {
        getWarnDialog().setContentText(R.string.is_del_comment);
        getWarnDialog().setCancelVisible(true);
        getWarnDialog().setOnConfirmListener(new QDWarnDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                getWaitingDialog().showDialog();
                QDClient.getInstance().getWorkManager().deleteComment(commentId, new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        getWaitingDialog().dismissDialog();
                        mAdapter.removeComment(position);
                        if (mAdapter.getCount() == 0) {
                            mCommentCountTv.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            mCommentCountTv.setText(String.format(getResources().getString(R.string.schedule_comment), String.valueOf(mAdapter.getCount())));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        getWaitingDialog().dismissDialog();
                        QDUtil.showToast(context, error);
                    }
                });
            }
        });
        getWarnDialog().showDialog();
    }
}
