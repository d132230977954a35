/*
 * Immutable fill style: one anti-aliased FILL Paint in the given color, paired with a useGroupTint
 * flag. Equality, hashing and the text form use only the color and the flag.
 */
package app.sync;

import android.graphics.Paint;

public final class BackgroundStyle {
	
	/**
	 * Built once in the constructor and left out of equals and hashCode, so two equal styles still
	 * hold separate Paint objects.
	 */
	public final Paint paint;
	public final int color;
	public final boolean useGroupTint;
	
	public BackgroundStyle(int color, boolean useGroupTint) {
		super();
		this.color = color;
		this.useGroupTint = useGroupTint;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		this.paint = paint;
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof BackgroundStyle)) {
			return false;
		}
		BackgroundStyle style = (BackgroundStyle)other;
		if (this.color != style.color) {
			return false;
		}
		if (this.useGroupTint != style.useGroupTint) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		int result = Integer.hashCode(this.color);
		// For color 1 with useGroupTint true, the hash is 1 * 31 + 1231 = 1262, because
		// Boolean.hashCode gives 1231 for true and 1237 for false.
		result = result * 31 + Boolean.hashCode(this.useGroupTint);
		return result;
	}
	
	@Override
	public String toString() {
		return (new StringBuilder().append("Background(color=").append(this.color).append(", useGroupTint=").append(this.useGroupTint).append(")").toString());
	}
}
