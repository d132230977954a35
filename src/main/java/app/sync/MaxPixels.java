/*
 * Value type for a positive pixel budget, width times height, used as a BoardSource; equality and
 * hashing depend on the count alone.
 */
package app.sync;

import app.ui2.BoardSource;

import importresult.Helpers;

/**
 * @property [pixelCount] Number of pixels ({@code width * height}).
 */
public final class MaxPixels extends BoardSource {
    public final int pixelCount;

    public MaxPixels(int i) {
        this.pixelCount = i;
        // Zero or negative counts are refused with an IllegalArgumentException; e.g. -4 throws,
        // while 1 is the smallest accepted count.
        if (i <= 0) {
            String message = Helpers.formatWithPrefix(i, "Invalid pixel count ");
            throw new IllegalArgumentException(message.toString());
        }
    }

    @Override
    public final boolean equals(Object other) {
        // The same reference is equal at once; otherwise only another MaxPixels with the same
        // count matches.
        if (this != other) {
            if (other instanceof MaxPixels) {
                MaxPixels maxPixels = (MaxPixels) other;
                if (this.pixelCount == maxPixels.pixelCount) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.pixelCount);
    }

    @Override
    public final String toString() {
        return Helpers.concat("MaxPixels(pixelCount=", this.pixelCount, ")");
    }
}
