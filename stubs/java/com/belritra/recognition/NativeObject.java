// Stand-in for the recognition engine's native-object base (com.belritra.recognition, JNI binding):
// holds the handle of an object kept by Native.
package com.belritra.recognition;

public abstract class NativeObject {
	protected long handle;

	protected NativeObject(long handle, int ownership) {
		this.handle = handle;
	}

	public long getHandle() {
		return handle;
	}

	protected abstract void release(long handle);
}
