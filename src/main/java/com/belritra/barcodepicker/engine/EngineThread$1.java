package com.belritra.barcodepicker.engine;

/**
 * Holds only a reference to the engine thread it received.
 */
final class EngineThread$1 {
	final EngineThread engineThread;

	EngineThread$1 ( EngineThread thread ) {
		this.engineThread = thread;
	}
}
