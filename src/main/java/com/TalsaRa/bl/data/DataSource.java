package com.TalsaRa.bl.data;

import android.view.View;

/**
 * an interaction of data source which communicate between an activity and it's data {@link DataSourceAsyncTask}
 */
public interface DataSource<T> {

	/**
	 * called on pre execute
	 */
	void onPreExecute();

	/**
	 * called on post execute
	 * @param result executed result
	 */
	void onPostExecute(T result);

	/**
	 * call when click on an item
	 * @param v click view
	 */
	void onItemClick(View v);

}
