/*
 * The kinds of search filter that the adapters pass to isSelected.
 */
package com.TalsaRa.view.product.search.filter;

public enum SearchFilterTypeEnum {
	BRAND,
	CATEGORY;
}
