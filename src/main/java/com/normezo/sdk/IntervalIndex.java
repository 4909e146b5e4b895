package com.normezo.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Finds the intervals that cover a time span. query gives one merged interval holding the keys
 * of every interval that overlaps [from, to], or null when none does.
 */
final class IntervalIndex {

	static final class Interval {
		private final long start;
		private final long end;
		private final Collection<String> keys = new LinkedHashSet<String>();

		Interval(long start, long end, String key) {
			this.start = Math.min(start, end);
			this.end = Math.max(start, end);
			if (key != null) {
				keys.add(key);
			}
		}

		Collection<String> getKeys() {
			return keys;
		}
	}

	private final List<Interval> intervals;

	IntervalIndex(List<Interval> intervals) {
		this.intervals = new ArrayList<Interval>(intervals);
	}

	Interval query(long from, long to) {
		Interval merged = null;
		for (Interval i : intervals) {
			if (i.start <= to && i.end >= from) {
				if (merged == null) {
					merged = new Interval(i.start, i.end, null);
				}
				merged.keys.addAll(i.keys);
			}
		}
		return merged;
	}
}
