/*
 * Immutable value that records a view's four padding sides, with equals, hashCode and toString
 * over those sides.
 */
package app.animation2;

import android.view.View;

import app.notes2.DbUtils;

public final class InitialPadding {
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    /**
     * Parameters are in left, top, right, bottom order, the same order View padding getters use
     * below.
     */
    public InitialPadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InitialPadding)) {
            return false;
        }
        InitialPadding initialPadding = (InitialPadding) obj;
        return this.left == initialPadding.left && this.top == initialPadding.top && this.right == initialPadding.right && this.bottom == initialPadding.bottom;
    }

    public int hashCode() {
        // Folds left, top, right and bottom through DbUtils.combineHash with 31 at each step, so
        // equal paddings from equals produce equal hashes.
        return Integer.hashCode(this.bottom) + DbUtils.combineHash(this.right, DbUtils.combineHash(this.top, Integer.hashCode(this.left) * 31, 31), 31);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("InitialPadding(left=");
        builder.append(this.left);
        builder.append(", top=");
        builder.append(this.top);
        builder.append(", right=");
        builder.append(this.right);
        builder.append(", bottom=");
        return builder.append(this.bottom).append(")").toString();
    }

    /**
     * Captures the view's padding at construction; later padding changes on the view do not update
     * this object.
     */
    public InitialPadding(View view) {
        this(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }
}
