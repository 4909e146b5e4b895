/*
 * Runs a catalogue search for the trimmed text and turns its asynchronous result into a list of
 * distinct product names, leaving out names the history already holds. The list goes to the
 * caller's listener. Errors go to errorListener untouched, and the tag is passed through to the
 * search call.
 */
package com.TalsaRa.bl.autosuggest;

import com.TalsaRa.bl.api.client.api.ShoppingComApiClient;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.product.search.ProductSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote suggestions for a search text: the names of the catalogue's products that match it,
 * without the ones the search history already offers.
 */
public class AutoSuggestResult {

	public static void getSuggestions(String text, final List<String> history,
			final PrResponseListener<List<Object>> onResponseListener,
			PRErrorListener errorListener, Object tag) {
		ShoppingComApiClient.getClient().searchForProducts(text.trim(), null,
				new PrResponseListener<ProductSearchResult>() {
					@Override
					public void onResponse(ProductSearchResult result) {
						List<Object> suggestions = new ArrayList<Object>();
						if (result != null && result.hasProducts()) {
							for (Product product : result.getProducts()) {
								String name = product.getName();
								// Skips null names, names already added from this result, and
								// names in the history; a null history filters nothing.
								if (name != null && !suggestions.contains(name)
										&& (history == null || !history.contains(name))) {
									suggestions.add(name);
								}
							}
						}
						// Also called when nothing matched, with an empty list.
						onResponseListener.onResponse(suggestions);
					}
				}, errorListener, tag);
	}
}
