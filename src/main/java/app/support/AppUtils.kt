/*
 * Gathers unrelated static helpers in the companion object, exposed to Java through @JvmStatic and
 * @JvmField: angle normalisation and step rounding, list index checks, point geometry, main-thread
 * assertions, Compose helpers for saved state and radio lists, packing of layout constraints into
 * one Long, doubling of a 16-byte block, scanners for Markdown link labels and destinations, async
 * Handler creation, and small adapters for WorkManager specs and wrapped databases. The helpers do
 * not call each other in any required order and share no state apart from the mutable workerThread
 * field. The angle helpers build on one another, as do packConstraints with bitsForSize and
 * roundToIntStep with roundToStep.
 */
package app.support

import android.animation.Animator
import android.database.sqlite.SQLiteDatabase
import android.graphics.PointF
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import androidx.compose.foundation.background as foundationBackground
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.saveable.autoSaver
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ScaleFactor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec
import info.AppInfo
import appsupport.Benchmark
import constraints.ShiftTable
import dbref.DatabaseRef
import delegation.Delegate
import app.animation2.TrackedPoint
import app.geo.FolderId
import app.geo.ItemId
import app.geo.PointF2
import app.support2.SupportUtils
import org.commonmark.internal.util.Parsing
import app.analytics.ImageOrientation
import app.persistence.Database
import sqlite.ApiHolder
import app.threading.Assertions
import wrapping.DelegatingWrapper
import java.lang.reflect.InvocationTargetException
import java.time.Instant
import kotlin.math.roundToInt

abstract class AppUtils {
    abstract fun describe(): String

    companion object {
        @JvmField
        var workerThread: Thread? = null

        @JvmStatic
        fun normalizeRadians(radians: Float): Float {
            // Kotlin's % keeps the sign of the dividend, so a negative angle leaves a negative
            // remainder that one full turn lifts into range; for example -1 becomes about 5.283.
            val remainder = radians % 6.283185307179586
            return (if (remainder < 0.0) remainder + 6.283185307179586 else remainder).toFloat()
        }

        @JvmStatic
        fun normalizeDegrees(degrees: Float): Float {
            // Same sign handling as normalizeRadians: -30 % 360 is -30, which becomes 330; 720
            // becomes 0, so the result lies in 0 until 360.
            val remainder = degrees % 360f
            return if (remainder < 0.0f) remainder + 360f else remainder
        }

        /** The multiple of [step] nearest to [degrees], within 0 until 360. */
        @JvmStatic
        fun calculateSmartRotation(degrees: Int, step: Int): Int =
            normalizeDegreesInt(Math.round(degrees / step.toFloat()) * step)

        @JvmStatic
        fun normalizeDegreesInt(degrees: Int): Int {
            val remainder: Int = degrees % 360
            return if (remainder < 0) remainder + 360 else remainder
        }

        @JvmStatic
        fun checkIndex(index: Int, list: List<*>) {
            val size: Int = list.size
            // Valid indices are 0 until size, so an empty list rejects every index.
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException("Index " + index + " is out of bounds. The list has " + size + " elements.")
            }
        }

        @JvmStatic
        fun checkRange(fromIndex: Int, toIndex: Int, list: List<*>) {
            val size: Int = list.size
            // Order checks come first, so a call with both bounds bad reports the ordering error;
            // fromIndex equal to toIndex (an empty range) and toIndex equal to size are accepted.
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("Indices are out of order. fromIndex (" + fromIndex + ") is greater than toIndex (" + toIndex + ").")
            } else if (fromIndex < 0) {
                throw IndexOutOfBoundsException("fromIndex (" + fromIndex + ") is less than 0.")
            } else if (toIndex > size) {
                throw IndexOutOfBoundsException(
                    "toIndex (" + toIndex + ") is more than than the list size (" + size + ")"
                )
            }
        }

        @JvmStatic
        fun Animator.cancelIfStarted() {
            // Cancels only an animator that has been started; one not yet started is left
            // untouched.
            if (isStarted) cancel()
        }

        @JvmStatic
        fun Animator.endIfStarted() {
            // Unlike cancelIfStarted, end() jumps the running animation to its final values.
            if (isStarted) end()
        }

        @JvmStatic
        fun midpoint(start: PointF2, end: PointF2): PointF {
            // Returns a new PointF each time, so neither input is changed.
            return PointF().apply {
                set(
                    (start.x + end.x) / 2,
                    (start.y + end.y) / 2
                )
            }
        }

        /** Rotates a point around a given point by a given angle  */
        @JvmStatic
        fun rotatePointAround(point: PointF, radians: Float, centerX: Float, centerY: Float) {
            val cos: Float = Math.cos(radians.toDouble()).toFloat()
            val sin: Float = Math.sin(radians.toDouble()).toFloat()
            val x: Float = point.x
            // x and y are read before set() overwrites the point, because both new coordinates
            // need the old values; the point is changed in place. Rotating (2, 1) about (1, 1) by
            // a quarter turn (cos 0, sin 1) gives (1, 2).
            val y: Float = point.y
            // Rotates about the centre (centerX, centerY). The centre terms move the centre
            // to the origin, rotate, and move it back.
            point.set(
                x * cos - y * sin + centerY * sin + centerX * (1 - cos),
                x * sin + y * cos - centerX * sin + centerY * (1 - cos)
            )
        }

        @JvmStatic
        fun clampPoint(pointF: PointF, range: Float) {
            // Each axis is passed to SupportUtils.lerp with the same bounds and changed in place.
            pointF.x = SupportUtils.lerp(pointF.x, 0f, range, 0f)
            pointF.y = SupportUtils.lerp(pointF.y, 0f, range, 0f)
        }

        @JvmStatic
        fun roundToStep(value: Float, step: Float): Float {
            // Divides into steps, rounds to the nearest whole step with ties going up, and scales
            // back: value 7 with step 5 gives 1.4, then 1, then 5.
            return (value / step).roundToInt() * step
        }

        /** Rounds [value] to the nearest multiple of [step]. */
        @JvmStatic
        fun roundToIntStep(value: Int, step: Int): Int {
            // Goes through float arithmetic, so 8 with step 5 gives 1.6, then 2, then 10.
            return roundToStep(value.toFloat(), step.toFloat()).roundToInt()
        }

        @JvmStatic
        fun assertNotMainThread() {
            // The current thread is compared with the main Looper's thread; Assertions.fail
            // decides what a failing check does.
            if (Looper.getMainLooper().isCurrentThread) {
                Assertions.fail("You cannot call this method on the main thread")
            }
        }

        @JvmStatic
        fun assertMainThread() {
            if (!Looper.getMainLooper().isCurrentThread) {
                Assertions.fail("You must call this method on the main thread")
            }
        }

        /** Remembers a value that is restored from the saved state registry when one is available. */
        @Composable
        @JvmStatic
        fun <T : Any> rememberSaveable(
            vararg inputs: Any?,
            saver: Saver<T, out Any> = autoSaver(),
            init: () -> T
        ): T {
            // The key comes from the composable's position in the composition, written in base 36,
            // so two calls at different call sites get different keys without naming one.
            val finalKey = currentCompositeKeyHash.toString(36)
            @Suppress("UNCHECKED_CAST")
            saver as Saver<T, Any>
            val registry = LocalSaveableStateRegistry.current
            val value = remember(*inputs) {
                // A restored value is consumed once, on the first composition; if inputs later
                // change, the block runs again, finds nothing under the key and falls back to
                // init().
                registry?.consumeRestored(finalKey)?.let { saver.restore(it) } ?: init()
            }
            if (registry != null) {
                // Wrapping the saver and value in updated state lets the registered provider save
                // the latest value without re-registering on every recomposition.
                val saverState = rememberUpdatedState(saver)
                val valueState = rememberUpdatedState(value)
                // The provider is registered again only if the registry or the key changes, and is
                // unregistered when the call leaves the composition.
                DisposableEffect(registry, finalKey) {
                    val entry = registry.registerProvider(finalKey) {
                        // canBeSaved is passed to the saver so it can check that what it produces
                        // fits the registry.
                        with(saverState.value) { SaverScope { registry.canBeSaved(it) }.save(valueState.value) }
                    }
                    onDispose { entry.unregister() }
                }
            }
            return value
        }

        /** Lists [items] as selectable rows, marking the [selected] one. */
        @Composable
        @JvmStatic
        fun <T> ItemListSection(
            items: List<T>,
            itemLabel: ((T) -> String)?, selected: T, onItemPicked: (T) -> Unit
        ) {
            // Setting the minimum interactive size to 0 stops each RadioButton being padded out to
            // the touch-target size, since the whole row is the clickable target.
            CompositionLocalProvider(
                LocalMinimumInteractiveComponentSize provides 0.dp
            ) {
                for (item in items) {
                    Row(
                        Modifier.selectable(
                            selected = selected == item,
                            onClick = {
                                onItemPicked(item)
                            }
                        )
                    ) {
                        // onClick is null so the button does not take clicks itself; the row's
                        // selectable modifier handles them.
                        RadioButton(selected = selected == item, onClick = null)
                        // Without a label function the item's toString() is shown.
                        Text(itemLabel?.invoke(item) ?: item.toString())
                    }
                }
            }
        }

        /** Starts tracking a gesture from its down event. */
        @JvmStatic
        fun MotionEvent.createTouchTracker(): TrackedPoint = TrackedPoint().also { tracker ->
            if (!tracker.handleTouchEvent(this)) throw IllegalArgumentException("The event must be a down event, was $this")
        }

        /**
         * The layout, read from the shifts: bits 0 to 1 hold a 2-bit code chosen by width bits,
         * minWidth sits from bit 2, maxWidth + 1 from bit 33, and minHeight and maxHeight + 1 at
         * an offset taken from ShiftTable for that code. A bound of Int.MAX_VALUE is stored as 0,
         * so stored maxima are shifted up by one. Example: widths and heights of 100 need 13 bits
         * each, 26 in total, giving code 3.
         */
        @Suppress("WeakerAccess")
        @JvmStatic
        fun packConstraints(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long {
            // For an unbounded maximum the bit width is sized from the minimum instead.
            val heightValue = if (maxHeight == Int.MAX_VALUE) minHeight else maxHeight
            val heightBits: Int = bitsForSize(heightValue)
            val widthValue = if (maxWidth == Int.MAX_VALUE) minWidth else maxWidth
            val widthBits: Int = bitsForSize(widthValue)
            // Width and height bits together may not exceed 31, so a wider width leaves less room
            // for height.
            if (heightBits + widthBits > 31) {
                throw IllegalArgumentException("Can't represent a width of $widthValue and height of $heightValue in Constraints")
            }
            val focus: Long = when (widthBits) {
                13 -> 3L
                18 -> 1L
                15 -> 2L
                16 -> 0L
                else -> throw IllegalStateException("Should only have the provided constants.")
            }
            val maxWidthValue = if (maxWidth == Int.MAX_VALUE) 0 else maxWidth + 1
            val maxHeightValue = if (maxHeight == Int.MAX_VALUE) 0 else maxHeight + 1
            val minHeightOffset = ShiftTable.offsets[focus.toInt()]
            return (maxWidthValue.toLong() shl 33) or
                    (focus or (minWidth.toLong() shl 2)) or
                    (minHeight.toLong() shl minHeightOffset) or
                    (maxHeightValue.toLong() shl (minHeightOffset + 31))
        }

        @JvmStatic
        fun bitsForSize(size: Int): Int = when {
            // The thresholds are checked from the smallest up, so each size gets the fewest bits
            // that hold it: 8190 takes 13 bits, 8191 takes 15; 262143 and above throw.
            size < 8191 -> 13
            size < 32767 -> 15
            size < 65535 -> 16
            size < 262143 -> 18
            else -> throw IllegalArgumentException(
                "Can't represent a size of $size in Constraints"
            )
        }

        @JvmStatic
        fun Modifier.background(color: Color, shape: Shape): Modifier =
            then(Modifier.foundationBackground(SolidColor(color), shape))

        @JvmStatic
        inline fun PointF.distanceTo(otherX: Float, otherY: Float): Float {
            // Math.hypot computes the Euclidean distance from this point to (otherX, otherY).
            return Math.hypot(
                (otherX - x).toDouble(), (otherY - y).toDouble()
            ).toFloat()
        }

        /** Even-odd crossing test against the edges of the four-cornered polygon. */
        @JvmStatic
        fun isPointInPolygon(
            x: Float,
            y: Float, vararg corners: PointF
        ): Boolean {
            var inside = false
            for (i in corners.indices) {
                val corner: PointF = corners[i]
                val nextCorner: PointF = corners[(i + 1) % 4]
                // Even-odd crossing test: toggles each time a horizontal ray from (x, y) toward
                // +x crosses an edge. The successor index is taken modulo 4, so the test assumes
                // exactly four corners; with fewer it indexes past the array, with more the extra
                // edges close back on the first four.
                if (nextCorner.y > y != corner.y > y && x < nextCorner.x + (y - nextCorner.y) * (corner.x - nextCorner.x) / (corner.y - nextCorner.y)) {
                    inside = !inside
                }
            }
            return inside
        }

        @JvmStatic
        inline fun isUtf8CharStart(b: Byte): Boolean = b > -65

        /** Doubles a 16-byte block in GF(2^128). */
        @JvmStatic
        fun doubleBlock(bs: ByteArray): ByteArray {
            if (bs.size != 16) {
                throw IllegalArgumentException("value must be a block.")
            }
            val result = ByteArray(16)
            for (i in 0 until 16) {
                // Each byte moves left one bit; the following byte's top bit is then carried into
                // its low bit, so the block shifts as one 128-bit big-endian number.
                val shifted = (bs[i].toInt() shl 1 and 0xfe).toByte()
                result[i] = shifted
                if (i < 15) {
                    result[i] = ((bs[i + 1].toInt() shr 7 and 1) or shifted.toInt()).toByte()
                }
            }
            val last = result[15]
            // The top bit of the first byte, shifted out of the block, decides whether 0x87 is
            // folded into the last byte; the sign extension of bs[0] makes shr 7 give all ones or
            // zero before the mask.
            result[15] = ((bs[0].toInt() shr 7 and 0x87) xor last.toInt()).toByte()
            return result
        }

        @JvmStatic
        fun findLinkLabelEnd(start: Int, sequence: CharSequence): Int {
            // Returns the index of the closing ']', -1 if an unescaped '[' appears first, or the
            // sequence length when no bracket closes.
            var i = start
            while (i < sequence.length) {
                when (sequence[i]) {
                    '[' -> return -1
                    ']' -> return i
                    '\\' -> if (Parsing.isEscapable(sequence, i + 1)) i++
                }
                i++
            }
            return sequence.length
        }

        @JvmStatic
        fun findUnescapedChar(sequence: CharSequence, start: Int, end: Char): Int {
            var i = start
            while (i < sequence.length) {
                val c = sequence[i]
                // Escaped characters are stepped over and never match end.
                if (c == '\\' && Parsing.isEscapable(sequence, i + 1)) {
                    i++
                } else {
                    if (c == end) return i
                    // When searching for ')', an unescaped '(' first gives -1, so nested
                    // parentheses are rejected; running out of input returns the length.
                    if (end == ')' && c == '(') return -1
                }
                i++
            }
            return sequence.length
        }

        @JvmStatic
        fun findLinkDestinationEnd(start: Int, sequence: CharSequence): Int {
            // Returns the index just past the destination, or -1 when there is none.
            if (start >= sequence.length) return -1
            if (sequence[start] == '<') {
                var i = start + 1
                while (true) {
                    when {
                        i >= sequence.length -> return -1
                        sequence[i] == '\n' || sequence[i] == '<' -> return -1
                        // The angle-bracket form ends just past '>' and fails on end of input, a
                        // newline or another '<'.
                        sequence[i] == '>' -> return i + 1
                        sequence[i] == '\\' && Parsing.isEscapable(sequence, i + 1) -> i++
                    }
                    i++
                }
            }
            var depth = 0
            var i = start
            while (i < sequence.length) {
                when (sequence[i]) {
                    '\\' -> if (Parsing.isEscapable(sequence, i + 1)) i++
                    '(' -> if (++depth > 32) return -1
                    ')' -> {
                        // An unmatched ')' ends the destination at that index, even when it is the
                        // first character.
                        if (depth == 0) return i else {
                            depth--
                        }
                    }
                    ' ', '\u0000' -> return when (i) {
                        start -> -1
                        else -> i
                    }
                    else -> if (sequence[i].isISOControl()) {
                        return when (i) {
                            start -> -1
                            else -> i
                        }
                    }
                }
                i++
            }
            // Reaching the end with open parentheses still returns the length.
            return sequence.length
        }

        @JvmStatic
        fun packFloats(high: Float, low: Float): Long =
            ((low.toBits().toLong() and 4294967295L) or (high.toBits().toLong() shl 32))

        @JvmStatic
        fun createAsyncHandler(looper: Looper): Handler {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                // From API 28 the public factory creates a Handler whose messages are
                // asynchronous.
                Handler.createAsync(looper)
            else try {
                // Before API 28 the constructor taking (Looper, Callback, boolean async) is
                // reached by reflection, and true asks for async messages.
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                ).newInstance(looper, null, true)
            } catch (e: IllegalAccessException) {
                // If the constructor cannot be found or used, a plain synchronous Handler on the
                // same looper is returned.
                Handler(looper) // ignored
            } catch (e: InstantiationException) {
                Handler(looper) // ignored
            } catch (e: NoSuchMethodException) {
                Handler(looper) // ignored
            } catch (e: InvocationTargetException) {
                // An exception thrown inside the constructor is rethrown unwrapped when it is
                // unchecked, otherwise wrapped in a RuntimeException.
                val cause = e.cause
                if (cause is RuntimeException) {
                    throw cause
                } else if (cause is Error) {
                    throw cause
                } else {
                    throw RuntimeException(cause)
                }
            }
        }

        @JvmStatic
        fun scalePoint(point: PointF, factor: Float): PointF {
            // Returns a new point and leaves the input unchanged.
            return PointF(point.x * factor, point.y * factor)
        }

        /** Scales this size by the given scale factor. */
        @JvmStatic
        fun Size.scaleByFactor(scaleFactor: ScaleFactor): Size {
            return Size(width * scaleFactor.scaleX, height * scaleFactor.scaleY)
        }

        @JvmStatic
        fun WorkSpec.workGenerationId(): WorkGenerationalId {
            // Pairs the spec's id with its generation.
            return WorkGenerationalId(id, generation)
        }

        @JvmStatic
        fun wrapDatabase(refHolder: ApiHolder, database: SQLiteDatabase): DatabaseRef {
            // The holder caches one wrapper; it is reused only while it wraps a database equal to
            // this one.
            val existing = refHolder.db
            if (existing != null && existing.delegate == database) {
                return existing
            }
            // A different database replaces the cached wrapper, so later calls with the earlier
            // database create a new one.
            val wrapped = DatabaseRef(database)
            refHolder.db = wrapped
            return wrapped
        }

        /**
         * Recurses through each DelegatingWrapper's delegate until it reaches a Delegate that is
         * not a wrapper, which yields null.
         */
        @JvmStatic
        val Delegate.EnclosingKey: ImageOrientation?
            get() = if (this is DelegatingWrapper) delegate.EnclosingKey else null
    }
}
