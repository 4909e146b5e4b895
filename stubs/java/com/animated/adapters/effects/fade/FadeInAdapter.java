/*
 * Stand-in for the animated-adapters library's FadeInAdapter: the fade-in wrapper of
 * com.listview.adapters.wrapper.base.AdapterWrapper, attached with setListView.
 */
package com.animated.adapters.effects.fade;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.listview.adapters.wrapper.base.AdapterWrapper;

public class FadeInAdapter extends AdapterWrapper {

    public FadeInAdapter(BaseAdapter adapter) {
        super(adapter);
    }

    public void setListView(ListView listView) {
        attachTo(listView);
    }
}
