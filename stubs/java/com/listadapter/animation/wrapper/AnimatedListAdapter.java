/*
 * Stand-in for the list-adapter library's AnimatedListAdapter (com.listadapter): the fade-in
 * wrapper of com.listview.adapters.wrapper.base.AdapterWrapper, attached with setListView.
 */
package com.listadapter.animation.wrapper;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.listview.adapters.wrapper.base.AdapterWrapper;

public class AnimatedListAdapter extends AdapterWrapper {

    public AnimatedListAdapter(BaseAdapter adapter) {
        super(adapter);
    }

    public void setListView(ListView listView) {
        attachTo(listView);
    }
}
