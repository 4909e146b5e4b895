/*
 * Feeds an autocomplete drop-down with keyword rows of two kinds: saved search-history entries,
 * marked with an icon, and suggestions fetched through AutoSuggestResult. The history keywords are
 * loaded once, when the adapter is built. Each filter pass first returns the rows already shown
 * and starts a request. When the response comes, the listener rebuilds the list, history matches
 * first and fetched suggestions after, and publishes it. publishResults replaces mData and tells
 * the list either that it changed or, when there are no rows, that it is invalid.
 */
package com.TalsaRa.view.autosuggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.bl.autosuggest.AutoSuggestResult;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.classes.SearchHistoryDataAdapter;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.holder.ViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

	/**
	 * Rows now shown. It is null until the first publish, and getCount guards it with
	 * GeneralUtils.isEmpty.
	 */
	private List<AutoSuggestValue> mData;
	/**
	 * Tag attached to every suggestion request made by this adapter.
	 */
	public static final String AUTO_COMPLETE_REQUEST_TAG = "autoCompleteRequestTag";
	private List<String> searchHistoryKeywords;

	public AutoCompleteAdapter(Context c) {
		// Read only here, so history saved after construction is not offered by this adapter.
		searchHistoryKeywords = new SearchHistoryDataAdapter(
				new WeakReference<Context>(c)).GetAllSearchTexts();
	}

	private enum AutoSuggestType {
		AUTO_SUGGEST, HISTORY;
	}

	private static class AutoSuggestValue {
		private AutoSuggestType type;
		private String keyword;

		public AutoSuggestValue(AutoSuggestType type, String keyword) {
			this.type = type;
			this.keyword = keyword;
		}
	}

	@Override
	public int getCount() {
		return GeneralUtils.isEmpty(mData) ? 0 : mData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellViewHolder viewHolder = null;
		View cellView = convertView;
		// A new row is inflated and its holder is stored in the tag. A recycled row reuses the
		// holder from its tag.
		if (cellView == null) {
			cellView = new View(parent.getContext());
			cellView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.autocomplete_item_layout, parent, false);

			viewHolder = new CellViewHolder();
			viewHolder.autoSuggestValue = (TextView) cellView
					.findViewById(R.id.autoSuggestTxt);
			viewHolder.historyIcon = (ImageView) cellView
					.findViewById(R.id.autSuggestIcon);
			cellView.setTag(viewHolder);

		} else {
			viewHolder = (CellViewHolder) cellView.getTag();
		}

		AutoSuggestValue value = mData.get(position);

		// History rows show the icon. Fetched suggestions use GONE, so the icon takes no space.
		if (AutoSuggestType.HISTORY.equals(value.type)) {
			viewHolder.historyIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.historyIcon.setVisibility(View.GONE);
		}

		viewHolder.autoSuggestValue.setText(value.keyword);

		return cellView;
	}

	@Override
	public Object getItem(int position) {

		// Returns the plain keyword, not the AutoSuggestValue wrapper.
		return mData.get(position).keyword;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public Filter getFilter() {
		Filter myFilter = new Filter() {
			@Override
			protected FilterResults performFiltering(
					final CharSequence constraint) {

				final FilterResults filterResults = new FilterResults();
				try {
					// keeping the old data used until a new data will be
					// ready, defined default values for the filter
					if (!GeneralUtils.isEmpty(mData)) {
						// The rows already shown are returned now as the result, so the list keeps
						// them until the response arrives.
						filterResults.values = mData;
						filterResults.count = mData.size();
					}

					PrResponseListener<List<Object>> onResponseListener = new PrResponseListener<List<Object>>() {

						@Override
						public void onResponse(List<Object> response) {
							List<AutoSuggestValue> suggestionResults = new ArrayList<>();

							// we show all the history result that satisfy the
							// input
							if (!GeneralUtils.isEmpty(searchHistoryKeywords)) {
								for (String string : searchHistoryKeywords) {

									// Case-sensitive prefix match against the trimmed input. For
									// example, " sho" matches "shoes" but not "Shoes".
									if (string
											.startsWith(constraint.toString()
													.trim())) {
										suggestionResults
												.add(new AutoSuggestValue(
														AutoSuggestType.HISTORY,
														string));
									}
								}
							}

							if (response != null) {
								for (Object tmp : response) {
									// Each fetched item is turned into text with String.valueOf,
									// so a null item shows as "null".
									suggestionResults
											.add(new AutoSuggestValue(
													AutoSuggestType.AUTO_SUGGEST,
													String.valueOf(tmp)));
									
								}
							}

							// setting the data to the filter results
							filterResults.values = suggestionResults;
							filterResults.count = suggestionResults.size();

							// Published from here because performFiltering has already returned
							// its fallback before the response arrives.
							publishResults(constraint, filterResults);
						}
					};

					// searching the results
					AutoSuggestResult.getSuggestions(constraint.toString(),
							searchHistoryKeywords, onResponseListener, null,
							AUTO_COMPLETE_REQUEST_TAG);
				} catch (Exception e) {
					// ignoring the exception, just setting empty values
					filterResults.values = new ArrayList<AutoCompleteAdapter.AutoSuggestValue>();
					filterResults.count = 0;
				}

				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				mData = (List<AutoSuggestValue>) results.values;
				// A count of 0 invalidates the list, and any other count reports a change.
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return myFilter;
	}

	private static class CellViewHolder implements ViewHolder {
		TextView autoSuggestValue;
		ImageView historyIcon;
	}
}
