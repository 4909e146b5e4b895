/*
 * Wraps a caller's byte array as a ByteFrame whose release does nothing, so listeners releasing it
 * leave the array intact.
 */
package com.belritra.barcodepicker.engine;

import com.belritra.frame.ByteFrame;
import com.belritra.recognition.FrameBuffer;

final class NonRecyclingByteFrame extends ByteFrame {
	final EngineThread engineThread;

	NonRecyclingByteFrame ( EngineThread thread, byte[] b, FrameBuffer fb ) {
		super(b, fb, null);
		this.engineThread = thread;
	}

	@Override
	public final void release() {
	}
}
