/*
 * Captures a view's four layout margins as an immutable value with field-by-field equality, so two
 * margin snapshots can be compared or used as map keys.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;

public final class MarginInsets {
    public final int leftMargin;
    public final int topMargin;
    public final int rightMargin;
    public final int bottomMargin;

    /**
     * Each margin reads as 0 when the layout params are not MarginLayoutParams; null layout params
     * also give all zeros, because instanceof is false for null.
     */
    public MarginInsets(View view) {
        this.leftMargin = view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin : 0;
        this.topMargin = view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin : 0;
        this.rightMargin = view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin : 0;
        this.bottomMargin = view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin : 0;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MarginInsets)) {
            return false;
        } else {
            MarginInsets insets = (MarginInsets) other;
            return this.leftMargin == insets.leftMargin && this.topMargin == insets.topMargin && this.rightMargin == insets.rightMargin && this.bottomMargin == insets.bottomMargin;
        }
    }

    /**
     * Combines the margins in declaration order with the usual 31 multiplier, so equal insets hash
     * alike; margins 1, 2, 3, 4 give ((1·31+2)·31+3)·31+4 = 31810.
     */
    public int hashCode() {
        int result = Integer.hashCode(this.leftMargin);
        result = result * 31 + Integer.hashCode(this.topMargin);
        result = result * 31 + Integer.hashCode(this.rightMargin);
        result = result * 31 + Integer.hashCode(this.bottomMargin);
        return result;
    }

    /**
     * The output is labelled InitialMargin rather than with the class name.
     */
    public String toString() {
        return "InitialMargin(left=" + this.leftMargin + ", top=" + this.topMargin + ", right=" + this.rightMargin + ", bottom=" + this.bottomMargin + ")";
    }
}
