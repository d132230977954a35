package app.ui2

import android.util.FloatProperty

/**
 * Drives FallingPiece.x for the position animator.
 */
class XProperty(name: String): FloatProperty<Any?>(name) {
    override fun get(obj: Any?): Float {
        return (obj as FallingPiece).x
    }
    override fun setValue(obj: Any?, value: Float) {
        obj as FallingPiece
        obj.x = value
    }
    companion object {
        val X = XProperty("x")
    }
}
