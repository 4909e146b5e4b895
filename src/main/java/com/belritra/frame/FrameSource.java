package com.belritra.frame;

import com.belritra.recognition.FrameBuffer;

/**
 * Platform-agnostic interface for camera frames.
 */
public interface FrameSource {

	/**
	 * Holder returned by getFrameData; fields start null and are public, so callers can read or
	 * replace them freely.
	 */
	final class FrameData {
	    public FrameBuffer frame; // Describes the frame data.
		/**
		 * Raw bytes, laid out as frame describes; this holder has no size or null check of its
		 * own.
		 */
		public byte[] data; // The frame data.
	}
	
	/**
	 * Returns the raw frame data.
	 * @return The data and description of this frame, or null if not available.
	 */
	public abstract FrameData getFrameData();

	/**
	 * Returns the height of the frame.
	 * @return The height of the frame wrapped by this object.
	 */
	public abstract int getHeight();

	/**
	 * Returns the width of the frame.
	 * @return The width of the frame wrapped by this object.
	 */
	public abstract int getWidth();

	/**
	 * Releases the underlying frame.
	 */
	public abstract void release();
}
