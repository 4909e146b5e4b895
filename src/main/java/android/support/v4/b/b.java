package android.support.v4.b;

/**
 * Shared helpers of the sparse array i: empty arrays, array growth and binary search.
 */
class b {
    static final int[] a = new int[0];
    static final Object[] c = new Object[0];

    /** An int-array length of at least need, rounded so the array takes 2^n - 12 bytes. */
    static int a(int need) {
        int bytes = need * 4;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                bytes = (1 << i) - 12;
                break;
            }
        }
        return bytes / 4;
    }

    /** Index of value among the first size sorted keys, or ~insertionPoint when absent. */
    static int a(int[] keys, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int midVal = keys[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
