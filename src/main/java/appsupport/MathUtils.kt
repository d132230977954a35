/*
 * Groups stateless helpers: two-point geometry on PointF, interpolation, a randomized backoff
 * delay, a Lazy delegate operator, extensions for JSON and stack traces, and the Resources locale
 * update used by the locale manager.
 */
package appsupport

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PointF
import app.interpolation.Interpolation
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token as JsonToken
import dagger.Lazy
import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToLong
import kotlin.random.Random
import kotlin.reflect.KProperty

object MathUtils {
    /**
     * Distance, angle and the deltas all measure from p1 to p2, so angle is the atan2 of the y and
     * x deltas, in radians.
     */
    fun distance(p1: PointF, p2: PointF): Float = hypot(distanceX(p1, p2), distanceY(p1, p2))
    fun distanceX(p1: PointF, p2: PointF): Float = p2.x - p1.x
    fun distanceY(p1: PointF, p2: PointF): Float = p2.y - p1.y
    fun focalX(p1: PointF, p2: PointF): Float = (p1.x + p2.x) / 2f
    fun focalY(p1: PointF, p2: PointF): Float = (p1.y + p2.y) / 2f
    fun angle(p1: PointF, p2: PointF): Float = atan2(distanceY(p1, p2), distanceX(p1, p2))
    val unset: Any = Any()

    /**
     * Example: from 10, to 20, value 15 gives 0.5; when from equals to, the float division gives
     * NaN or infinity.
     */
    fun inverseLerp(from: Float, to: Float, value: Float): Float = (value - from) / (to - from)

    fun isWithin(value: Float, other: Float, delta: Float): Boolean = abs(other - value) <= delta

    /** Example: from 45, to 180, fraction 0.5 gives 112.5. */
    fun lerp(from: Float, to: Float, fraction: Float): Float = from + (to - from) * fraction

    fun roundToInt(value: Float): Int = Math.round(value)

    // Exponential backoff with a random delay between 50% and 150% of interval * 2^(attempt - 1).
    fun backoffDelay(
        attempt: Int,
        interval: Long,
    ): Long {
        require(interval > 0L) { "interval must be > 0" }
        require(attempt >= 0) { "attempt must be >= 0" }
        // Example: attempt 3 with interval 100 gives 2^2 * 100 = 400, so the delay is drawn from
        // 200 up to but not including 600; attempt 0 always gives 0.
        return if (attempt == 0) 0L else {
            val value = Math.pow(2.0, attempt.toDouble() - 1.0) * interval
            val min = (value * 0.5).roundToLong()
            val max = (value * 1.5).roundToLong()
            if (min == max) min else Random.nextLong(min, max)
        }
    }

    operator fun <T> Lazy<T>.getValue(thisRef: Any?, property: KProperty<*>): T = get()

    fun interpolateValueInInterval(
        fraction: Float,
        minimum: Float,
        maximum: Float,
    ): Float = Interpolation.interpolate(minimum, fraction, maximum, fraction)

    fun JsonReader.readNullableString(): String? = if (peek() == JsonToken.NULL) skipValue().let { null } else nextString()

    fun Throwable.trimStackTrace(invokerClass: Class<*>) {
        val invokerClassName = invokerClass.name
        // Finds the last frame belonging to the invoker class and keeps only the frames after it;
        // when no such frame exists the trace is left unchanged.
        val startOffset = stackTrace.indexOfLast { it.className == invokerClassName }.takeIf { it >= 0 }?.let { it + 1 } ?: return
        stackTrace = stackTrace.copyOfRange(fromIndex = startOffset, toIndex = stackTrace.size)
    }

    fun updateLocale(resources: Resources, locale: Locale): Boolean {
        val conf = resources.configuration
        // Returns false without touching the resources when the locale already matches, so callers
        // can invoke it repeatedly.
        if (locale == conf.locale) return false
        val config = Configuration(conf).also { it.setLocale(locale) }
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
        return true
    }
}
