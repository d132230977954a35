/*
 * Exposes a View's elevation as an android FloatProperty for property animators. Any target that
 * is not a View fails the cast.
 */
package app.transition

import android.util.FloatProperty
import android.view.View

class ElevationProperty(name: String) : FloatProperty<Any>(name) {
    override fun get(view: Any): Float {
        return (view as View).elevation
    }

    override fun setValue(view: Any, value: Float) {
        (view as View).elevation = value
    }

    companion object {
        val ELEVATION: ElevationProperty = ElevationProperty("elevation")
    }
}
