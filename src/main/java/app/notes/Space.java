/*
 * Holds a mutable rectangle of four floats, x, y, w and h, with field-by-field value equality, a
 * hash folded in the same field order and a readable toString.
 */
package app.notes;

import app.support2.SupportUtils;

public final class Space {
    public float x;
    public float y;
    public float w;
    public float h;

    public Space(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Space)) {
            return false;
        }
        Space other = (Space) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike the ==
        // operator.
        if (Float.compare(x, other.x) != 0) {
            return false;
        }
        if (Float.compare(y, other.y) != 0) {
            return false;
        }
        if (Float.compare(w, other.w) != 0) {
            return false;
        }
        return Float.compare(h, other.h) == 0;
    }

    @Override
    public final int hashCode() {
        // For x = 1.0f, Float.hashCode gives 1065353216, and multiplying by 31 wraps the int to
        // -1333788672.
        int xHash = Float.hashCode(x) * 31;
        int yHash = SupportUtils.INSTANCE.hashFloat(y, xHash, 31);
        int wHash = SupportUtils.INSTANCE.hashFloat(w, yHash, 31);
        return Float.hashCode(h) + wHash;
    }

    @Override
    public final String toString() {
        return "Space(x=" + x + ", y=" + y + ", w=" + w + ", h=" + h + ")";
    }
}
