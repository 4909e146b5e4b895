/*
 * Stand-in for the list-adapter library's ArrayListAdapter (not served by any registry under this
 * name): a BaseAdapter over a list of items; subclasses draw the rows in getView.
 */
package com.listview.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

    private final List<T> items = new ArrayList<T>();

    public ArrayListAdapter() {
    }

    /** Appends the items and tells the list to redraw. */
    public void addAll(Collection<? extends T> newItems) {
        items.addAll(newItems);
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
