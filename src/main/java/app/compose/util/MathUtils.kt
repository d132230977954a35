/*
 * Gathers static helpers for several unrelated jobs: rounding with NaN checks, XOR and
 * concatenation of byte data, a comparison of byte arrays whose running time does not depend on
 * where they differ, colour and range arithmetic, and thin wrappers over SQLDelight transactions
 * and Android view APIs. Each helper is a @JvmStatic companion member, so Java callers reach it
 * without an instance. Only pendingDepth is shared state; decrementPendingDepth reads and lowers
 * it.
 */
package app.compose.util

import app.cash.sqldelight.TransactionWithReturn
import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.Transacter
import kotlin.random.Random
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.text.Editable
import android.view.animation.Interpolator
import android.widget.EdgeEffect
import java.io.File
import java.nio.ByteBuffer
import java.security.GeneralSecurityException

/**
 * Subclasses supply onTextChanged; the companion helpers do not depend on any instance.
 */
abstract class MathUtils {

    abstract fun onTextChanged(editable: Editable): Boolean

    companion object {

        /**
         * Counter shared by every caller; decrementPendingDepth lowers it but never below zero.
         */
        @JvmField
        var pendingDepth: Int = 0

        @JvmStatic
        fun roundDoubleToInt(value: Double): Int {
            if (java.lang.Double.isNaN(value)) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            // Values beyond the Int range saturate rather than wrap, so 3.0E9 gives
            // Integer.MAX_VALUE and -3.0E9 gives Integer.MIN_VALUE.
            return if (value > 2.147483647E9) {
                Integer.MAX_VALUE
            } else {
                if (value < -2.147483648E9) Integer.MIN_VALUE else Math.round(value).toInt()
            }
        }

        @JvmStatic
        fun roundFloatToInt(value: Float): Int {
            if (java.lang.Float.isNaN(value)) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            // Math.round(Float) already returns an Int and saturates at the Int limits, so only
            // NaN needs a check.
            return Math.round(value)
        }

        @JvmStatic
        fun roundDoubleToLong(value: Double): Long {
            if (java.lang.Double.isNaN(value)) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            // Math.round(Double) returns a Long and saturates at the Long limits.
            return Math.round(value)
        }

        /**
         * Hands [block] to the receiver's handler.
         */
        @JvmStatic
        fun invokeSuspendBlock(receiver: Transacter, block: (TransactionWithoutReturn) -> Unit) {
            // Passing false for noEnclosing lets the block run inside a transaction already open
            // on this receiver.
            receiver.transaction(false, block)
        }

        /**
         * Hands [block] to the receiver's handler and returns what it produces.
         */
        @JvmStatic
        fun invokeSuspendBlockForResult(receiver: Transacter, block: (TransactionWithReturn<Any?>) -> Any?): Any? {
            return receiver.transactionWithResult(false, block)
        }

        @JvmStatic
        fun xorBuffers(
            result: ByteBuffer,
            x: ByteBuffer,
            y: ByteBuffer,
            length: Int
        ) {
            // Every bound is checked before any get or put, so a rejected call leaves all three
            // buffer positions unchanged; a successful call advances each by length.
            if (length < 0 || x.remaining() < length || y.remaining() < length || result.remaining() < length) {
                throw IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.")
            }

            for (i in 0 until length) {
                result.put((x.get().toInt() xor y.get().toInt()).toByte())
            }
        }

        @JvmStatic
        fun xorByteArrays(
            offset: Int,
            offsetY: Int,
            length: Int,
            x: ByteArray,
            y: ByteArray
        ): ByteArray {
            // The check subtracts length from size instead of adding it to the offset, which
            // avoids Int overflow. For example, size 8, length 4 and offset 5 gives 4 < 5, so the
            // call throws.
            if (length < 0 || x.size - length < offset || y.size - length < offsetY) {
                throw IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.")
            }

            val result = ByteArray(length)

            for (i in 0 until length) {
                result[i] = (x[offset + i].toInt() xor y[offsetY + i].toInt()).toByte()
            }

            return result
        }

        @JvmStatic
        fun xorByteArraysSameLength(x: ByteArray, y: ByteArray): ByteArray {
            if (x.size != y.size) {
                throw IllegalArgumentException("The lengths of x and y should match.")
            }
            return xorByteArrays(0, 0, x.size, x, y)
        }

        @JvmStatic
        fun withAlpha(color: Int, alpha: Int): Int {
            // Alpha goes in the top byte and the colour keeps its low 24 bits, so alpha 0x80 with
            // 0xFF112233 gives 0x80112233.
            return (alpha shl 24) or (color and 0x00FFFFFF)
        }

        @JvmStatic
        fun randomRangeEmptyMessage(a: Number, b: Number): String {
            // The bracket and parenthesis show a half-open range: a is included and b is excluded.
            return "Random range is empty: [$a, $b)."
        }

        @JvmStatic
        fun clampInt(a: Int, min: Int, max: Int): Int {
            return if (a < min) {
                min
            } else if (a > max) {
                max
            } else {
                a
            }
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun concatByteArrays(vararg arrays: ByteArray): ByteArray {
            var total = 0
            for (array in arrays) {
                // The limit is tested by subtraction before adding, so the running total can never
                // overflow.
                if (total > Int.MAX_VALUE - array.size) {
                    throw GeneralSecurityException("exceeded size limit")
                }
                total += array.size
            }
            val result = ByteArray(total)
            var offset = 0
            for (array in arrays) {
                // Arrays are copied back to back in argument order.
                System.arraycopy(array, 0, result, offset, array.size)
                offset += array.size
            }
            return result
        }

        @JvmStatic
        fun dataStoreFile(context: Context, fileName: String): File {
            // The file sits in a datastore subdirectory of the application context's files
            // directory.
            return File(context.applicationContext.filesDir, "datastore/$fileName")
        }

        @JvmStatic
        fun decrementPendingDepth() {
            val depth = pendingDepth
            if (depth > 0) {
                pendingDepth = depth - 1
            }
        }

        @JvmStatic
        fun constantTimeEquals(x: ByteArray?, y: ByteArray?): Boolean {
            if (x == null || y == null) {
                return false
            }

            if (x.size != y.size) {
                return false
            }

            // Differences are ORed together across the whole array instead of returning at the
            // first mismatch, so the time depends only on the length. Null input or unequal sizes
            // return false early.
            var result = 0
            for (i in x.indices) {
                result = result or (x[i].toInt() xor y[i].toInt())
            }
            return result == 0
        }

        @JvmStatic
        fun edgeEffectDistance(effect: EdgeEffect): Float {
            // EdgeEffect.getDistance exists only from API 31; older platforms report zero.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return effect.distance
            }
            return 0.0f
        }

        @JvmStatic
        fun rectIntersects(rect: Rect, other: Rect): Boolean {
            return rect.intersects(
                other.left,
                other.top,
                other.right,
                other.bottom
            )
        }

        @JvmStatic
        fun applyInterpolator(interpolator: Interpolator, input: Float): Float {
            return interpolator.getInterpolation(input)
        }

        @JvmStatic
        fun randomLongInRange(range: LongRange): Long {
            val defaultSource = Random.Default
            val first = range.first
            val last = range.last
            if (first > last) {
                throw IllegalArgumentException("Cannot get random in empty range: $range")
            }
            // nextLong's upper bound is exclusive, so last + 1 is used unless last is
            // Long.MAX_VALUE. In that case the range is shifted down by one and back up, so 5..MAX
            // draws from nextLong(4, MAX) + 1. The full Long range falls through to plain
            // nextLong().
            if (last < Long.MAX_VALUE) {
                return Random.Default.nextLong(first, last + 1L)
            }
            if (first > Long.MIN_VALUE) {
                return Random.Default.nextLong(first - 1L, last) + 1L
            }
            return Random.Default.nextLong()
        }

        @JvmStatic
        fun pullEdgeEffect(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31 and later the effect reports how much of the pull it consumed; older
                // platforms call onPull and treat the whole delta as consumed.
                return effect.onPullDistance(deltaDistance, displacement)
            }
            effect.onPull(deltaDistance, displacement)
            return deltaDistance
        }
    }
}
