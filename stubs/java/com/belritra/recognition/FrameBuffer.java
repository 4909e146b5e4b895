// Stand-in for the recognition engine's frame descriptor (com.belritra.recognition): size and row
// stride of an NV21 frame; the luminance plane comes first.
package com.belritra.recognition;

public final class FrameBuffer {
	/** NV21 (YUV 4:2:0, Y plane then interleaved VU). */
	public static final int FORMAT = 1;
	public static final int DEFAULT_LAYOUT = 0;

	private int format = FORMAT;
	private int layout = DEFAULT_LAYOUT;
	private int width;
	private int height;
	private int rowStride;

	public FrameBuffer() {
	}

	public void setFormat(int format) { this.format = format; }
	public void setLayout(int layout) { this.layout = layout; }
	public void setWidth(int width) { this.width = width; }
	public void setHeight(int height) { this.height = height; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }

	/** Bytes from one luminance row to the next; the width when never set. */
	public int getRowStride() { return rowStride > 0 ? rowStride : width; }

	public void setStride(int stride) { this.rowStride = stride; }
	public void setRowStride(int stride) { this.rowStride = stride; }
	public void setFirstPlaneRowBytes(int stride) { this.rowStride = stride; }

	// The engine derives offsets and sizes from width, height and stride; these are accepted as
	// given.
	public void init() {}
	public void markReady() {}
	public void resetFirstPlaneOffset() {}
	public void setPitch(int pitch) {}
	public void setPixelStride(int pitch) {}
	public void setSecondPlaneRowBytes(int bytes) {}
	public void setSecondPlaneOffset(int offset) {}
	public void setCapacity(int capacity) {}
	public void setPlaneSize(int size) {}
	public void setByteCapacity(int capacity) {}
	public void setBufferSize(int size) {}
	public void setMemorySize(int size) {}
}
