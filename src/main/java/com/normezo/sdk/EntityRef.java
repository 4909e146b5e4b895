/*
 * Adapts a ContextTarget into a pending event for EventRuleEngine, keyed by NameKey. The key and
 * delay are read from the target on every call, while the kind and timestamp are fixed when the
 * object is built; the two-argument constructor uses a timestamp of 0.
 */
package com.normezo.sdk;

class EntityRef implements EventRuleEngine.PendingEvent<NameKey> {


	private long timestamp;

	
	/**
	 * target that supplies the key and the delay
	 */
	private ContextTarget<?> source;
	
	/**
	 * kind reported by getKind()
	 */
	private byte type;
	
	EntityRef(ContextTarget<?> source, byte type) {
		this(source, type, 0);
	}
	
	EntityRef(ContextTarget<?> source, byte type, long timestamp) {
		this.source = source;
		this.type = type;
		this.timestamp = timestamp;
	}
	
	@Override
	public byte getKind() {
		return type;
	}
	
	public NameKey getKey() {
		return source.getClassInfo();
	}
	
	@Override
	public long getDelay() {
		return source.getDelayMillis();
	}
}
