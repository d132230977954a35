/*
 * Gathers unrelated static helpers in the companion of an abstract class, plus extension functions
 * that move and resize a mutable Bounds. createSharedFlow starts a producer coroutine whose block
 * runs against a channel. awaitClose is meant to run inside such a block: it rejects any caller
 * whose current Job is not that producer scope. The other helpers are stateless and cover number
 * clamping and ranges, lenient string building, theme attribute lookup, window, editor and
 * transition setup, and resolver context derivation. Every Bounds helper that returns a Boolean
 * reports whether updateRect changed an edge, and that is the only place the edges are written.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.shape

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.Preferences
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.board.layout.Bounds
import com.google.android.gms.internal.measurement.c5_2
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.R
import dagger.hilt.internal.GeneratedComponent
import java.io.Serializable
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaTypeParameterResolver
import kotlin.reflect.jvm.internal.impl.load.java.lazy.ContextKt
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaTypeParameterListOwner
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelCoroutine
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.newCoroutineContext
import model.PhysicalSize
import timber.log.Timber

/**
 * Holds no state of its own; the only instance member is the abstract component accessor, so each
 * subclass decides which generated component it returns.
 */
abstract class MathUtils {

    abstract fun component(): GeneratedComponent

    companion object {

        /**
         * Passing this to a flag-taking helper such as createSharedFlow, childContext or
         * offsetRectWithDefaults sets no bits, so none of their bit-selected choices apply.
         */
        const val NO_FLAGS = 0

        // Bit 2 of flags selects a capacity of 0, otherwise -1 is passed on
        @JvmStatic
        fun createSharedFlow(scope: CoroutineScope, block: suspend ProducerScope<Any?>.() -> Unit, flags: Int): ReceiveChannel<Any?> {
            // 0 is Channel.RENDEZVOUS and -1 is Channel.CONFLATED in kotlinx.coroutines, so flags
            // 2 gives an unbuffered channel and any flags without that bit give a channel that
            // keeps only the latest value.
            val capacity = if ((flags and 2) != 0) 0 else -1
            val channel = Channel<Any?>(capacity, BufferOverflow.SUSPEND)
            val context = scope.newCoroutineContext(EmptyCoroutineContext)
            val coroutine = ProducerCoroutine(context, channel)
            // The ProducerCoroutine is both the Job and the ProducerScope receiver, so block can
            // call awaitClose, whose check compares the current Job with that scope.
            coroutine.start(CoroutineStart.DEFAULT, coroutine, block)
            return coroutine
        }

        @JvmStatic
        fun resetRange(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
            // Nulls the half-open range from fromIndex up to but not including toIndex; when
            // fromIndex is at least toIndex nothing changes, and indices outside the array throw.
            for (index in fromIndex until toIndex) {
                array[index] = null
            }
        }

        @JvmStatic
        fun enableFullscreen(window: Window, fullscreen: Boolean) {
            // API 30 and later use the window call directly; older releases toggle the three
            // layout flags on the decor view, and each branch leaves any other visibility bits as
            // they were.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(fullscreen)
            } else {
                window.decorView.apply {
                    systemUiVisibility = if (fullscreen) {
                        systemUiVisibility and (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).inv()
                    } else {
                        systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    }
                }
            }
        }

        @JvmStatic
        fun setSurroundingText(info: EditorInfo, text: CharSequence?, cursor: Int, anchor: Int) {
            // Creates and attaches an extras Bundle when the EditorInfo has none yet, so the puts
            // below always have a target.
            val extras = info.extras ?: Bundle().also { info.extras = it }
            // Copies the text into a new builder so the stored value does not follow later edits
            // to the caller's text; a null text stores a null value under the key.
            val sequence = text?.let { SpannableStringBuilder(it) }
            extras.putCharSequence(
                "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT",
                sequence,
            )
            extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", cursor)
            extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", anchor)
        }

        @JvmStatic
        fun step(range: IntProgression, step: Int): IntProgression {
            // Rejects zero and negative steps; the sign is taken from the range's own direction
            // instead.
            if (step <= 0) {
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            val first = range.first
            val last = range.last
            // Keeps the direction of the original range; for example 10 downTo 1 with step 3 gives
            // signedStep -3 and yields 10, 7, 4, 1, because fromClosedRange recomputes the last
            // element.
            val signedStep = if (range.step <= 0) -step else step
            return IntProgression.fromClosedRange(first, last, signedStep)
        }

        @JvmStatic
        fun until(from: Int, to: Int): IntRange {
            // to - 1 would overflow when to is Int.MIN_VALUE, and no Int is below that value, so
            // the result is empty; otherwise until(1, 4) gives 1..3.
            if (to <= Int.MIN_VALUE) {
                return IntRange.EMPTY
            }
            return IntRange(from, to - 1)
        }

        // Replaces each %s in order; arguments left over are appended in square brackets
        @JvmStatic
        fun lenientFormat(template: String, vararg args: Any?): String {
            @Suppress("UNCHECKED_CAST")
            val values = args as Array<Any?>
            // Overwrites each entry of the args array with its string form, so a throwing toString
            // is handled once and the loop below only appends strings.
            for (index in values.indices) {
                val arg = values[index]
                values[index] = if (arg == null) {
                    "null"
                } else {
                    try {
                        arg.toString()
                    } catch (e: Exception) {
                        // Builds the identity form "class@hexhash" by hand instead of calling
                        // toString again, which just threw.
                        val name = arg.javaClass.name
                        val hash = Integer.toHexString(System.identityHashCode(arg))
                        val objectString = StringBuilder(name.length + 1 + hash.length).append(name).append("@").append(hash).toString()
                        Logger.getLogger("com.google.common.base.Strings")
                            .logp(
                                Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                                "Exception during lenientFormat for " + objectString, e,
                            )
                        val exceptionName = e.javaClass.name
                        // The capacity 9 covers the fixed characters "<", " threw " and ">".
                        StringBuilder(exceptionName.length + objectString.length + 9).append("<").append(objectString)
                            .append(" threw ").append(exceptionName).append(">").toString()
                    }
                }
            }
            val builder = StringBuilder(template.length + values.size * 16)
            var templateStart = 0
            var argIndex = 0
            // Fills %s markers left to right until the arguments or the markers run out; for
            // example "a %s b %s" with 1, 2, 3 becomes "a 1 b 2", and 3 is handled below.
            while (argIndex < values.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(values[argIndex])
                argIndex++
                templateStart = placeholderStart + 2
            }
            // Copies the template tail, including any %s markers that had no argument, which stay
            // in the output.
            builder.append(template, templateStart, template.length)
            // Arguments without a marker are listed after the text, so the example above ends as
            // "a 1 b 2 [3]".
            if (argIndex < values.size) {
                builder.append(" [")
                builder.append(values[argIndex])
                for (index in argIndex + 1 until values.size) {
                    builder.append(", ")
                    builder.append(values[index])
                }
                builder.append(']')
            }
            return builder.toString()
        }

        @JvmStatic
        fun subarrayToString(array: Array<Any?>, offset: Int, length: Int, thisCollection: Collection<*>): String {
            // The capacity is only a starting size; the builder grows as needed.
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (index in 0 until length) {
                if (index > 0) {
                    builder.append(", ")
                }
                val element = array[offset + index]
                // Compares by identity so that a collection containing itself prints a marker
                // instead of recursing into its own toString.
                if (element === thisCollection) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        // Appends count comma-separated "?" placeholders
        @JvmStatic
        fun appendPlaceholders(count: Int, builder: StringBuilder) {
            // count 3 appends "?,?,?"; zero or a negative count appends nothing.
            for (index in 0 until count) {
                builder.append("?")
                if (index < count - 1) {
                    builder.append(",")
                }
            }
        }

        @JvmStatic
        fun applyFragmentTransitions(fragment: Fragment) {
            // Forward shared-axis motion is used for leaving and entering, and the reverse
            // direction for popping back.
            fragment.setExitTransition(createSharedAxisTransition(true)) // Outgoing
            fragment.setEnterTransition(createSharedAxisTransition(true)) // Incoming
            fragment.setReturnTransition(createSharedAxisTransition(false)) // Back to previous
            fragment.setReenterTransition(createSharedAxisTransition(false)) // Return to current
            // Overlap lets the incoming fragment start its transition before the outgoing one
            // finishes.
            fragment.setAllowEnterTransitionOverlap(true)
            fragment.setAllowReturnTransitionOverlap(true)
        }

        @JvmStatic
        fun createSharedAxisTransition(forward: Boolean): MaterialSharedAxis {
            return MaterialSharedAxis(MaterialSharedAxis.X, forward).apply {
                // The app bar, both as a target and through its children, and the children of any
                // RecyclerView are excluded, so those views skip the shared-axis animation.
                excludeChildren(R.id.app_bar, true)
                excludeTarget(R.id.app_bar, true)
                excludeChildren(RecyclerView::class.java, true)
            }
        }

        // Suspends until the producer's channel is closed, then always runs block
        @JvmStatic
        suspend fun awaitClose(scope: ProducerScope<*>, block: () -> Unit) {
            // Only the producer coroutine itself may wait here; a call from any other Job fails
            // immediately.
            if (coroutineContext[Job.Key] !== scope) {
                throw IllegalStateException("awaitClose() can only be invoked from the producer context")
            }
            try {
                suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                    val cancellable = CancellableContinuationImpl(continuation.intercepted(), 1)
                    cancellable.initCancellability()
                    (scope as ChannelCoroutine<*>).invokeOnClose { cancellable.resumeWith(Result.success(Unit)) }
                    cancellable.getResult()
                }
            } finally {
                // Runs whether the wait ended by close, cancellation or an exception, so cleanup
                // in block always happens.
                block.invoke()
            }
        }

        @JvmStatic
        fun contrastRatio(alpha: Float, color: Long, overlay: Long, background: Long): Float {
            // The colour is first composited with the given alpha over the background, so it is
            // measured as it appears on screen.
            val composited = Color(color.toULong()).copy(alpha = alpha).compositeOver(Color(background.toULong()))
            val first = Color(overlay.toULong()).compositeOver(composited).luminance() + 0.05f
            val second = composited.luminance() + 0.05f
            // Uses the standard contrast ratio (L1 + 0.05) / (L2 + 0.05) with the lighter value on
            // top, so the result is at least 1; white over black gives 1.05 / 0.05 = 21.
            return Math.max(first, second) / Math.min(first, second)
        }

        // Bit 2 of flags drops typeParameterOwner
        @JvmStatic
        fun childContext(
            context: LazyJavaResolverContext,
            containingDeclaration: DeclarationDescriptor,
            typeParameterOwner: JavaTypeParameterListOwner?,
            flags: Int,
        ): LazyJavaResolverContext {
            var owner = typeParameterOwner
            // With bit 2 set, the owner is ignored and the parent's type parameter resolver is
            // reused below.
            if ((flags and 2) != 0) {
                owner = null
            }
            // Qualifiers are computed from the declaration's annotations only when first read;
            // LazyThreadSafetyMode.NONE adds no locking on that first read.
            val defaultQualifiers = lazy(LazyThreadSafetyMode.NONE) { ContextKt.computeNewDefaultTypeQualifiers(context, containingDeclaration.annotations) }
            val components = context.components
            val typeParameterResolver = if (owner != null) {
                LazyJavaTypeParameterResolver(context, containingDeclaration, owner, 0)
            } else {
                context.typeParameterResolver
            }
            return LazyJavaResolverContext(components, typeParameterResolver, defaultQualifiers)
        }

        @JvmStatic
        fun coerceIn(value: Double, minimum: Double, maximum: Double): Double {
            // Every coerceIn overload checks the range before the value, so an inverted range
            // throws even when the value lies between the bounds; equal bounds return that bound.
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximum +
                        " is less than minimum " + minimum + ".",
                )
            }
            // coerceIn(15.0, 0.0, 10.0) returns 10.0; a NaN value fails both comparisons and is
            // returned unchanged.
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        /**
         * Float version of the same clamp, with the same order of checks.
         */
        @JvmStatic
        fun coerceIn(value: Float, minimum: Float, maximum: Float): Float {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximum +
                        " is less than minimum " + minimum + ".",
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        /** One of [values], chosen at random (a new group's colour). */
        @JvmStatic
        fun pick(vararg values: Int): Int = values.random()

        /**
         * Int version; coerceIn(-3, 0, 10) returns 0.
         */
        @JvmStatic
        fun coerceIn(value: Int, minimum: Int, maximum: Int): Int {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximum +
                        " is less than minimum " + minimum + ".",
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        /**
         * Long version, with the same order of checks.
         */
        @JvmStatic
        fun coerceIn(value: Long, minimum: Long, maximum: Long): Long {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximum +
                        " is less than minimum " + minimum + ".",
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun withAdditionalAnnotations(context: LazyJavaResolverContext, additionalAnnotations: Annotations): LazyJavaResolverContext {
            // An empty annotation set returns the same context object, with no new qualifier
            // computation.
            if (additionalAnnotations.isEmpty()) {
                return context
            }
            return LazyJavaResolverContext(
                context.components,
                context.typeParameterResolver,
                lazy(LazyThreadSafetyMode.NONE) { ContextKt.computeNewDefaultTypeQualifiers(context, additionalAnnotations) },
            )
        }

        @JvmStatic
        fun dpToMillimeters(widthDp: Float, heightDp: Float): PhysicalSize {
            // One dp is 1/160 inch and an inch is 25.4 mm, so 320 dp becomes 2 inches, or 50.8 mm.
            return PhysicalSize(widthDp / 160f * 25.4f, heightDp / 160f * 25.4f)
        }

        // Returns 0 normal, 1 bold, 2 italic or 3 bold italic
        @JvmStatic
        fun typefaceStyle(fontWeight: FontWeight, fontStyle: Int): Int {
            // Only weights at or above Bold (700) count as bold, so SemiBold is treated as normal.
            val isBold = fontWeight.compareTo(FontWeight.Bold) >= 0
            // Only a style value of exactly 1 counts as italic.
            val isItalic = fontStyle == 1
            if (isItalic && isBold) {
                return 3
            }
            if (isBold) {
                return 1
            }
            if (isItalic) {
                return 2
            }
            return 0
        }

        // Byte arrays are returned as copies
        @JvmStatic
        fun getOrDefault(preferences: Preferences, key: Preferences.Key<*>, defaultValue: Serializable?): Any? {
            var value = preferences.asMap()[key]
            // Returns a copy so callers cannot change the byte array held inside the Preferences
            // snapshot.
            if (value is ByteArray) {
                value = value.copyOf(value.size)
            }
            // A missing key and a stored null both yield defaultValue.
            return value ?: defaultValue
        }

        @JvmStatic
        fun resolveThemeValue(context: Context, theme: Int): TypedValue {
            val typedValue = TypedValue()
            // Passing true follows references to the final value; when the attribute is not in the
            // theme, the TypedValue keeps its defaults, including resourceId 0.
            context.theme.resolveAttribute(theme, typedValue, true)
            return typedValue
        }

        @JvmStatic
        fun getThemeBoolean(context: Context, theme: Int): Boolean {
            val value = resolveThemeValue(context, theme)
            // An inline boolean is read from its data; any other type is looked up as a boolean
            // resource by its id.
            return if (value.type == TypedValue.TYPE_INT_BOOLEAN) {
                value.data != 0
            } else {
                context.resources.getBoolean(value.resourceId)
            }
        }

        @JvmStatic
        fun getThemeColor(context: Context, theme: Int): Int {
            val value = resolveThemeValue(context, theme)
            // A resource id means a colour resource that ContextCompat resolves; otherwise the
            // attribute held a literal colour in its data.
            return if (value.resourceId != 0) {
                ContextCompat.getColor(context, value.resourceId)
            } else {
                value.data
            }
        }

        @JvmStatic
        fun getThemeDrawable(context: Context, theme: Int): Drawable? {
            val value = resolveThemeValue(context, theme)
            return if (value.resourceId != 0) {
                AppCompatResources.getDrawable(context, value.resourceId)
            } else {
                // A literal colour with no resource id is wrapped in a ColorDrawable.
                if (value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
                    ColorDrawable(value.data)
                } else {
                    AppCompatResources.getDrawable(context, value.resourceId)
                }
            }
        }

        @JvmStatic
        fun hasPermission(context: Context, permission: String): Boolean {
            return try {
                c5_2.checkSelfPermission(context, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED
            } catch (e: RuntimeException) {
                Timber.e(e, "Failed to check for permission %s", permission)
                false
            }
        }
    }

}

// Utility to update only if parameters differ
fun Bounds.updateRect(
    left: Float,
    top: Float,
    right: Float,
    bottom: Float
): Boolean {
    // Writes all four edges only when at least one differs; the result tells callers whether
    // anything actually changed.
    if (left != this.left || top != this.top ||
        right != this.right || bottom != this.bottom
    ) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
        return true
    }
    return false
}

fun Bounds.moveRectTo(
    targetLeft: Float,
    targetTop: Float
): Boolean {
    // Moves the top-left corner to the target and keeps the size; left 10 with targetLeft 30 gives
    // dx 20, and right shifts by 20 too.
    val dx = targetLeft - left
    val dy = targetTop - top
    return offsetRect(dx, dy)
}

// Offset rectangle by dx/dy and update only if necessary
fun Bounds.offsetRect(dx: Float, dy: Float): Boolean {
    // Zero offsets leave every edge equal, so this returns false without writing.
    return updateRect(left + dx, top + dy, right + dx, bottom + dy)
}

// Center rectangle at given position without resizing
fun Bounds.centerRectAt(centerX: Float, centerY: Float) {
    // The offsets are the gap between the requested centre and the current centre as ViewGeometry
    // reports it; offsetRect's result is discarded.
    val dx = centerX - ViewGeometry.centerX(this)
    val dy = centerY - ViewGeometry.centerY(this)
    offsetRect(dx, dy)
}

// Resize rectangle around its center to parentWidth x parentHeight and update only if necessary
fun Bounds.centerRectIn(parentWidth: Float, parentHeight: Float): Boolean {
    // Left moves by dx and right by -dx, so the center stays put. Example: if ViewGeometry.width gives 100 and
    // parentWidth is 60, dx is 20, and left grows by 20 while right shrinks by 20.
    val dx = (ViewGeometry.width(this) - parentWidth) / 2f
    val dy = (ViewGeometry.height(this) - parentHeight) / 2f
    // Returns false when both offsets are zero and so no edge changes.
    return updateRect(left + dx, top + dy, right - dx, bottom - dy)
}

// Offset rectangle; bit 1 of flags drops dx and bit 2 drops dy
fun Bounds.offsetRectWithDefaults(
    dx: Float,
    dy: Float,
    flags: Int
) {
    // flags 2 with dx 5 and dy 7 moves by (5, 0); flags 3 moves nothing.
    val deltaX = if ((flags and 1) != 0) 0f else dx
    val deltaY = if ((flags and 2) != 0) 0f else dy
    offsetRect(deltaX, deltaY)
}
