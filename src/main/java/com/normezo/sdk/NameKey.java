/*
 * Wraps a name, given either as a class's getName() or as a string, after passing it through
 * stripPackagePrefix. Equality and hashing depend only on that stored key.
 */
package com.normezo.sdk;

final class NameKey implements Comparable<NameKey> {

	private String key;

	NameKey(Class<?> classArg) {
		this(classArg.getName());
	}

	NameKey(String keyArg) {
		this.key = NormeZoUtils2.stripPackagePrefix(keyArg);
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		return prime + ((key == null) ? 0 : key.hashCode());
	}

	@Override
	public final boolean equals(Object objArg) {
		if (this == objArg) {
			return true;
		}
		if (objArg == null) {
			return false;
		}
		if (getClass() != objArg.getClass()) {
			return false;
		}
		NameKey other = (NameKey) objArg;
		if (key == null) {
			if (other.key != null) {
				return false;
			}
		} else if (!key.equals(other.key)) {
			return false;
		}
		return true;
	}

	@Override
	public final int compareTo(NameKey another) {
		// compareTo delegates to matchScore, so it depends on direction. If this key is "Foo" and
		// the other is "FooBar", the result is 1; with the two swapped it is −1.
		return matchScore(another);
	}

	final String getKey() {
		return this.key;
	}

	//0 for an exact match, 1 if the other key contains this one, -1 otherwise
	public final int matchScore(NameKey another) {
		if (another.getKey().equals(this.key)) {
			return 0;
		} else if (another.getKey().indexOf(this.key) != -1) {
			return 1;
		}
		return -1;
	}
}
