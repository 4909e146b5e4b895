// Stand-in for the recognition engine's scan session (com.belritra.recognition): the codes of one
// session; each code is reported as new once, on the frame where it is first decoded.
package com.belritra.recognition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecognitionSession {
	private final List<Barcode> newly = new ArrayList<Barcode>();
	private final List<Barcode> all = new ArrayList<Barcode>();
	private final Set<String> seen = new HashSet<String>();

	public RecognitionSession() {
	}

	/** A fresh list on every call, so callers may append to it. */
	public synchronized List<Barcode> getNewlyRecognizedCodes() {
		return new ArrayList<Barcode>(newly);
	}

	public synchronized List<Barcode> getAllCodes() {
		return new ArrayList<Barcode>(all);
	}

	/** Forgets every code, so each may be reported again. */
	public synchronized void clear() {
		newly.clear();
		all.clear();
		seen.clear();
	}

	synchronized void beginFrame() {
		newly.clear();
	}

	synchronized void add(Barcode code) {
		if (seen.add(code.getSymbology() + ":" + code.getData())) {
			newly.add(code);
			all.add(code);
		}
	}
}
