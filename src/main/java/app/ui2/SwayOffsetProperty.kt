package app.ui2

import android.util.FloatProperty

/**
 * Drives FallingPiece.swayOffset, which draw adds to the X position.
 */
class SwayOffsetProperty(name: String): FloatProperty<Any?>(name) {
    override fun get(obj: Any?): Float {
        return (obj as FallingPiece).swayOffset
    }
    override fun setValue(obj: Any?, value: Float) {
        obj as FallingPiece
        obj.swayOffset = value
    }
    companion object {
        val SWAY_OFFSET = SwayOffsetProperty("swayOffset")
    }
}
