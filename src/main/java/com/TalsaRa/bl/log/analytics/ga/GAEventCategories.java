package com.TalsaRa.bl.log.analytics.ga;

/**
 * Event categories on Google analytics
 *
 */
public enum GAEventCategories {

	/**
	 * Only UI_ACTION exists, so every event built from this enum shares this category.
	 */
	UI_ACTION;
}
