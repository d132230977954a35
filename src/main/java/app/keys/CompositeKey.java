/*
 * Key made of two objects and a string tag; equality compares all three fields, and the hash is
 * computed once.
 */
package app.keys;

import java.util.Arrays;

import app.parcel3.z_2;

public final class CompositeKey {
    public final r5.l_2 primary;
    public final u9.b_2 secondary;
    public final String tag;
    public final int hash;

    public CompositeKey(r5.l_2 primary, u9.b_2 secondary, String tag) {
        this.primary = primary;
        this.secondary = secondary;
        this.tag = tag;
        // Arrays.hashCode accepts null elements. Caching the hash is consistent because the three
        // fields are final.
        this.hash = Arrays.hashCode(new Object[]{primary, secondary, tag});
    }

    public boolean equals(Object o) {
        // A null argument is never equal; the same reference is equal without comparing the
        // fields.
        if (o == null) {
            return false;
        }
        if (o != this) {
            if (!(o instanceof CompositeKey)) {
                return false;
            }
            CompositeKey compositeKey = (CompositeKey) o;
            if (!z_2.j(this.primary, compositeKey.primary) || !z_2.j(this.secondary, compositeKey.secondary) || !z_2.j(this.tag, compositeKey.tag)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        return this.hash;
    }
}
