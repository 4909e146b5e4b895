package com.TalsaRa.classes;

/**
 * Text cleaning before local database writes and for display names.
 */
public class StringUtil {

	// characters that end an SQL literal, and what they are stored as (';' stays: it separates the
	// event log's params)
	private static final String[][] SQL_CHARS = { { "'", "\u2019" }, { "\"", "\u201d" } };

	public static String RemoveSQLInjection(String text) {
		if (text == null)
			return null;
		for (String[] pair : SQL_CHARS)
			text = text.replace(pair[0], pair[1]);
		return text;
	}

	/**
	 * Puts back the characters RemoveSQLInjection replaced (for stored URLs).
	 */
	public static String ReturnSQLRemovedChars(String text) {
		if (text == null)
			return null;
		for (String[] pair : SQL_CHARS)
			text = text.replace(pair[1], pair[0]);
		return text;
	}

	/**
	 * Keeps letters, digits, white space and the characters $ £ % ' . - of a name.
	 */
	public static String RemoveNonAlphaNumericChars(String text) {
		if (text == null)
			return null;
		return text.replaceAll("[^\\p{L}\\p{N}\\s$\u00a3%'.\\-]", "");
	}
}
