package app.ui2

import android.util.FloatProperty

/**
 * Animation property for a FallingPiece's y position, to which draw adds rotationOffset; other
 * target types fail the cast.
 */
class YProperty(name: String): FloatProperty<Any?>(name) {
    override fun get(piece: Any?): Float {
        return (piece as FallingPiece).y
    }
    override fun setValue(piece: Any?, value: Float) {
        piece as FallingPiece
        piece.y = value
    }
    companion object {
        val Y = YProperty("y")
    }
}
