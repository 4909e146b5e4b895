package com.belritra.barcodepicker.engine;

/**
 * Constants describing the bundled recognition library.
 */
public final class LibraryConstants {

	/**
	 * Type of the bundled library.
	 */
	public static String type = "native";

}
