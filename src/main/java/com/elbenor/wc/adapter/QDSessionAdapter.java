/*
 * Binds conversation rows from the inherited items list and builds a holder only when no recycled
 * row is passed in. The isSecret flag changes two things: the view type every row reports and the
 * id used to load avatars. getItemViewType and getViewTypeCount must agree. Every type returned
 * lies in 0..3, which is why the count is four.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.bean.QDSession;
import com.longchat.base.model.QDLoginInfo;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarLoader;
import unnamed.DateUtil;
import unnamed.EmojiHelper;

/**
 * The conversation list: avatar, name, last message, time, unread count and mute mark. The view
 * type tells the swipe menu what a row offers: 0 pin, 1 unpin, 2 delete only, 3 nothing.
 */
public class QDSessionAdapter extends QDListAdapter<QDSession> {

    /**
     * When true, every row reports view type 2 and the avatar id has "secret_" removed. It is read
     * at bind time, so a change shows only after the list redraws.
     */
    public boolean isSecret;

    public QDSessionAdapter(Context context) {
        super(context);
    }

    public void setSecret(boolean secret) {
        this.isSecret = secret;
    }

    public void setSessions(List<QDSession> list) {
        setData(list);
    }

    public List<QDSession> getData() {
        return items;
    }

    /**
     * Replaces items with a fresh empty list instead of emptying it, so the list object items held
     * before is not cleared.
     */
    public void clear() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void clearSessions() {
        clear();
    }

    /**
     * Removes from the adapter's own list and redraws. position must be in 0..size-1, or
     * List.remove throws IndexOutOfBoundsException; removeItem and removeSession both end here.
     */
    public void removeAt(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        removeAt(position);
    }

    public void removeSession(int position) {
        removeAt(position);
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each type getItemViewType returns to be below this count, and the
        // returned types are 0, 1, 2 and 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        QDSession session = items.get(position);
        // The secret check comes first, so a secret list reports 2 for every row, pinned rows and
        // the app row included.
        if (isSecret) {
            return 2;
        }
        if ("idForApp".equalsIgnoreCase(session.getId())) {
            return 3;
        }
        // An isTop of 1 gives type 1. Any other value, 0 included, gives type 0.
        return session.getIsTop() == 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_session, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QDSession session = items.get(position);
        // Every "secret_" in the id is stripped, so "secret_u1" is passed to the avatar loader as
        // "u1".
        String id = isSecret ? session.getId().replace("secret_", "") : session.getId();
        AvatarLoader.getInstance().loadAvatar(context, id, session.getName(), session.getIcon(), holder.iconView);
        holder.nameView.setText(session.getName());
        String subject = session.getSubject();
        // A null or empty subject shows as blank. Any other subject is passed through
        // EmojiHelper.parseEmoji before display.
        holder.subjectView.setText(TextUtils.isEmpty(subject) ? "" : EmojiHelper.getInstance().parseEmoji((CharSequence) subject));
        long time = session.getCreateTime();
        // createTime is divided by 1000 and the login's offset time is subtracted before
        // formatting. For example, 1000500 gives 1000 by integer division, and with an offset of
        // 10 that becomes 990. A time of 0 or less shows nothing.
        holder.timeView.setText(time > 0 ? DateUtil.formatTime(context, time / 1000 - QDLoginInfo.getInstance().getOffsetTime()) : "");

        int point = session.getPoint();
        boolean muted = session.getIsMute() == 1;
        holder.muteView.setVisibility(muted ? View.VISIBLE : View.GONE);
        // Counts above 99 read "99+", so 150 shows "99+" and 7 shows "7". A count of 0 or less
        // hides the badge.
        if (point > 0) {
            holder.pointView.setVisibility(View.VISIBLE);
            // A muted row only shows a dot
            holder.pointView.setText(muted ? "" : (point > 99 ? "99+" : String.valueOf(point)));
        } else {
            holder.pointView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's child views in the row's tag, so a recycled row skips the six findViewById
     * lookups.
     */
    public static class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView timeView;
        public TextView subjectView;
        public TextView pointView;
        public ImageView muteView;

        public ViewHolder(View view) {
            iconView = view.findViewById(R.id.iv_session_icon);
            nameView = view.findViewById(R.id.tv_session_name);
            timeView = view.findViewById(R.id.tv_session_time);
            subjectView = view.findViewById(R.id.tv_session_subject);
            pointView = view.findViewById(R.id.tv_session_point);
            muteView = view.findViewById(R.id.iv_session_mute);
        }
    }
}
