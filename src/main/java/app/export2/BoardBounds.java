/*
 * Immutable value holding a rectangle's x, y, width and height, compared field by field in equals
 * and hashed from all four fields.
 */
package app.export2;

import app.notes2.DbUtils;

public final class BoardBounds {
    public final int height;
    public final int width;
    public final int x;
    public final int y;

    public BoardBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BoardBounds)) {
            return false;
        }
        BoardBounds boardBounds = (BoardBounds) obj;
        // Any one differing coordinate or size makes the bounds unequal; for example (0,0,10,10)
        // and (0,0,10,11) differ only in height and compare false.
        if (this.x != boardBounds.x || this.y != boardBounds.y || this.width != boardBounds.width || this.height != boardBounds.height) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // x's hash times 31 is folded with y, then with width, through DbUtils.combineHash, and
        // height's hash is added last.
        return Integer.hashCode(this.height) + DbUtils.combineHash(this.width, DbUtils.combineHash(this.y, Integer.hashCode(this.x) * 31, 31), 31);
    }

    public final String toString() {
        return "BoardBounds(x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
