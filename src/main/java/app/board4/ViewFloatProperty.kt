/*
 * Lets dynamic animations drive one float of either a GridDrawable or a View, selected by an
 * integer id fixed at construction and also used as the property name. Ids 0 to 5 address the
 * drawable's cell range edges, height and width, and invalidate the drawable after each write. Ids
 * 6 to 8, and every other id, address a View's bottom, left, right or top in whole pixels.
 * setValue and getValue branch on the same ids, and the companion holds one shared instance for
 * each id from 0 to 9.
 */
package app.board4

import android.view.View
import app.compose.util.MathUtils
import androidx.dynamicanimation.animation.FloatPropertyCompat

public class ViewFloatProperty
(val id:
Int) : FloatPropertyCompat<Any>(id.toString()) {
    // The animated object must match the id's type: a drawable passed with id 6, or a view passed
    // with id 2, fails the cast with ClassCastException.
    override fun setValue(`object`: Any, value: Float) {
        when (id) {
            0 -> {
                // invalidateSelf after each write asks the drawable's callback to redraw it with
                // the new value.
                `object` as GridDrawable
                `object`.cellRange.bottom = value
                `object`.invalidateSelf()
            }
            1 -> {
                `object` as GridDrawable
                `object`.height = value
                `object`.invalidateSelf()
            }
            2 -> {
                `object` as GridDrawable
                `object`.cellRange.left = value
                `object`.invalidateSelf()
            }
            3 -> {
                `object` as GridDrawable
                `object`.cellRange.right = value
                `object`.invalidateSelf()
            }
            4 -> {
                `object` as GridDrawable
                `object`.cellRange.top = value
                `object`.invalidateSelf()
            }
            5 -> {
                `object` as GridDrawable
                `object`.width = value
                `object`.invalidateSelf()
            }
            6 -> {
                // View edges take ints, so each value goes through MathUtils.roundFloatToInt.
                // getValue then reports the stored whole number rather than the fractional value
                // last set.
                `object` as View
                `object`.bottom = MathUtils.roundFloatToInt(value)
            }
            7 -> {
                `object` as View
                `object`.left = MathUtils.roundFloatToInt(value)
            }
            8 -> {
                `object` as View
                `object`.right = MathUtils.roundFloatToInt(value)
            }
            else -> {
                // Covers id 9 and every id outside 0 to 8, including negatives, so all of them
                // address top.
                `object` as View
                `object`.top = MathUtils.roundFloatToInt(value)
            }
        }
    }

    // Mirrors setValue id for id, with View coordinates widened to Float.
    override fun getValue(`object` : Any): Float {
        return when (id)
        {
            0 -> (`object` as
            GridDrawable).cellRange.bottom
            1 -> (`object` as GridDrawable).height
            2 -> (`object` as GridDrawable).cellRange.left
            3 -> (`object` as GridDrawable).cellRange.right
            4 -> (`object` as GridDrawable).cellRange.top
            5 -> (`object` as GridDrawable).width
            6 -> (`object` as View).bottom.toFloat()
            7 -> (`object` as View).left.toFloat()
            8 -> (`object` as View).right.toFloat()
            else -> (`object` as View).top.toFloat()
        }
    }
    companion object {
        /**
         * INSTANCE has id 0 and therefore animates cellRange.bottom; each PROPERTY_n has id n.
         */
        @JvmField
        public val INSTANCE = ViewFloatProperty(0)
        @JvmField
        public val PROPERTY_1 = ViewFloatProperty(1)
        @JvmField
        public val PROPERTY_2 = ViewFloatProperty(2)
        @JvmField
        public val PROPERTY_3 = ViewFloatProperty(3)
        @JvmField
        public val PROPERTY_4 = ViewFloatProperty(4)
        @JvmField
        public val PROPERTY_5 = ViewFloatProperty(5)
        @JvmField
        public val PROPERTY_6 = ViewFloatProperty(6)
        @JvmField
        public val PROPERTY_7 = ViewFloatProperty(7)
        @JvmField
        public val PROPERTY_8 = ViewFloatProperty(8)
        @JvmField
        public val PROPERTY_9 = ViewFloatProperty(9)
    }
}
