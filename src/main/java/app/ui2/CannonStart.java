/*
 * Value object for a drawing mode that carries a start point, with equality and hashing based on
 * both coordinates.
 */
package app.ui2;

import app.drawing.DrawMode;

public final class CannonStart extends DrawMode {
    public final float startX;
    public final float startY;

    public CannonStart(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CannonStart) {
                CannonStart cannonStart = (CannonStart) obj;
                // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, so
                // equality is not the same as comparing with ==.
                if (Float.compare(this.startX, cannonStart.startX) != 0 || Float.compare(this.startY, cannonStart.startY) != 0) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same two floats as equals, so equal objects hash alike; for example, startX 1f
        // and startY 2f give Float.hashCode(2f) + 31 * Float.hashCode(1f).
        return Float.hashCode(this.startY) + (Float.hashCode(this.startX) * 31);
    }

    @Override
    public final String toString() {
        // The printed label reads Cannon rather than the class name.
        StringBuilder r = new StringBuilder("Cannon(startX=");
        r.append(this.startX);
        r.append(", startY=");
        r.append(this.startY);
        r.append(')');
        return r.toString();
    }
}
