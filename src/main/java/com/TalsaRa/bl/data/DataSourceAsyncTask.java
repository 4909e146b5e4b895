package com.TalsaRa.bl.data;

import android.os.AsyncTask;

/**
 * an async task which populate data source implementation {@link DataSource} with it's data
 */
public class DataSourceAsyncTask<T> extends AsyncTask<Void, Void, T> {

	/**
	 * data source implementation
	 */
	private DataSource<T> dataSource;

	/**
	 * {@link DataSourceAsyncTask} CTOR
	 * @param dataSource data source implementation
	 */
	public DataSourceAsyncTask(DataSource<T> dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * call data source pre execute
	 */
	@Override
	protected void onPreExecute() {
		getDataSource().onPreExecute();
	}

	/**
	 * This base returns null. onPostExecute then passes null to the data source unless a subclass
	 * overrides this method.
	 */
	@Override
	protected T doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(T result) {
		// AsyncTask runs this and onPreExecute on the UI thread, so the data source may touch
		// views here.
		getDataSource().onPostExecute(result);
	}

	/**
	 * get current data source
	 * @return data source implementation
	 */
	protected DataSource<T> getDataSource() {
		return dataSource;
	}

}
