/*
 * Declares one analytics event action constant, for a button click.
 */
package com.TalsaRa.bl.log.analytics.ga;

public enum GAEventAction {
	BTN_CLICK;
}
