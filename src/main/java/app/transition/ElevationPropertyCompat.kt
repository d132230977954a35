/*
 * Adapts a View's elevation to FloatPropertyCompat for androidx dynamic animations. A shared
 * instance lives in the companion, and non-View targets fail the cast.
 */
package app.transition

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat

class ElevationPropertyCompat : FloatPropertyCompat<Any>("elevation") {
    override fun getValue(target: Any): Float {
        return (target as View).elevation
    }

    override fun setValue(target: Any, value: Float) {
        (target as View).elevation = value
    }

    companion object {
        val instance = ElevationPropertyCompat()
    }
}
