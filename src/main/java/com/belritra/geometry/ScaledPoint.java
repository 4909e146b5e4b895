package com.belritra.geometry;

/**
 * Float offset plus int grid size; all fields are public and mutable.
 */
public final class ScaledPoint {
	public float offsetX, offsetY;
	public int gridWidth, gridHeight;
	
	public ScaledPoint(float x, float y, int width, int height) {
		this.offsetX = x;
		this.offsetY = y;
		this.gridWidth = width;
		this.gridHeight = height;
	}
}
