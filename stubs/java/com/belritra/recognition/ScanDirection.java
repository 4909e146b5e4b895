// Stand-in for the recognition engine's scan-direction constants (com.belritra.recognition).
package com.belritra.recognition;

public final class ScanDirection {
	public static final int BOTH = 0;
	public static final int LEFT_RIGHT = 1;
	public static final int UP_DOWN = 2;
	public static final int NONE_BUT_UP = 3;
	public static final int NONE_BUT_DOWN = 4;
	public static final int NONE_BUT_LEFT = 5;
	public static final int NONE_BUT_RIGHT = 6;
	public static final int NONE = 7;

	private ScanDirection() {}
}
