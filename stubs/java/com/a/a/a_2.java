/*
 * Stand-in for a shrunk (renamed) build of the list-adapter library's array adapter, com.a.a.a_2:
 * the same adapter as com.listview.adapters.ArrayListAdapter.
 */
package com.a.a;

public abstract class a_2<T> extends com.listview.adapters.ArrayListAdapter<T> {
}
