/*
 * Generic base class for the list adapters here. It keeps the context and a list of items, reports
 * the count, the item and an id equal to the position, and leaves getView to subclasses.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list with one row per item.
 */
public abstract class QDListAdapter<T> extends BaseAdapter {

    public Context context;
    public List<T> items = new ArrayList<>();

    public QDListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> items) {
        // A null list becomes an empty one, so count and lookups stay valid.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
