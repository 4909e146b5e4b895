// Stand-in for the recognition engine's context (com.belritra.recognition, native library): owns
// the recognizers created on it and hands each frame to them. It checks no licence key and
// grants none.
package com.belritra.recognition;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class RecognitionContext {
	private static final AtomicLong nextHandle = new AtomicLong(1);

	private final long handle = nextHandle.getAndIncrement();
	private final List<Recognizer> recognizers = new ArrayList<Recognizer>();

	private RecognitionContext() {
	}

	/** Stands where the native library is loaded; this engine is plain Java. */
	public static void load(String libraryType) {
	}

	public static RecognitionContext create(Context context, String licenseKey, File filesDir) {
		return new RecognitionContext();
	}

	public long getHandle() {
		return handle;
	}

	synchronized void add(Recognizer recognizer) {
		recognizers.add(recognizer);
	}

	/** Starts a new session: codes already reported may be reported again. */
	public synchronized void reset() {
		for (Recognizer recognizer : recognizers) {
			recognizer.getResult().clear();
		}
	}

	public void stop() {
	}

	public void setLocation(float latitude, float longitude) {
	}

	/** Decodes one NV21 frame; the luminance plane is read, the colour plane is not needed. */
	public synchronized void process(FrameBuffer frame, byte[] data) {
		int needed = frame.getRowStride() * (frame.getHeight() - 1) + frame.getWidth();
		if (data == null || frame.getWidth() <= 0 || frame.getHeight() <= 0 || data.length < needed) {
			throw new RecognitionException(1, "Frame data does not match the frame size "
					+ frame.getWidth() + "x" + frame.getHeight());
		}
		for (Recognizer recognizer : recognizers) {
			recognizer.process(frame, data);
		}
	}
}
