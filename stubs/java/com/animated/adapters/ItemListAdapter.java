/*
 * Stand-in for the animated-adapters library's ItemListAdapter: the same adapter as
 * com.listview.adapters.ArrayListAdapter.
 */
package com.animated.adapters;

public abstract class ItemListAdapter<T> extends com.listview.adapters.ArrayListAdapter<T> {
}
