/*
 * Stand-in for a shrunk (renamed) build of the list-adapter library's animation wrapper,
 * com.a.a.a.a.a: the fade-in wrapper of com.listview.adapters.wrapper.base.AdapterWrapper,
 * attached to its list with a(ListView).
 */
package com.a.a.a.a;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.listview.adapters.wrapper.base.AdapterWrapper;

public class a extends AdapterWrapper {

    public a(BaseAdapter adapter) {
        super(adapter);
    }

    public void a(ListView listView) {
        attachTo(listView);
    }
}
