/*
 * Declares two analytics event label constants; the trailing comma is legal Java.
 */
package com.TalsaRa.bl.log.analytics.ga;

public enum GAEventLabel {

	PRODUCT_ONLINE_PRICE,
	FEEDBACK_GOOGLE_PLUS_ONE,
}
