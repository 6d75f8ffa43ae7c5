/*
 * Holds the items behind a BaseAdapter. setItems copies the given list, with null becoming empty,
 * and notifies observers. The count, item and id methods read that copy, and each id is its
 * position.
 */
package com.torbelio.voice.mobile.base;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a copy of the items last set.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Activity mContext;
    protected List<T> items = new ArrayList<>();

    public BaseListAdapter(Activity activity) {
        this.mContext = activity;
    }

    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // A position outside the list throws from List.get.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
