package app.ui2

import android.graphics.PointF
import androidx.dynamicanimation.animation.FloatPropertyCompat
import viewutil.getScale
import viewutil.setScale
import com.quaranix.postit.common.ui.ClickableLogoView

/**
 * Float property whose target depends on subOp: 0 reads and writes PointF.x, 1 reads and writes
 * PointF.y, any other value treats the object as a ClickableLogoView scale.
 */
class PointOrLogoProperty(private val subOp: Int): FloatPropertyCompat<Any?>("scale") {
    override fun getValue(obj: Any?): Float {
        return when (subOp) {
            0 -> {
                // The cast throws ClassCastException if the object does not match the subOp.
                obj as PointF
                obj.x
            }
            1 -> {
                obj as PointF
                obj.y
            }
            else -> {
                obj as ClickableLogoView
                getScale(obj)
            }
        }
    }
    override fun setValue(obj: Any?, value: Float) {
        when (subOp) {
            0 -> {
                obj as PointF
                obj.x = value
            }
            1 -> {
                obj as PointF
                obj.y = value
            }
            else -> {
                obj as ClickableLogoView
                setScale(obj, value)
            }
        }
    }

    /**
     * Only the PointF variants are kept as shared instances.
     */
    companion object {

        val pointX = PointOrLogoProperty(0)
        val pointY = PointOrLogoProperty(1)
    }
}
