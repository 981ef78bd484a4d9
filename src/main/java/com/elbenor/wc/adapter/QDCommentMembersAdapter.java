/*
 * Lists the people a comment can mention, from a JSON array given through the parent's setData;
 * each row shows an avatar and a name.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.elbenor.wc.R;

import unnamed.AvatarLoader;

/**
 * The people a comment can mention: each item of the array is an object with "id", "name" and
 * optionally "icon".
 */
public class QDCommentMembersAdapter extends QDJsonArrayAdapter {

    public QDCommentMembersAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.iv_member_icon);
        TextView nameView = convertView.findViewById(R.id.tv_member_name);

        JsonObject member = getItem(position);
        // "id" and "name" must be present, because Gson's get returns null for a missing key.
        // "icon" is optional, and null is passed to the avatar loader when it is absent.
        String id = member.get("id").getAsString();
        String name = member.get("name").getAsString();
        String icon = member.has("icon") ? member.get("icon").getAsString() : null;
        AvatarLoader.getInstance().loadAvatar(context, id, name, icon, iconView);
        nameView.setText(name);
        return convertView;
    }
}
