/*
 * Animation property that reads and writes a FallingPiece's swayOffset, which draw adds to the
 * horizontal position. The sway animator drives it.
 */
package app.ui2

import android.util.FloatProperty

class SwayOffsetProperty(name: String): FloatProperty<Any?>(name) {
    override fun get(piece: Any?): Float {
        return (piece as FallingPiece).swayOffset
    }
    override fun setValue(piece: Any?, value: Float) {
        piece as FallingPiece
        piece.swayOffset = value
    }
    companion object {
        val SWAY_OFFSET = SwayOffsetProperty("swayOffset")
    }
}
