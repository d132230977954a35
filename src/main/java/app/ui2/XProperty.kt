/*
 * Animation property for a FallingPiece's x position, to which draw adds the sway; other target
 * types fail the cast.
 */
package app.ui2

import android.util.FloatProperty

class XProperty(name: String): FloatProperty<Any?>(name) {
    override fun get(piece: Any?): Float {
        return (piece as FallingPiece).x
    }
    override fun setValue(piece: Any?, value: Float) {
        piece as FallingPiece
        piece.x = value
    }
    companion object {
        val X = XProperty("x")
    }
}
