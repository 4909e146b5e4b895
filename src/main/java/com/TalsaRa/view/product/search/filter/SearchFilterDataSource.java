/*
 * The one query the filter adapters use to ask whether an item of a given type and id is selected.
 */
package com.TalsaRa.view.product.search.filter;

public interface SearchFilterDataSource {
	public boolean isSelected(SearchFilterTypeEnum filterType, long id);
}
