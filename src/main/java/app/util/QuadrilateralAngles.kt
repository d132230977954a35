package app.util

import app.geo.Quadrilateral
import app.shape.slopeAngle

object QuadrilateralAngles {
    /** The rotation of a note's corners: the angle of its top edge, in radians. */
    fun angleOf(corners: Quadrilateral): Float = corners.slopeAngle
}
