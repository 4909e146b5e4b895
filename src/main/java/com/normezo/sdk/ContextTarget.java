/*
 * Wraps one UI object, an activity or fragment as EventRule.canShow uses it, in a weak reference
 * together with an enabled flag, a delay, a string key and a NameKey taken from the object's class
 * when the wrapper is built. Equality and hashing depend only on key, so two wrappers around
 * different objects with the same key are equal. get() returns null once the referent has been
 * collected, while getClassInfo keeps working because the class key was captured up front.
 */
package com.normezo.sdk;

import java.lang.ref.WeakReference;

final class ContextTarget<T> {
    /**
     * EventRule.canShow rejects an activity target when this is false.
     */
    private boolean enabled;
    private long delayMillis;
    private String key;

    /**
     * A weak reference, so holding a target does not keep the wrapped activity or fragment from
     * being garbage-collected.
     */
    private WeakReference<T> ref;

    private NameKey classInfo;

    private String secondaryKey;

    ContextTarget(T ref, boolean enabled, long delayMillis, String key) {
        this(ref, enabled, delayMillis, key, null);
    }

    ContextTarget(T ref, boolean enabled, long delayMillis, String key, String secondaryKey) {
        this.ref = new WeakReference<T>(ref);
        this.enabled = enabled;
        this.delayMillis = delayMillis;
        this.key = key;
        this.secondaryKey = secondaryKey;
        // ref must be non-null here, since getClass on null throws NullPointerException.
        this.classInfo = new NameKey(ref.getClass());
    }

    final T get() {
        return null == ref ? null : ref.get();
    }

    final boolean isEnabled() {
        return enabled;
    }

    final long getDelayMillis() {
        return delayMillis;
    }

    public final String getKey() {
        return key;
    }

    /**
     * Only key contributes, matching equals; a null key hashes to 31.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ContextTarget<?> other = (ContextTarget<?>) obj;
        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        return getKey();
    }

    public final NameKey getClassInfo() {
        return classInfo;
    }
}
