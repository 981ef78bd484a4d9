/*
 * Renders app messages in a list, where each message carries JSON extra data that describes
 * header, body and footer labels, action buttons and a link target. The append, prepend and
 * replace methods keep msgIds and messages as parallel lists and refresh the rows after each
 * change. getView parses each row's data and rebuilds its children through createLabelView. The
 * context must be a QDAppChatActivity, because a row click casts it to report a visit.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.longchat.base.bean.QDMessage;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDAppChatActivity;
import com.elbenor.wc.entity.QDAppItem;
import com.elbenor.wc.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtil;
import unnamed.AvatarLoader;
import unnamed.SingleClickListener;
import unnamed.DateUtil;

public class QDAppChatAdapter extends BaseAdapter {

    /**
     * Each message sits at the same index as its id in msgIds.
     */
    public List<QDMessage> messages;
    public List<String> msgIds;
    public Context context;

    public QDAppChatAdapter(Context context) {
        this.context = context;
        msgIds = new ArrayList<>();
        messages = new ArrayList<>();
    }

    /**
     * Adds messages at the end and skips any whose id is already held, so adding [a, b] to [b]
     * leaves [b, a].
     */
    public void appendMessages(List<QDMessage> ms) {
        for (QDMessage message : ms) {
            String id = message.getMsgId();
            if (!msgIds.contains(id)) {
                msgIds.add(id);
                messages.add(message);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts each message at index 0 in turn, which reverses the input order: prepending [a, b]
     * to [x] gives [b, a, x]. Unlike appendMessages, ids are not checked here, and an empty list
     * returns without a refresh.
     */
    public void prependMessages(List<QDMessage> ms) {
        if (ms.size() == 0) {
            return;
        }
        for (QDMessage message : ms) {
            msgIds.add(0, message.getMsgId());
            messages.add(0, message);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops all held messages, then loads the new ones and keeps only the first message for each
     * id.
     */
    public void replaceMessages(List<QDMessage> ms) {
        messages.clear();
        msgIds.clear();
        for (QDMessage message : ms) {
            String id = message.getMsgId();
            if (!msgIds.contains(id)) {
                msgIds.add(id);
                messages.add(message);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (messages == null) {
            return 0;
        }
        return messages.size();
    }

    @Override
    public QDMessage getItem(int position) {
        return messages.get(position);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is given, and its holder goes into the tag
        // so that reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_chat, null);
            holder = new ViewHolder();

            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_container);
            holder.footer = (LinearLayout) convertView.findViewById(R.id.ll_footer);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QDMessage msg = messages.get(position);

        //creation time in seconds, corrected by the server time offset
        long offset = QDLoginInfo.getInstance().getOffsetTime();
        // The division drops the milliseconds, so a createTime of 1234567 becomes 1234 before the
        // offset is subtracted.
        long time = msg.getCreateTime() / 1000 - offset;
        holder.timeView.setText(DateUtil.formatTime(context, time));

        // Headers, bodys, footer and action may each be null and are checked below before use.
        final QDAppItem res = QDGson.getGson().fromJson(msg.getExtData(), QDAppItem.class);
        List<QDAppItem.LabelBean> headers = res.getHeader();
        List<QDAppItem.LabelBean> bodys = res.getBody();
        QDAppItem.LabelBean footer = res.getFooter();
        QDAppItem.ActionBean action = res.getAction();

        // A recycled row still holds the previous message's views, so they are removed before the
        // labels are added again.
        if (holder.container.getChildCount() != 0) {
            holder.container.removeAllViews();
        }
        if (headers != null) {
            for (QDAppItem.LabelBean item : headers) {
                View view = createLabelView(item, true);
                holder.container.addView(view);
            }
        }
        if (bodys != null) {
            for (QDAppItem.LabelBean item : bodys) {
                View view = createLabelView(item, false);
                holder.container.addView(view);
            }
        }
        //添加分割线
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(context, 1));
        params.setMargins(0, AppUtil.dpToPx(context, 10), 0, 0);
        // The divider is created anew for every bind and is always added, but it gets a color only
        // when a footer or an action follows it.
        View lineView = new View(context);
        lineView.setLayoutParams(params);
        holder.container.addView(lineView);

        if (holder.footer.getChildCount() != 0) {
            holder.footer.removeAllViews();
        }
        if (footer != null || action != null) {
            lineView.setBackgroundColor(context.getResources().getColor(R.color.colorLine));
        }
        // The footer takes precedence over the action, so when both exist no buttons are shown.
        if (footer != null) {
            View view = createLabelView(footer, false);
            view.setPadding(0, AppUtil.dpToPx(context, 10), 0, AppUtil.dpToPx(context, 10));
            holder.footer.addView(view);
        } else {
            if (action != null) {
                if (TextUtils.isEmpty(action.getValue())) {
                    // Width 0 with weight 1 gives each button an equal share of the footer; three
                    // buttons each get a third. All buttons share this one params object.
                    LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    for (QDAppItem.LabelBean bean : action.getBtns()) {
                        // The cast needs each button bean to have no image, since createLabelView
                        // returns a RoundedImageView for image beans.
                        TextView view = (TextView) createLabelView(bean, false);
                        view.setLayoutParams(tParams);
                        view.setGravity(Gravity.CENTER);
                        view.setPadding(0, AppUtil.dpToPx(context, 10), 0, AppUtil.dpToPx(context, 10));
                        holder.footer.addView(view);
                    }
                }
            }
        }

        convertView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Rows without a target do nothing on a click. With a target, the visit is
                // reported to the activity before the link opens.
                if (res.getTarget() == null) {
                    return;
                }
                ((QDAppChatActivity) context).reportAppVisit();
                AppUtil.openLink(context, res.getTarget().getUrl());
            }
        });

        return convertView;
    }

    /**
     * Returns a rounded image with 5dp corners when the bean has an image, and otherwise a
     * TextView. The text is the label, four spaces and the title, or only the title when the label
     * is empty. A bean color overrides the default color, which isHeader chooses.
     */
    public final View createLabelView(QDAppItem.LabelBean bean, boolean isHeader) {
        if (!TextUtils.isEmpty(bean.getImage())) {
            RoundedImageView imageView = new RoundedImageView(context);
            imageView.setCornerRadius(AppUtil.dpToPx(context, 5));
            AvatarLoader.getInstance().loadImage(context, bean.getImage(), imageView);
            return imageView;
        }

        String value;
        String label = bean.getLabel();
        String title = bean.getTitle();
        if (!TextUtils.isEmpty(label)) {
            value = label + "    " + title;
        } else {
            value = title;
        }
        TextView textView = new TextView(context);
        textView.setPadding(0, AppUtil.dpToPx(context, 5), 0, 0);
        textView.setText(value);

        if (!TextUtils.isEmpty(bean.getColor())) {
            textView.setTextColor(Color.parseColor(bean.getColor()));
        } else {
            if (isHeader) {
                textView.setTextColor(context.getResources().getColor(R.color.colorTextNormal));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.colorTextGray));
            }
        }
        // An empty size or m gives 14, s gives 12 and l gives 16; any other value leaves the
        // TextView's default size.
        if (TextUtils.isEmpty(bean.getSize()) || bean.getSize().equalsIgnoreCase("m")) {
            textView.setTextSize(14);
        } else {
            if (bean.getSize().equalsIgnoreCase("s")) {
                textView.setTextSize(12);
            } else if (bean.getSize().equalsIgnoreCase("l")) {
                textView.setTextSize(16);
            }
        }
        return textView;
    }

    public class ViewHolder {
        public TextView timeView;
        public LinearLayout container;
        public LinearLayout footer;
    }
}
