/*
 * Wraps a view's alpha as a FloatProperty so animators can read and set it.
 */
package app.ui2

import android.util.FloatProperty
import android.view.View

/**
 * Animates the alpha of a [View].
 */
class Interpolators(name: String) : FloatProperty<View>(name) {
    override fun get(view: View): Float = view.alpha

    override fun setValue(view: View, newValue: Float) {
        view.alpha = newValue
    }

    companion object {
        /**
         * Holds no per-view state, so one shared instance serves every view.
         */
        val ALPHA: Interpolators = Interpolators("alpha")
    }
}
