/*
 * Lists schedule comments with the author's avatar, name, time and emoji-parsed text; comments can
 * be appended or removed by position. When the signed-in user wrote a comment, its row shows a
 * delete action. That action casts the context to QDScheduleDetailActivity and calls deleteComment
 * with the row position and the comment id.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.model.QDComment;
import com.longchat.base.model.QDLoginInfo;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDScheduleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarLoader;
import unnamed.DateUtil;
import unnamed.EmojiHelper;

/**
 * Comments of a schedule: author, time and text. The author of a comment may delete it; the
 * detail screen asks and removes it (the context must be that screen).
 */
public class QDScheduleCommentAdapter extends QDListAdapter<QDComment> {

    public QDScheduleCommentAdapter(Context context) {
        super(context);
    }

    public void setComments(List<QDComment> list) {
        items = list == null ? new ArrayList<QDComment>() : list;
        notifyDataSetChanged();
    }

    public void addComment(QDComment comment) {
        items.add(comment);
        notifyDataSetChanged();
    }

    public void removeComment(int position) {
        // Removal shifts later rows up by one; the refresh that follows rebinds them, so their
        // delete actions capture the new positions.
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.iv_member_icon);
        TextView nameView = convertView.findViewById(R.id.tv_member_name);
        TextView contentView = convertView.findViewById(R.id.tv_member_desc);
        TextView deleteView = convertView.findViewById(R.id.tv_member_action);

        final QDComment comment = items.get(position);
        // Null is passed for the icon, so the avatar is built from the creator id and name.
        AvatarLoader.getInstance().loadAvatar(context, comment.getCreatorId(), comment.getCreatorName(), null, iconView);
        // Name and time share one text view, separated by two spaces; the time is in seconds and
        // is converted to milliseconds.
        nameView.setText(comment.getCreatorName() + "  " + DateUtil.format(comment.getCreateTime() * 1000L, "MM-dd HH:mm"));
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(EmojiHelper.getInstance().parseEmoji((CharSequence) comment.getContent()));

        // TextUtils.equals compares by content and treats two nulls as equal. The else branch
        // hides the delete view again, so a recycled row never offers to delete another author's
        // comment.
        if (TextUtils.equals(comment.getCreatorId(), QDLoginInfo.getInstance().getUserId())) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setText(R.string.str_del);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((QDScheduleDetailActivity) context).deleteComment(position, comment.getId());
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
