/*
 * Stand-in for the list-adapter library's AdapterWrapper (not served by any registry under this
 * name): wraps an adapter for a ListView and fades each row in the first time it is shown.
 */
package com.listview.adapters.wrapper.base;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class AdapterWrapper extends BaseAdapter {

    private static final long FADE_IN_MILLIS = 300;

    private final BaseAdapter adapter;
    private final SparseBooleanArray shownRows = new SparseBooleanArray();
    private ListView listView;

    public AdapterWrapper(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                shownRows.clear();
                notifyDataSetInvalidated();
            }
        });
    }

    /** Rows are animated only once the wrapper is attached to its list. */
    public void attachTo(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = adapter.getView(position, convertView, parent);
        if (listView != null && !shownRows.get(position)) {
            shownRows.put(position, true);
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_IN_MILLIS);
            row.startAnimation(fadeIn);
        }
        return row;
    }
}
