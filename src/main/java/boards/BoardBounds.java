/*
 * An immutable rectangle of integer x, y, width and height with value equality over all four
 * fields, a matching hash and a readable toString.
 */
package boards;

import app.notes2.DbUtils;

public final class BoardBounds {
    public final int x;
    public final int y;
    public final int width;
    public final int height;


    public BoardBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }


    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BoardBounds)) {
            return false;
        }
        BoardBounds bounds = (BoardBounds)other;
        if (this.x != bounds.x) {
            return false;
        }
        if (this.y != bounds.y) {
            return false;
        }
        if (this.width != bounds.width) {
            return false;
        }
        return this.height == bounds.height;
    }


    @Override
    public final int hashCode() {
        // The hash is chained: x's hash times 31 is folded with y and then width through
        // DbUtils.combineHash, each call given 31 as its third argument, and height's hash is
        // added last; since only these four fields feed in, equal bounds give equal hashes.
        int result = Integer.hashCode(this.x) * 31;
        int y = DbUtils.combineHash(this.y, result, 31);
        int width = DbUtils.combineHash(this.width, y, 31);
        return Integer.hashCode(this.height) + width;
    }


    @Override
    public final String toString() {
        return "BoardBounds(x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
