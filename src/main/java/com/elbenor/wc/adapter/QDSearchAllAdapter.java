/*
 * Renders a flat list of search entities in one layout and shows one of four parts (divider,
 * section title, hit or "more" row) depending on the entity type. Hits load an avatar and colour
 * every case-insensitive match of the stored keyword in the name and the content. Divider and
 * title rows do not take clicks. The keyword must be set before the list refreshes for the
 * colouring to appear.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDSearchEntity;

import java.util.ArrayList;

import unnamed.AvatarLoader;

/**
 * Search results in sections. Entity types: 0 a divider, 1 a section title, 2 to 5 a hit (group,
 * user, group message, person message) and 6 to 9 a "more" row. A message hit shows the matched
 * text, or the number of hits when one chat has several. The key is shown in blue.
 */
public class QDSearchAllAdapter extends QDListAdapter<QDSearchEntity> {

    public static final int TYPE_DIVIDER = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_MORE = 6;

    /**
     * Set through setKeyword or setSearchKey, which do the same thing; neither refreshes the list.
     */
    public String keyword;

    public QDSearchAllAdapter(Context context) {
        super(context);
    }

    public void clearData() {
        // A fresh list is created instead of clearing the old one, so a list handed in through
        // setData is left intact.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchKey(String key) {
        setKeyword(key);
    }

    @Override
    public boolean isEnabled(int position) {
        // Types 0 and 1 are not clickable; every type above 1 is.
        return items.get(position).getType() > TYPE_TITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_all, parent, false);
        }
        View dividerView = convertView.findViewById(R.id.view_search_divider);
        TextView titleView = convertView.findViewById(R.id.tv_search_title);
        View hitView = convertView.findViewById(R.id.ll_search_hit);
        TextView moreView = convertView.findViewById(R.id.tv_search_more);
        // All four parts are hidden first, so a recycled row shows only the part for its new type.
        dividerView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        hitView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);

        QDSearchEntity entity = items.get(position);
        int type = entity.getType();
        if (type == TYPE_DIVIDER) {
            dividerView.setVisibility(View.VISIBLE);
        } else if (type == TYPE_TITLE) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(entity.getName());
        } else if (type >= TYPE_MORE) {
            moreView.setVisibility(View.VISIBLE);
        } else {
            hitView.setVisibility(View.VISIBLE);
            ImageView iconView = convertView.findViewById(R.id.iv_search_icon);
            TextView nameView = convertView.findViewById(R.id.tv_search_name);
            TextView contentView = convertView.findViewById(R.id.tv_search_content);
            AvatarLoader.getInstance().loadAvatar(context, entity.getId(), entity.getName(), entity.getIcon(), iconView);
            nameView.setText(highlight(entity.getName()));
            // A count above 1 takes priority over the text. For example, a chat with 3 matching
            // messages shows the count string with 3 instead of any single message.
            if (entity.getCount() > 1) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(context.getString(R.string.search_related_count, entity.getCount()));
            } else if (!TextUtils.isEmpty(entity.getContent())) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(highlight(entity.getContent()));
            } else {
                contentView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Colours every occurrence of the key, ignoring case.
     */
    public final CharSequence highlight(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // Both strings are lower-cased, so the key "he" matches "Hello" at index 0, while the
        // spans are placed on the original text.
        String lower = text.toLowerCase();
        String key = keyword.toLowerCase();
        int index = lower.indexOf(key);
        while (index >= 0) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#2E7CF6")), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of the last match, so matches never overlap: in
            // "aaaa" the key "aa" is coloured at 0 and at 2.
            index = lower.indexOf(key, index + key.length());
        }
        return span;
    }
}
