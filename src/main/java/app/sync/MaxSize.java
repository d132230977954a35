/*
 * Holds a positive width and height copied from an android.util.Size, with equality based on both
 * numbers.
 */
package app.sync;

import android.util.Size;
import app.ui2.BoardSource;

public final class MaxSize extends BoardSource {
	
	public final int width;
	public final int height;
	
	public MaxSize(Size size) {
		super();
		this.width = size.getWidth();
		this.height = size.getHeight();
		// Zero or negative sides are rejected: a 0x480 Size throws IllegalArgumentException with
		// the message "Invalid dimensions 0x480".
		if (this.width <= 0 || this.height <= 0) {
			throw new IllegalArgumentException((new StringBuilder().append("Invalid dimensions ").append(this.width).append("x").append(this.height).toString()).toString());
		}
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof MaxSize)) {
			return false;
		}
		MaxSize sized = (MaxSize)other;
		if (this.width != sized.width) {
			return false;
		}
		if (this.height != sized.height) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// Integer.hashCode returns the int itself, so width 4 and height 3 give 4 * 31 + 3 = 127.
		int result = Integer.hashCode(this.width);
		result = result * 31 + Integer.hashCode(this.height);
		return result;
	}
	
	@Override
	public String toString() {
		return (new StringBuilder().append("MaxSize(width=").append(this.width).append(", height=").append(this.height).append(")").toString());
	}
}
