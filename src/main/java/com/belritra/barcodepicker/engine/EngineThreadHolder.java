/*
 * Keeps a single final reference to an EngineThread, fixed at construction.
 */
package com.belritra.barcodepicker.engine;

final class EngineThreadHolder {
	final EngineThread engineThread;

	EngineThreadHolder ( EngineThread thread ) {
		this.engineThread = thread;
	}
}
