/*
 * One FloatPropertyCompat that serves three targets. subOp 0 reads and writes a PointF's x, 1
 * reads and writes its y, and any other value reads and writes a ClickableLogoView's scale through
 * the viewutil helpers. The target is cast on each access, so a target of the wrong type for the
 * subOp throws ClassCastException.
 */
package app.ui2

import android.graphics.PointF
import androidx.dynamicanimation.animation.FloatPropertyCompat
import viewutil.getScale
import viewutil.setScale
import com.quaranix.postit.common.ui.ClickableLogoView

class PointOrLogoProperty(private val subOp: Int): FloatPropertyCompat<Any?>("scale") {
    override fun getValue(target: Any?): Float {
        return when (subOp) {
            0 -> {
                target as PointF
                target.x
            }
            1 -> {
                target as PointF
                target.y
            }
            else -> {
                target as ClickableLogoView
                getScale(target)
            }
        }
    }
    override fun setValue(target: Any?, value: Float) {
        when (subOp) {
            0 -> {
                target as PointF
                target.x = value
            }
            1 -> {
                target as PointF
                target.y = value
            }
            else -> {
                target as ClickableLogoView
                setScale(target, value)
            }
        }
    }

    companion object {

        /**
         * Shared instances for the x and y axes of a PointF.
         */
        val pointX = PointOrLogoProperty(0)
        val pointY = PointOrLogoProperty(1)
    }
}
