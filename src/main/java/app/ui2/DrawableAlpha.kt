/*
 * Lets an ObjectAnimator animate a drawable's alpha through a typed Property instead of a setter
 * looked up by name.
 */
package app.ui2

import android.graphics.drawable.Drawable
import android.util.Property

/** A drawable's alpha (0 to 255) as an animatable property. */
object DrawableAlpha {
    @JvmField
    val PROPERTY: Property<Drawable, Int> = object : Property<Drawable, Int>(Int::class.java, "alpha") {
        override fun get(drawable: Drawable): Int = drawable.alpha

        override fun set(drawable: Drawable, value: Int) {
            drawable.alpha = value
        }
    }
}
