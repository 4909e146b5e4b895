/*
 * Maps int keys to values with parallel arrays, keys in c and values in d, with e slots in use.
 * Lookups pass those arrays to b.a and treat a negative result as absent. Removal marks a slot
 * with the placeholder and sets the flag, and d() later squeezes such slots out. Every size and
 * index accessor compacts first, so callers never see removed slots.
 */
package android.support.v4.b;

public final class i<E> implements Cloneable {
    // Placeholder for removed entries until the arrays are compacted
    private static final Object a = new Object();
    // Set when removed entries are waiting to be compacted
    private boolean b_3 = false;
    private int[] c;
    private int e;
    private Object[] d;

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return c();
    }

    public i(int initialCapacity) {
        if (initialCapacity == 0) {
            this.c = b.a;
            this.d = b.c;
        } else {
            initialCapacity = b.a(initialCapacity);
            this.c = new int[initialCapacity];
            this.d = new Object[initialCapacity];
        }
        this.e = 0;
    }

    public i() {
        this(10);
    }

    private i<E> c() {
        i<E> clone = null;
        try {
            // Both arrays are cloned so that later puts and removes on the copy don't touch the
            // original; the stored values themselves stay shared.
            clone = (i) super.clone();
            clone.c = (int[]) this.c.clone();
            clone.d = (Object[]) this.d.clone();
        } catch (CloneNotSupportedException e) {
        }
        return clone;
    }

    /**
     * A null result means the key is absent, was removed, or is mapped to null.
     */
    public final E a(int key) {
        int i = b.a(this.c, this.e, key);
        if (i < 0 || this.d[i] == a) {
            return null;
        }
        return (E) this.d[i];
    }

    /**
     * Removal is lazy: the key stays in place and d() drops the slot later. Removing an absent or
     * already removed key changes nothing.
     */
    public final void b(int key) {
        int i = b.a(this.c, this.e, key);
        if (i >= 0 && this.d[i] != a) {
            this.d[i] = a;
            this.b_3 = true;
        }
    }

    /**
     * Slides live entries left in one pass. For example, keys [3,5,8] with 5 removed and e=3
     * become [3,8] with e=2, and the freed value slot is nulled.
     */
    private void d() {
        int n = this.e;
        int o = 0;
        int[] keys = this.c;
        Object[] values = this.d;
        for (int i = 0; i < n; i++) {
            Object val = values[i];
            if (val != a) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }
        this.b_3 = false;
        this.e = o;
    }

    public final void a(int key, E value) {
        int i = b.a(this.c, this.e, key);
        if (i >= 0) {
            this.d[i] = value;
            return;
        }
        // Flipping every bit turns the negative result into the insertion position, so -3 becomes
        // 2.
        i ^= -1;
        // If a removed entry sits at that position, its slot is reused in place below with no
        // shifting.
        if (i >= this.e || this.d[i] != a) {
            // Compaction happens here only when the arrays are full and removals are pending.
            // Entries move during compaction, so the position is looked up again.
            if (this.b_3 && this.e >= this.c.length) {
                d();
                i = b.a(this.c, this.e, key) ^ -1;
            }
            if (this.e >= this.c.length) {
                int n = b.a(this.e + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(this.c, 0, nkeys, 0, this.c.length);
                System.arraycopy(this.d, 0, nvalues, 0, this.d.length);
                this.c = nkeys;
                this.d = nvalues;
            }
            // Shifting the tail right by one opens slot i; appending at the end skips the copy.
            if (this.e - i != 0) {
                System.arraycopy(this.c, i, this.c, i + 1, this.e - i);
                System.arraycopy(this.d, i, this.d, i + 1, this.e - i);
            }
            this.c[i] = key;
            this.d[i] = value;
            this.e++;
            return;
        }
        this.c[i] = key;
        this.d[i] = value;
    }

    public final int a() {
        if (this.b_3) {
            d();
        }
        return this.e;
    }

    /**
     * Indices run from 0 to a()-1 and shift once removals are compacted.
     */
    public final int c(int index) {
        if (this.b_3) {
            d();
        }
        return this.c[index];
    }

    public final E d(int index) {
        if (this.b_3) {
            d();
        }
        return (E) this.d[index];
    }

    public final int e(int key) {
        if (this.b_3) {
            d();
        }
        return b.a(this.c, this.e, key);
    }

    public final void b() {
        int n = this.e;
        Object[] values = this.d;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.e = 0;
        this.b_3 = false;
    }

    @Override
    public final String toString() {
        if (a() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.e * 28);
        buffer.append('{');
        for (int i = 0; i < this.e; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(c(i));
            buffer.append('=');
            E value = d(i);
            // A map that holds itself prints a marker instead of recursing into its own toString.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
