/*
 * Read-only access to one decoded code: symbology name, text and raw bytes.
 */
package com.zenberix.scanditsdk.interfaces;

/**
 * One decoded code.
 */
public interface BelritraSDKCode {
	String getSymbologyString();

	String getData();

	byte[] getRawByteData();
}
