package app.transition

import android.util.FloatProperty
import android.view.View

class ElevationProperty(name: String) : FloatProperty<Any>(name) {
    override fun get(obj: Any): Float {
        // The target must be a View; any other object throws ClassCastException.
        return (obj as View).elevation
    }

    override fun setValue(obj: Any, value: Float) {
        (obj as View).elevation = value
    }

    companion object {
        /**
         * One shared instance serves every animator that animates elevation.
         */
        val ELEVATION: ElevationProperty = ElevationProperty("elevation")
    }
}
