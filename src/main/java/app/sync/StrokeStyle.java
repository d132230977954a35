/*
 * Immutable outline style: one anti-aliased STROKE Paint in the given color with width 0, which
 * Android draws as a one-pixel hairline at any scale. useGroupTint is fixed to true, so in
 * practice two instances differ only by color.
 */
package app.sync;

import android.graphics.Paint;
import app.support2.SupportUtils;

public final class StrokeStyle {
	
	public final Paint paint;
	public final int color;
	public final boolean useGroupTint;
	
	public StrokeStyle(int color) {
		super();
		this.color = color;
		this.useGroupTint = true;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0.0f);
		paint.setColor(color);
		this.paint = paint;
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof StrokeStyle)) {
			return false;
		}
		StrokeStyle style = (StrokeStyle)other;
		if (this.color != style.color) {
			return false;
		}
		// the stroke width is always 0
		if (Float.compare(0.0f, 0.0f) != 0) {
			return false;
		}
		if (this.useGroupTint != style.useGroupTint) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// The color's hash times 31 is passed to SupportUtils.hashFloat together with the constant
		// width 0.0 and 31. Boolean.hashCode of useGroupTint, which is always 1231 here, is then
		// added to that result.
		int result = SupportUtils.INSTANCE.hashFloat(0.0f, Integer.hashCode(this.color) * 31, 31);
		result = result + Boolean.hashCode(this.useGroupTint);
		return result;
	}
	
	@Override
	public String toString() {
		// The width is written as a fixed 0.0 because every instance strokes with width 0.
		return (new StringBuilder().append("Stroke(color=").append(this.color).append(", width=0.0, useGroupTint=").append(this.useGroupTint).append(")").toString());
	}
}
