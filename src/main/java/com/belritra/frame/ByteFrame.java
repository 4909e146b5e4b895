/*
 * Frame backed by a byte array plus a FrameBuffer that supplies width and height. Releasing it
 * hands the array back to the recycler passed to the constructor.
 */
package com.belritra.frame;

import com.belritra.camera.CameraController2;
import com.belritra.recognition.FrameBuffer;

/**
 * A variant frame for holding a byte array and reporting its size.
 */
public class ByteFrame implements FrameSource {

    byte[] data;
    FrameBuffer frame;
    CameraController2 recycler;
	
	public ByteFrame(byte[] data, FrameBuffer frame, CameraController2 recycler) {
		this.data = data;
		this.frame = frame;
		this.recycler = recycler;
	}
	
	@Override
	public final int getWidth() {
		return frame.getWidth();
	}

	@Override
	public final int getHeight() {
		return frame.getHeight();
	}

	@Override
	public final FrameData getFrameData() {
		// Each call builds a new FrameData, but data holds this object's array, not a copy.
		FrameData fd = new FrameData();
		fd.data = data;
		fd.frame = frame;
		return fd;
	}

	@Override
	public void release() {		
		// The same array given to the constructor goes back to the recycler.
		recycler.addCallbackBuffer(data);
	}

}
