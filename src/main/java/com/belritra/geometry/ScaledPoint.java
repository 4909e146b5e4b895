/*
 * Mutable holder for a float position with an integer width and height, all set directly.
 */
package com.belritra.geometry;

public final class ScaledPoint {
	public float x, y;
	public int width, height;
	
	public ScaledPoint(float x, float y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
