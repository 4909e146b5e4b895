/*
 * Per-frame scanning session handed to listeners. It forwards code queries to a RecognitionSession
 * and wraps each Barcode in a CodeResult for the SDK interface. It also carries the stop and pause
 * flags that listeners set through stopScanning and pauseScanning and that isStopped and isPaused
 * report. reset clears both flags and the recognizer's codes; frame size and orientation are
 * stored alongside.
 */
package com.belritra.barcodepicker.engine;

import com.zenberix.scanditsdk.interfaces.BelritraSDKCode;
import com.zenberix.scanditsdk.interfaces.BelritraSDKScanSession;
import com.belritra.barcodepicker.BarcodeSession;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.RecognitionSession;

import java.util.ArrayList;
import java.util.List;

public final class ScanSession implements BelritraSDKScanSession, BarcodeSession {

	RecognitionSession recognizer;
	private boolean paused;
	private boolean stopped;
	private int height;
	private int width;
	private int orientation;
	private float frameTime;
	/**
	 * Extra code appended after the recognizer's new codes and counted by hasCodes;
	 * clearPendingCode resets it to null.
	 */
	private Barcode pendingCode;

	public ScanSession(RecognitionSession recognizer) {
		this.frameTime = 0.0f;
		this.stopped = false;
		this.paused = false;
		// orientation starts at 90 until setOrientation.
		this.orientation = 90;
		this.pendingCode = null;

		this.recognizer = recognizer;
		// Because reset also clears the recognizer, any codes it already held are dropped when the
		// session is built.
		reset();
	}

	public final void reset() {
		resetFlags();
		clear();
	}

	public final void setSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/** Display rotation in degrees that the engine last applied to the camera. */
	public final int getOrientation() {
		return orientation;
	}

	public final void setOrientation(final int orientation) {
		this.orientation = orientation;
	}

	@Override
	public final List<Barcode> takeNewCodes() {
		// The cast to ArrayList throws ClassCastException if the recognizer returns another List
		// type. The pending code is appended to that returned list itself and always comes last,
		// e.g. two recognized codes plus a pending one give three, with the pending code at index
		// 2.
		final ArrayList<Barcode> codes = (ArrayList<Barcode>) recognizer.getNewlyRecognizedCodes();
		if (pendingCode != null)
			codes.add(pendingCode);

		return codes;
	}

	@Override
	public final List<BelritraSDKCode> getNewlyDecodedCodes() {
		// Builds new CodeResult wrappers on every call, so the results are not the same objects
		// from one call to the next.
		List<BelritraSDKCode> newlyDecoded = new ArrayList<BelritraSDKCode>();
		for (final Barcode code : takeNewCodes()) {
			newlyDecoded.add(new CodeResult(code));
		}
		return newlyDecoded;
	}

	@Override
	public final List<BelritraSDKCode> getAllCodes() {
		List<BelritraSDKCode> allCodes = new ArrayList<BelritraSDKCode>();
		for (final Barcode code : recognizer.getAllCodes()) {
			allCodes.add(new CodeResult(code));
		}
		return allCodes;
	}

	@Override
	public final void stopScanning() {
		stopped = true;
	}

	@Override
	public final void pauseScanning() {
		paused = true;
	}

	public final boolean isStopped() {
		return stopped;
	}

	public final boolean isPaused() {
		return paused;
	}

	public final void resetFlags() {
		paused = false;
		stopped = false;
	}

	/**
	 * Checks the same two sources that takeNewCodes combines.
	 */
	public final boolean hasCodes() {
		return !recognizer.getNewlyRecognizedCodes().isEmpty() || (pendingCode != null);
	}

	@Override
	public final void clear() {
		// Leaves the pause and stop flags and pendingCode untouched; reset is what also clears the
		// flags.
		recognizer.clear();
		frameTime = 0.0f;
	}

	@Override
	public final boolean hasNewlyLocalizedCodes() {
		return false;
	}

	@Override
	public final float getLastFrameTime() {
		return 0;
	}

	/**
	 * The pending code is returned here only when the recognizer reported no new codes, since it
	 * always sits after them.
	 */
	public final CodeResult getFirstCode() {
		final List<Barcode> codes = takeNewCodes();
		if (codes.isEmpty())
			return null;
		return new CodeResult(codes.get(0));
	}

	public final void setFrameTime(final float frameTime) {
		this.frameTime = frameTime;
	}

	public final void clearPendingCode() {
		this.pendingCode = null;
	}
}
