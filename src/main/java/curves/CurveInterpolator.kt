package curves

import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat

/**
 * Standard cubic-bezier easing curves: kind 0 eases in, 2 eases out and every other kind eases in
 * and out.
 */
class CurveInterpolator(kind: Int) : Interpolator {
    private val curve: Interpolator = when (kind) {
        0 -> PathInterpolatorCompat.create(0.42f, 0f, 1f, 1f)
        2 -> PathInterpolatorCompat.create(0f, 0f, 0.58f, 1f)
        else -> PathInterpolatorCompat.create(0.42f, 0f, 0.58f, 1f)
    }

    override fun getInterpolation(input: Float): Float = curve.getInterpolation(input)
}
