package com.zenberix.scanditsdk.interfaces;

/**
 * Receives the text of the search bar when the user enters it.
 */
public interface BelritraSDKSearchBarListener {
	void didEnter(String text);
}
