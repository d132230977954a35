/*
 * Represents a four-cornered shape as a fixed, read-only list of PointF2, so corners can be
 * indexed, iterated or searched like any list. The secondary constructor takes raw coordinates in
 * top-left, top-right, bottom-right, bottom-left order, and the named accessors map back to
 * corner1 through corner4. Parcelling writes the four points back to back through PointF2.
 */
package app.geo

import android.os.Parcel
import android.os.Parcelable
import app.navigation.ParcelCreator

data class Quadrilateral(
    val corner1: PointF2,
    val corner2: PointF2,
    val corner3: PointF2,
    val corner4: PointF2
) : AbstractList<PointF2>(), Parcelable {

    /**
     * Corner order is clockwise from top-left, matching the named accessors below.
     */
    constructor(
        topLeftX: Float, topLeftY: Float,
        topRightX: Float, topRightY: Float,
        bottomRightX: Float, bottomRightY: Float,
        bottomLeftX: Float, bottomLeftY: Float
    ) : this(
        PointF2(topLeftX, topLeftY),
        PointF2(topRightX, topRightY),
        PointF2(bottomRightX, bottomRightY),
        PointF2(bottomLeftX, bottomLeftY)
    )

    /**
     * Fixed at four, and iteration and contains from AbstractList rely on this matching the
     * indices that get accepts.
     */
    override val size: Int get() = 4

    val topLeft: PointF2 get() = corner1
    val topRight: PointF2 get() = corner2
    val bottomRight: PointF2 get() = corner3
    val bottomLeft: PointF2 get() = corner4

    /**
     * Index 0 is top-left and index 3 bottom-left; any index outside 0..3, negative included,
     * throws.
     */
    override fun get(index: Int): PointF2 = when (index) {
        0 -> corner1
        1 -> corner2
        2 -> corner3
        3 -> corner4
        else -> throw IndexOutOfBoundsException("$index not in 0..3")
    }

    override fun describeContents(): Int = 0

    /**
     * For a unit square this prints "0.0,0.0 - 1.0,0.0 - 1.0,1.0 - 0.0,1.0", reusing PointF2's
     * format.
     */
    override fun toString(): String = "$corner1 - $corner2 - $corner3 - $corner4"

    /**
     * Each corner adds two floats, so the whole shape takes eight floats in corner order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        corner1.writeToParcel(dest, flags)
        corner2.writeToParcel(dest, flags)
        corner3.writeToParcel(dest, flags)
        corner4.writeToParcel(dest, flags)
    }

    companion object {

        // The index selects the type built by the shared creator
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR: Parcelable.Creator<Quadrilateral> = ParcelCreator(18) as Parcelable.Creator<Quadrilateral>
    }
}
