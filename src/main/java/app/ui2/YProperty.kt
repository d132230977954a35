package app.ui2

import android.util.FloatProperty

/**
 * Drives FallingPiece.y for the position animator.
 */
class YProperty(name: String): FloatProperty<Any?>(name) {
    override fun get(obj: Any?): Float {
        return (obj as FallingPiece).y
    }
    override fun setValue(obj: Any?, value: Float) {
        obj as FallingPiece
        obj.y = value
    }
    companion object {
        val Y = YProperty("y")
    }
}
