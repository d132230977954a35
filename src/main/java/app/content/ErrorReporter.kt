/*
 * Collects static helpers in the companion of an abstract class, whose abstract members are left
 * for subclasses. The report, reportError, reportFormatted, reportWithMessage and log overloads
 * all pass the throwable through logError or logThrowable, and those call trimStackTrace before
 * handing it to Timber. The Parcel writers share one layout: beginHeader writes a field tag and a
 * zero length, the payload follows, and endHeader goes back and fills in the payload's byte
 * length. Other helpers build Bundles, compute the next run time for scheduled work, convert
 * durations, build ClassIds, load pointer icons from XML, and show Compose popups, surfaces and a
 * theme preview.
 */
package app.content

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import android.view.InputEvent
import android.view.PointerIcon
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.google.android.gms.internal.measurement.w4_2
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import androidx.core.content.ContextCompat
import app.copy.CopyDialogContent
import app.copy.DefaultCopyContent
import app.copy.SurfaceContent
import kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmClassName
import app.layout.LambdaElement
import timber.log.Timber
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.name.StandardClassIds
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import app.res.TypedArrayChecks
import androidx.compose.runtime.Composable
import app.settings.ui.SettingsSection
import app.theme.ThemeLocals
import app.theme.ThemePreviewContent
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.material.Surface
import androidx.core.view.ViewCompat
import kotlin.reflect.jvm.internal.impl.load.kotlin.JvmType
import java.io.IOException
import java.io.Serializable
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import org.xmlpull.v1.XmlPullParser

abstract class ErrorReporter {

    companion object {
        const val NONE = 0

        @JvmField
        var sharedState: Any? = null

        /** The "Filled.Refresh" icon, built on first use by the debug menu and kept here. */
        @JvmField
        var refreshIcon: ImageVector? = null

        /** Hides the soft keyboard from the activity's focused window. */
        @JvmStatic
        fun hideKeyboard(activity: Activity) {
            // When nothing has focus, the decor view is used instead, so there is always a window
            // token to pass; the flags argument is 0.
            val view = activity.currentFocus ?: activity.window.decorView
            activity.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        @JvmStatic
        fun Modifier.applyModifier(block: (Any?) -> Unit): Modifier {
            // The LambdaElement holding block is added after every element already in this chain.
            return this.then(LambdaElement(block))
        }

        @JvmStatic
        fun resolveEnum(names: Set<Enum<*>>, preferred: Enum<*>?, alt1: Enum<*>?, alt2: Enum<*>?, preferSingle: Boolean): Enum<*>? {
            if (preferSingle) {
                val chosen3 = when {
                    names.contains(preferred) -> preferred
                    names.contains(alt1) -> alt1
                    else -> null
                }
                // chosen3 == preferred also holds when both are null, so with no match, a null
                // preferred and alt2 equal to alt1, the result is null.
                if (chosen3 == preferred && alt2 == alt1) {
                    return null
                }
                return alt2 ?: chosen3
            }

            val filtered = if (alt2 != null) (names - alt2).toSet() else names
            return filtered.singleOrNull()
        }

        @JvmStatic
        fun trimStackTrace(t: Throwable) {
            // Splices the frames of the current call site in front of t's own frames, with a
            // separator frame between them. Example: t has 10 frames, and this call has 8, of
            // which the outermost 5 match t's outermost 5 and the first 2 are ErrorReporter
            // frames. keepCount ends at 3 and startIndex at 2, so one caller frame is kept, and
            // the merged trace has 1 + 1 + 10 = 12 frames.
            val rootStack = t.stackTrace
            val currentStack: Array<StackTraceElement?> = Throwable().stackTrace

            var keepCount = currentStack.size
            // Walks both traces from their outermost frame inward and stops at the first pair that
            // differs. The matching frames are dropped because t's trace already holds them.
            for (i in 0 until currentStack.size) {
                val tIndex = rootStack.size - 1 - i
                val expectedFrame = t.stackTrace.getOrNull(tIndex)
                if (expectedFrame != null && currentStack[currentStack.size - 1 - i] == expectedFrame) {
                    keepCount--
                    currentStack[currentStack.size - 1 - i] = null // frame shared with the original trace
                } else {
                    break
                }
            }

            var startIndex = 0
            // Skips the helper's own frames at the top, so the first frame kept is the caller that
            // reported the error. This only works while the logging wrappers stay in ErrorReporter
            // or its Companion.
            while (startIndex < keepCount && (currentStack[startIndex]!!.className == ErrorReporter::class.java.name || currentStack[startIndex]!!.className == Companion::class.java.name)) {
                startIndex++
            }

            val trimmed = keepCount - startIndex
            // If no caller frame is left, t's trace is not changed at all.
            if (trimmed <= 0) return

            // The array size counts the kept caller frames, one separator frame, and all of t's
            // original frames.
            val merged = arrayOfNulls<StackTraceElement>(rootStack.size + trimmed + 1)
            currentStack.copyInto(merged, 0, startIndex, keepCount)
            merged[trimmed] = StackTraceElement("\u0008\u0008\u0008(Call site wrapped", "\u0008", "\u0008", -1)
            rootStack.copyInto(merged, trimmed + 1)

            @Suppress("UNCHECKED_CAST")
            t.stackTrace = merged as Array<StackTraceElement>
        }

        @JvmStatic
        fun writeBundle(dest: Parcel, field: Int, value: Bundle?) {
            // A null value writes nothing, not even a header, so the field is simply missing from
            // the parcel.
            if (value == null) return
            val sizeStart = beginHeader(dest, field)
            dest.writeBundle(value)
            endHeader(dest, sizeStart)
        }

        @JvmStatic
        fun writeBinder(dest: Parcel, field: Int, value: IBinder?) {
            if (value == null) return
            val sizeStart = beginHeader(dest, field)
            dest.writeStrongBinder(value)
            endHeader(dest, sizeStart)
        }

        @JvmStatic
        fun writeParcelable(dest: Parcel, field: Int, value: Parcelable?, flags: Int) {
            if (value == null) return
            val sizeStart = beginHeader(dest, field)
            value.writeToParcel(dest, flags)
            endHeader(dest, sizeStart)
        }

        @JvmStatic
        fun writeString(dest: Parcel, field: Int, value: String?) {
            if (value == null) return
            val sizeStart = beginHeader(dest, field)
            dest.writeString(value)
            endHeader(dest, sizeStart)
        }

        @JvmStatic
        fun writeTypedArray(dest: Parcel, field: Int, values: Array<out Parcelable?>?, flags: Int) {
            // A null array writes nothing. Otherwise the payload is the element count, and then
            // for each element either the int 0 (for null) or a size slot followed by the
            // element's own bytes.
            if (values == null) return

            val sizeStart = beginHeader(dest, field)
            val count = values.size
            dest.writeInt(count)

            for (i in 0 until count) {
                val item = values[i]
                if (item == null) {
                    dest.writeInt(0)
                } else {
                    // A 1 is written first as a placeholder. Once the element has been written,
                    // the position moves back so the placeholder can be replaced with the
                    // element's byte size, then returns to the end. An element writing 8 bytes
                    // leaves 8 in its slot.
                    val offsetStart = dest.dataPosition()
                    dest.writeInt(1)
                    val itemStart = dest.dataPosition()
                    item.writeToParcel(dest, flags)
                    val itemEnd = dest.dataPosition()
                    dest.setDataPosition(offsetStart)
                    dest.writeInt(itemEnd - itemStart)
                    dest.setDataPosition(itemEnd)
                }
            }

            endHeader(dest, sizeStart)
        }

        @JvmStatic
        fun writeParcelableListSlot(dest: Parcel, field: Int, values: List<Parcelable?>?) {
            if (values == null) return

            val sizeStart = beginHeader(dest, field)
            val count = values.size
            dest.writeInt(count)

            for (i in 0 until count) {
                val item = values[i]
                if (item == null) {
                    dest.writeInt(0)
                } else {
                    val offsetStart = dest.dataPosition()
                    dest.writeInt(1)
                    val itemStart = dest.dataPosition()
                    item.writeToParcel(dest, 0)
                    val itemEnd = dest.dataPosition()
                    dest.setDataPosition(offsetStart)
                    dest.writeInt(itemEnd - itemStart)
                    dest.setDataPosition(itemEnd)
                }
            }

            endHeader(dest, sizeStart)
        }

        @JvmStatic
        fun escapeBytes(bytes: w4_2): String {
            // Escapes each byte at indexes 0 until bytes.f(), reading it with bytes.a(i). Bytes
            // with a named C escape get that escape, printable ASCII 0x20..0x7e is copied as is,
            // and every other byte becomes a backslash and three octal digits.
            val out = StringBuilder(bytes.f())
            for (i in 0 until bytes.f()) {
                val b = bytes.a(i)
                when (b) {
                    '\n'.code.toByte() -> out.append("\\n")
                    '\r'.code.toByte() -> out.append("\\r")
                    '\t'.code.toByte() -> out.append("\\t")
                    '"'.code.toByte() -> out.append("\\\"")
                    '\''.code.toByte() -> out.append("\\'")
                    '\\'.code.toByte() -> out.append("\\\\")
                    7.toByte() -> out.append("\\a")
                    8.toByte() -> out.append("\\b")
                    12.toByte() -> out.append("\\f")
                    11.toByte() -> out.append("\\v")

                    else -> {
                        // Bytes are signed, so values 0x80..0xff are negative here, fail this test
                        // and take the octal branch.
                        if (b >= 0x20 && b <= 0x7e) {
                            out.append(b.toInt().toChar())
                        } else {
                            out.append('\\')
                            // The three digits take bits 7-6, 5-3 and 2-0. Byte 27 becomes \033.
                            // Byte -1 sign-extends, but the masks keep only its low 8 bits, so it
                            // becomes \377.
                            out.append((48 + (b.toInt() ushr 6 and 3)).toChar())
                            out.append((48 + (b.toInt() ushr 3 and 7)).toChar())
                            out.append((48 + (b.toInt() and 7)).toChar())
                        }
                    }
                }
            }
            return out.toString()
        }

        @JvmStatic
        fun writeHeader(dest: Parcel, field: Int, value: Int) {
            // Packs a short field: the field id goes in the low 16 bits and value in the high 16
            // bits, so field 2 with value 4 writes 0x00040002.
            dest.writeInt(field or (value shl 16))
        }

        @JvmStatic
        fun beginHeader(dest: Parcel, field: Int): Int {
            // The high 16 bits set to all ones mark that a separate int length follows. Field 3
            // gives 0xFFFF0003.
            val header = field or -0x10000
            dest.writeInt(header)
            dest.writeInt(0)
            // The position returned is just past the zero placeholder, which is where the payload
            // starts. endHeader needs this exact value.
            return dest.dataPosition()
        }

        @JvmStatic
        fun endHeader(dest: Parcel, start: Int) {
            val current = dest.dataPosition()
            // The length slot sits 4 bytes before start. It receives the payload size, and then
            // the position goes back to the end so later writes append. With a 12-byte payload,
            // the slot holds 12.
            dest.setDataPosition(start - 4)
            dest.writeInt(current - start)
            dest.setDataPosition(current)
        }

        @JvmStatic
        @Composable
        fun showCopyTextDialog(
            textToCopy: String, type: String?,
            content: (@Composable () -> Unit)?,
            query: Alignment, id: Long,
            onDismissRequest: () -> Unit,
        ) {
            // The caller's content is kept when given. Otherwise the default content showing
            // textToCopy is built.
            val content1: @Composable () -> Unit = content ?: { DefaultCopyContent(textToCopy) }
            // A focusable popup takes key input and can be dismissed by the back gesture, which
            // calls onDismissRequest.
            val properties = PopupProperties(focusable = true)
            // id is the popup's offset packed as x in the high and y in the low 32 bits.
            Popup(query, IntOffset((id shr 32).toInt(), id.toInt()), onDismissRequest, properties) {
                CopyDialogContent(content1, type, textToCopy, onDismissRequest)
            }
        }

        @JvmStatic
        @Composable
        fun showSpacer(action: () -> Unit, content: @Composable () -> Unit, modifier: Modifier = Modifier) {
            // The surface is raised by a fixed 8dp elevation. The click action and content are
            // passed on to SurfaceContent.
            val elevation = 8.dp
            Surface(modifier, elevation = elevation) {
                SurfaceContent(action, content)
            }
        }

        @JvmStatic
        @Composable
        fun showThemePreview() {
            // Reads the theme from the composition, so the preview follows whatever theme the
            // nearest provider supplies.
            val theme = ThemeLocals.LOCAL_THEME.current
            SettingsSection("Theme") {
                ThemePreviewContent(theme)
            }
        }

        @JvmStatic
        fun toTopLevelClassId(name: String): ClassId {
            // Places the bare name in the base Kotlin package, so "Int" names the class Int in
            // that package.
            return ClassId(StandardClassIds.INSTANCE.getBASE_KOTLIN_PACKAGE(), Name.identifier(name))
        }

        @JvmStatic
        fun toBuiltinClassId(name: String): ClassId {
            // The same as toTopLevelClassId, but the name goes in the base collections package.
            return ClassId(StandardClassIds.INSTANCE.getBASE_COLLECTIONS_PACKAGE(), Name.identifier(name))
        }

        @JvmStatic
        fun invertMap(map: LinkedHashMap<*, *>): Map<Any?, Any?> {
            // Each value becomes a key and its key becomes the value. When values repeat, the
            // later key overwrites the earlier one, so {a=1, b=1} gives {1=b}.
            val result: MutableMap<Any?, Any?> = LinkedHashMap(map.size)
            for ((key, value) in map) {
                result[value] = key
            }
            return result
        }

        @JvmStatic
        fun toArrayClassId(componentName: Name): ClassId {
            val arrayId = StandardClassIds.INSTANCE.array
            // The array class's short name is appended to the component name in the array's
            // package. If that short name is "Array", the component Int gives IntArray.
            return ClassId(arrayId.packageFqName, Name.identifier(componentName.asString() + arrayId.shortClassName.asString()))
        }

        @JvmStatic
        fun toPrimitiveClassId(name: String): ClassId {
            // The name is placed in the base ranges package.
            return ClassId(StandardClassIds.INSTANCE.getBASE_RANGES_PACKAGE(), Name.identifier(name))
        }

        @JvmStatic
        fun toUnsignedClassId(primitiveId: ClassId): ClassId {
            // Adds "U" in front of the short name in the base Kotlin package, so a ClassId whose
            // short name is Int gives UInt.
            return ClassId(StandardClassIds.INSTANCE.getBASE_KOTLIN_PACKAGE(), Name.identifier("U" + primitiveId.shortClassName.asString()))
        }

        @JvmStatic
        @Throws(IOException::class)
        fun appendElement(self: Appendable, element: Any?, transform: ((Any?) -> CharSequence)?) {
            // A transform, when given, always wins. Otherwise CharSequence and null go in
            // directly, Char uses the char overload, and anything else is appended as its
            // toString(). By the Appendable contract, a null CharSequence appends the text "null".
            when {
                transform != null -> self.append(transform(element))
                element == null || element is CharSequence -> self.append(element as CharSequence?)
                element is Char -> self.append(element)
                else -> self.append(element.toString())
            }
        }

        @JvmStatic
        suspend fun awaitResumed(lifecycle: Lifecycle, state: Lifecycle.State) {
            // This check lets the function return at once when the lifecycle is already at or past
            // the state, without collecting the flow.
            if (lifecycle.currentState.isAtLeast(state)) {
                return
            }
            val reached = lifecycle.currentStateFlow.firstOrNull { it.isAtLeast(state) }
            if (reached != null) {
                return
            }
            // The state flow ended without reaching the state: suspend until cancelled
            suspendCancellableCoroutine<Nothing> { }
        }

        @JvmStatic
        fun unwrapPrimitiveType(
            possiblyPrimitiveType: Any,
            shouldUnbox: Boolean
        ): Any {
            // When shouldUnbox is true, the argument must be a JvmType, or the cast throws. A
            // primitive with a known JVM primitive type is replaced by the object type of its
            // wrapper class, in internal slash form: int becomes java/lang/Integer. Every other
            // input is returned unchanged.
            if (shouldUnbox) {
                val type = possiblyPrimitiveType as JvmType
                if (type is JvmType.Primitive) {
                    val primitive = type.jvmPrimitiveType
                    if (primitive != null) {
                        val internalName = JvmClassName.byFqNameWithoutInnerClasses(primitive.wrapperFqName).internalName
                        return JvmType.Object(internalName)
                    }
                }
            }
            return possiblyPrimitiveType
        }

        @JvmStatic
        fun toBundle(vararg pairs: Pair<String, Any?>): Bundle {
            // Pairs are matched top to bottom, and the first branch that fits decides the put
            // call. Bundle and CharSequence are tested before Parcelable, and boxed primitives
            // before Serializable. A null value is stored as a null String.
            val bundle = Bundle(pairs.size)

            for ((key, value) in pairs) {
                when (value) {
                    null -> bundle.putString(key, null)
                    is Boolean -> bundle.putBoolean(key, value)
                    is Byte -> bundle.putByte(key, value)
                    is Char -> bundle.putChar(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Float -> bundle.putFloat(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Short -> bundle.putShort(key, value)
                    is Bundle -> bundle.putBundle(key, value)
                    is CharSequence -> bundle.putCharSequence(key, value)
                    is Parcelable -> bundle.putParcelable(key, value)
                    is BooleanArray -> bundle.putBooleanArray(key, value)
                    is ByteArray -> bundle.putByteArray(key, value)
                    is CharArray -> bundle.putCharArray(key, value)
                    is DoubleArray -> bundle.putDoubleArray(key, value)
                    is FloatArray -> bundle.putFloatArray(key, value)
                    is IntArray -> bundle.putIntArray(key, value)
                    is LongArray -> bundle.putLongArray(key, value)
                    is ShortArray -> bundle.putShortArray(key, value)

                    is Array<*> -> {
                        // Object arrays are sorted by their runtime component type rather than by
                        // their contents. String is tested before CharSequence because String is
                        // itself a CharSequence. Any other Serializable component type stores the
                        // whole array through putSerializable.
                        val componentType = value.javaClass.componentType!!
                        when {
                            android.os.Parcelable::class.java.isAssignableFrom(componentType) -> {
                                @Suppress("UNCHECKED_CAST")
                                val v = value as Array<android.os.Parcelable>
                                bundle.putParcelableArray(key, v)
                            }
                            String::class.java.isAssignableFrom(componentType) -> {
                                @Suppress("UNCHECKED_CAST")
                                val v = value as Array<String>
                                bundle.putStringArray(key, v)
                            }
                            CharSequence::class.java.isAssignableFrom(componentType) -> {
                                @Suppress("UNCHECKED_CAST")
                                val v = value as Array<CharSequence>
                                bundle.putCharSequenceArray(key, v)
                            }
                            java.io.Serializable::class.java.isAssignableFrom(componentType) -> {
                                bundle.putSerializable(key, value as Serializable)
                            }
                            else -> {
                                throw IllegalArgumentException(
                                    "Illegal value array type ${componentType.canonicalName} for key \"$key\""
                                )
                            }
                        }
                    }

                    is java.io.Serializable -> bundle.putSerializable(key, value)
                    is android.os.IBinder -> bundle.putBinder(key, value)
                    is Size -> bundle.putSize(key, value)
                    is SizeF -> bundle.putSizeF(key, value)
                    else -> {
                        // Throws IllegalArgumentException when a value matches no branch. Keys put
                        // before that point stay in the discarded bundle.
                        throw IllegalArgumentException(
                            "Illegal value type ${value.javaClass.canonicalName} for key \"$key\""
                        )
                    }
                }
            }

            return bundle
        }

        @JvmStatic
        fun computeNextBackoff(
            isBackedOff: Boolean,
            attemptCount: Int,
            backoffPolicy: Int,
            backoffDelay: Long,
            lastEnqueueTime: Long,
            periodCount: Int,
            isPeriodic: Boolean,
            initialDelay: Long,
            flexDuration: Long,
            intervalDuration: Long,
            nextRunOverride: Long
        ): Long {
            // The override only applies to periodic work. The first period runs exactly at the
            // override. Later periods run at the override or at lastEnqueueTime plus 900000 ms,
            // whichever is later. For non-periodic work the override is ignored.
            if (nextRunOverride != Long.MAX_VALUE && isPeriodic) {
                if (periodCount == 0) return nextRunOverride

                // At least 15 minutes after the last enqueue
                val minNext = lastEnqueueTime + 900_000L
                return if (nextRunOverride < minNext) minNext else nextRunOverride
            }

            // Backoff is checked before the periodic case, so periodic work that is backed off
            // also uses this path.
            if (isBackedOff) {
                // Policy 2 grows linearly, the others exponentially
                val base: Long =
                    if (backoffPolicy == 2) {
                        // With a 30000 ms delay on attempt 3, the linear policy gives 90000. The
                        // other branch gives 30000 times 2 to the power 2, which is 120000.
                        backoffDelay * attemptCount
                    } else {
                        Math.scalb(backoffDelay.toFloat(), attemptCount - 1).toLong()
                    }

                // Capped at 5 hours
                val capped =
                    if (base > 18_000_000L) 18_000_000L else base

                return lastEnqueueTime + capped
            }

            if (isPeriodic) {
                val next =
                    if (periodCount == 0) lastEnqueueTime + initialDelay
                    else lastEnqueueTime + intervalDuration

                // Only in the first period does a flex window shorter than the interval push the
                // run toward the interval's end. With interval 3600000, flex 900000 and
                // initialDelay 0, the run is lastEnqueueTime plus 2700000.
                if (flexDuration != intervalDuration && periodCount == 0) {
                    return intervalDuration - flexDuration + next
                }
                return next
            }

            // lastEnqueueTime -1 means there is no enqueue time, so the result is Long.MAX_VALUE,
            // which lies beyond any real time.
            if (lastEnqueueTime == -1L) {
                return Long.MAX_VALUE
            }

            return lastEnqueueTime + initialDelay
        }

        @JvmStatic
        fun convertDuration(
            value: Double,
            sourceUnit: DurationUnit,
            targetUnit: DurationUnit
        ): Double {
            // TimeUnit.convert truncates, so this factor is 0 whenever the source unit is smaller
            // than the target. Seconds to milliseconds gives 1000, so the value is multiplied by
            // 1000.
            val sourceInTarget = targetUnit.toTimeUnit().convert(1L, sourceUnit.toTimeUnit())
            return if (sourceInTarget > 0) {
                value * sourceInTarget
            } else {
                // The source unit is smaller than the target unit: divide by the inverse factor
                val targetInSource = sourceUnit.toTimeUnit().convert(1L, targetUnit.toTimeUnit())
                // Milliseconds to seconds gives factor 0 above. The inverse factor 1000 is used
                // here, so 1500.0 becomes 1.5.
                value / targetInSource
            }
        }

        @JvmStatic
        fun convertTimeValue(
            sourceDuration: Long,
            sourceUnit: DurationUnit,
            targetUnit: DurationUnit
        ): Long {
            // TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE or
            // Long.MAX_VALUE on overflow, so 1999 ms becomes 1 s.
            return targetUnit.toTimeUnit().convert(sourceDuration, sourceUnit.toTimeUnit())
        }

        @JvmStatic
        fun convertTimeValueRounded(
            time: Long,
            sourceUnit: DurationUnit,
            targetUnit: DurationUnit
        ): Long {
            return targetUnit.toTimeUnit().convert(time, sourceUnit.toTimeUnit())
        }

        @JvmStatic
        fun findApplication(context: Context): Application {
            if (context is Application) return context
            var currentContext = context
            // Follows baseContext links through the wrapper chain and returns the first
            // Application found. The walk ends at the first context that is not a ContextWrapper,
            // and then the method throws.
            while (currentContext is ContextWrapper) {
                currentContext = currentContext.baseContext
                if (currentContext is Application) return currentContext
            }
            throw IllegalStateException(
                "Could not find an Application in the given context: $context",
            )
        }

        @JvmStatic
        fun loadPointerIcon(context: Context, pointerIconId: Int): PointerIcon {
            var hotspotX = 0f
            var hotspotY = 0f
            var resourceId = 0

            context.resources.getXml(pointerIconId).use { parser ->
                var next: Int
                // Skips everything before the first start tag. Reaching the end of the document
                // first means the resource has no elements.
                do {
                    next = parser.next()
                } while (next != XmlPullParser.START_TAG && next != XmlPullParser.END_DOCUMENT)

                if (next != XmlPullParser.START_TAG) {
                    throw IllegalArgumentException(
                        "Could not parse pointer-icon XML from resource " +
                                ResourceUtils.resourceName(context.resources, pointerIconId),
                    )
                }

                if (parser.name != "pointer-icon") {
                    throw IllegalArgumentException(
                        ResourceUtils.resourceName(context.resources, pointerIconId) +
                                " is not a valid pointer-icon XML",
                    )
                }

                // Reads the bitmap reference and both hotspot dimensions. Recycling happens in
                // finally, so the TypedArray is returned even if a check throws.
                val attributes = context.obtainStyledAttributes(parser, R.styleable.PointerIcon)
                try {
                    resourceId = attributes.getResourceId(R.styleable.PointerIcon_bitmap, 0)
                    TypedArrayChecks.checkAttribute(attributes, R.styleable.PointerIcon_hotSpotX)
                    hotspotX = attributes.getDimension(R.styleable.PointerIcon_hotSpotX, 0f)
                    TypedArrayChecks.checkAttribute(attributes, R.styleable.PointerIcon_hotSpotY)
                    hotspotY = attributes.getDimension(R.styleable.PointerIcon_hotSpotY, 0f)
                } finally {
                    attributes.recycle()
                }
            }

            // A pointer-icon element without a bitmap attribute leaves resourceId at 0 and fails
            // this requirement.
            require(resourceId != 0) { "Failed requirement." }

            val drawable: Drawable = requireNotNull(ContextCompat.getDrawable(context, resourceId))

            // If this drawable is a BitmapDrawable and its intrinsic size matches its bitmap,
            // we can use the bitmap directly.
            val bitmap: Bitmap
            if (drawable is BitmapDrawable &&
                drawable.bitmap.width == drawable.intrinsicWidth &&
                drawable.bitmap.height == drawable.intrinsicHeight
            ) {
                bitmap = drawable.bitmap
            } else {
                val config = Bitmap.Config.ARGB_8888
                val bounds = drawable.bounds
                val width: Int
                val height: Int
                // Empty bounds mean the drawable has not been laid out. It is then sized to its
                // intrinsic size, which must be positive. Otherwise the existing bounds are used.
                if (bounds.left == 0 && bounds.top == 0 && bounds.right == 0 && bounds.bottom == 0) {
                    width = drawable.intrinsicWidth
                    height = drawable.intrinsicHeight
                    require(width > 0 && height > 0) { "Drawables that aren't laid out must have an intrinsic size" }
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    bounds.set(drawable.bounds)
                } else {
                    width = bounds.width()
                    height = bounds.height()
                    require(width > 0 && height > 0) { "The drawable must have a width and height that are > 0" }
                }
                bitmap = Bitmap.createBitmap(width, height, config)
                val canvas = Canvas(bitmap)
                // The translation moves the drawable's bounds origin to the bitmap's top-left
                // corner. Bounds starting at (10, 5) are drawn shifted by (-10, -5).
                canvas.translate(-bounds.left.toFloat(), -bounds.top.toFloat())
                drawable.draw(canvas)
            }

            // A hotspot outside the bitmap is only logged; it is clamped below
            if (hotspotX >= bitmap.width || hotspotY >= bitmap.height) {
                val tree = Timber.Forest
                tree.d("Hotspot: %f,%f", hotspotX, hotspotY)
                tree.d("Drawable size: %dx%d", drawable.intrinsicWidth, drawable.intrinsicHeight)
                val exception = IllegalArgumentException("Hotspot was outside bounds")
                tree.e(exception)
            }

            // Each hotspot is clamped to the last pixel of the bitmap: on a bitmap 32 pixels wide,
            // x = 40 becomes 31, and negative values become 0.
            return PointerIcon.create(
                bitmap,
                hotspotX.coerceIn(0f, bitmap.width - 1f),
                hotspotY.coerceIn(0f, bitmap.height - 1f),
            )
        }

        @JvmStatic
        fun applyWindowInsets(activity: FragmentActivity) {
            // Does nothing when the activity has no window. Otherwise it asks the decor view to
            // dispatch window insets again.
            activity.window?.decorView?.let {
                ViewCompat.requestApplyInsets(it)
            }
        }

        @JvmStatic
        fun logError(throwable: Throwable, format: String, vararg args: Any?) {
            // The trace must be trimmed first, so the log entry shows the caller's frames ahead of
            // the original ones.
            trimStackTrace(throwable)
            Timber.e(throwable, format, *args)
        }

        @JvmStatic
        fun logThrowable(e1: Throwable): Unit {
            trimStackTrace(e1)
            Timber.e(e1)
        }

        @JvmStatic
        fun report(throwable: Throwable) = logThrowable(throwable)

        @JvmStatic
        fun report(throwable: Throwable, format: String, vararg args: Any?) = logError(throwable, format, *args)

        @JvmStatic
        fun reportError(throwable: Throwable) = logThrowable(throwable)

        @JvmStatic
        fun reportFormatted(throwable: Throwable, format: String, vararg args: Any?) = logError(throwable, format, *args)

        @JvmStatic
        fun reportWithMessage(throwable: Throwable, message: String) = logError(throwable, message)

        @JvmStatic
        fun log(throwable: Throwable, format: String, vararg args: Any?) = logError(throwable, format, *args)
    }

    /**
     * These abstract members are implemented by subclasses. The companion helpers are static and
     * call none of them.
     */
    abstract suspend fun dispatchInputEvent(input: Uri, event: InputEvent): Any?
    abstract suspend fun fetchUri(uri: Uri): Any?
    abstract fun setProgress(job: Any?, progress: Float)
    abstract suspend fun execute2(): Any?
    abstract fun measureValue(value: Any?): Float
}
