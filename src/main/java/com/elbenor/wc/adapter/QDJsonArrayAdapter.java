/*
 * Base class for list adapters backed by a Gson JsonArray. It holds the context and the array and
 * reads each row back as a JsonObject, while subclasses supply getView.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A list over a JSON array of objects, one row per object.
 */
public abstract class QDJsonArrayAdapter extends BaseAdapter {

    public Context context;
    public JsonArray items = new JsonArray();

    public QDJsonArrayAdapter(Context context) {
        this.context = context;
    }

    public void setData(JsonArray items) {
        // A null array becomes an empty one, so getCount stays valid.
        this.items = items == null ? new JsonArray() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public JsonObject getItem(int position) {
        // Every element must be a JSON object; getAsJsonObject throws on anything else.
        return items.get(position).getAsJsonObject();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
