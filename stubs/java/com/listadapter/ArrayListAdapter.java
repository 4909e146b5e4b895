/*
 * Stand-in for another build of the list-adapter library's ArrayListAdapter (com.listadapter):
 * the same adapter as com.listview.adapters.ArrayListAdapter.
 */
package com.listadapter;

public abstract class ArrayListAdapter<T> extends com.listview.adapters.ArrayListAdapter<T> {
}
