package com.renbenix.camera360.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A BaseAdapter over a list of items. Changing the list does not notify; the caller calls
 * notifyDataSetChanged when it is done.
 */
public abstract class BaseArrayAdapter<T> extends BaseAdapter {
    private final List<T> mItems = new ArrayList<T>();

    public void add(T item) {
        mItems.add(item);
    }

    public void addAll(Collection<? extends T> items) {
        mItems.addAll(items);
    }

    public void clear() {
        mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Null for a position outside the list, such as a header's.
     */
    @Override
    public T getItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
