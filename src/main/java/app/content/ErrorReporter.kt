package app.content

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
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.google.android.gms.internal.measurement.c5_2
import com.google.android.gms.internal.measurement.w4_2
import com.google.android.gms.internal.measurement.z3_2
import app.R
import app.callbacks.ResultSink
import app.cards.SurfaceRestart
import app.compat.Drawables
import app.copy.CopyDialogContent
import app.copy.CopyDialogRestart
import app.copy.DefaultCopyContent
import app.copy.SurfaceContent
import app.crash2.CrashGuard
import app.download.FileDownloadTask
import app.jvm.JvmClassName
import app.lambdas.ComposableLambdas
import app.layout.LambdaElement
import timber.log.Timber
import app.models.ModelAsset
import app.models.ModelFiles
import app.models.ModelManager
import app.names.ClassId
import app.names.Name
import app.names.StandardClassIds
import app.popup.PopupProperties
import app.popup.Popups
import app.preview.ThemePreviewRestart
import app.res.TypedArrayChecks
import app.runtime.Composer
import app.settings.SettingsSection
import app.theme.ThemeLocals
import app.theme.ThemePreviewContent
import app.theme.ThemeState
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit
import app.ui.Alignment
import app.ui.EmptyModifier
import app.ui.Modifier
import app.view.DecorViews
import app.constant.JvmType
import app.constant.JvmTypeFactory
import app.constant.PrimitiveJvmType
import java.io.File
import java.io.IOException
import java.io.Serializable
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

abstract class ErrorReporter {

    companion object {
        const val NONE = 0

        @JvmField
        var sharedState: Any? = null

        @JvmStatic
        fun Modifier.applyModifier(block: (Any?) -> Unit): Modifier {
            // Chains a LambdaElement running block after this modifier.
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
            val rootStack = t.stackTrace
            val currentStack: Array<StackTraceElement?> = Throwable().stackTrace

            var keepCount = currentStack.size
            // Walks both traces from the bottom. Each equal pair is a common ancestor and is
            // nulled out, and the walk stops at the first mismatch. For example, with 10 current
            // frames whose last 4 match t's last 4, keepCount becomes 6.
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
            // Skips this helper's own frames so the merged trace starts at the real call site. The
            // !! holds because only indices at or above keepCount were nulled.
            while (startIndex < keepCount && currentStack[startIndex]!!.className == ErrorReporter::class.java.name) {
                startIndex++
            }

            val trimmed = keepCount - startIndex
            if (trimmed <= 0) return

            // Layout is caller frames, then one marker, then the original trace. With trimmed = 5
            // and 20 original frames: indices 0..4, then the marker at 5, then 6..25 (26 slots).
            val merged = arrayOfNulls<StackTraceElement>(rootStack.size + trimmed + 1)
            currentStack.copyInto(merged, 0, startIndex, keepCount)
            merged[trimmed] = StackTraceElement("\u0008\u0008\u0008(Call site wrapped", "\u0008", "\u0008", -1)
            rootStack.copyInto(merged, trimmed + 1)

            @Suppress("UNCHECKED_CAST")
            t.stackTrace = merged as Array<StackTraceElement>
        }

        @JvmStatic
        fun writeBundle(dest: Parcel, field: Int, value: Bundle?) {
            // A null value writes nothing, so the field is absent rather than encoded as null.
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
        fun writeTypedArray(dest: Parcel, field: Int, values: Array<Parcelable?>?, flags: Int) {
            if (values == null) return

            val sizeStart = beginHeader(dest, field)
            val count = values.size
            // Layout is the count, then per item either 0 for null or the item's byte length
            // followed by its bytes. The 1 is only a placeholder that is overwritten with the
            // length once the item is written.
            dest.writeInt(count)

            for (i in 0 until count) {
                val item = values[i]
                if (item == null) {
                    dest.writeInt(0)
                } else {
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
                    // List items are always written with flags 0, unlike the array variant.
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
                        // Bytes are signed, so 0x80..0xff are negative and land in the octal
                        // branch. The masks keep only the low 8 bits: byte 0xC8 (-56) gives
                        // "\310".
                        if (b >= 0x20 && b <= 0x7e) {
                            out.append(b.toInt().toChar())
                        } else {
                            out.append('\\')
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
            dest.writeInt(field or (value shl 16))
        }

        @JvmStatic
        fun beginHeader(dest: Parcel, field: Int): Int {
            val header = field or -0x10000
            dest.writeInt(header)
            dest.writeInt(0)
            return dest.dataPosition()
        }

        @JvmStatic
        fun endHeader(dest: Parcel, start: Int) {
            val current = dest.dataPosition()
            dest.setDataPosition(start - 4)
            dest.writeInt(current - start)
            dest.setDataPosition(current)
        }

        @JvmStatic
        fun showCopyTextDialog(
            textToCopy: String, type: String?,
            content: Function2<*, *, *>?,
            query: Alignment?, id: Long,
            onDismissRequest: Function0<*>,
            composer: Composer, changed: Int
        ) {
            composer.startRestartGroup(-384287529)
            // A slot of changed is compared against the composer only when the caller left it
            // zero. Otherwise the caller's value is trusted.
            val dirtyText = if ((changed and 6) == 0) (if (composer.changed(textToCopy)) 4 else 2) or changed else changed
            var dirty = (if ((changed and 0x30) == 0) dirtyText or (if (composer.changed(type)) 32 else 16) else dirtyText) or 0x180
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (composer.changed(query)) 2048 else 1024)
            }
            if ((changed and 0x6000) == 0) {
                dirty = dirty or (if (composer.changedLong(id)) 16384 else 8192)
            }
            if ((changed and 0x30000) == 0) {
                dirty = dirty or (if (composer.changed(onDismissRequest)) 131072 else 65536)
            }
            val content1: Function2<*, *, *>?
            if ((dirty and 0x12493) == 74898 && composer.isSkipping()) {
                composer.skipToGroupEnd()
                content1 = content
            } else {
                composer.startDefaults()
                // The caller's content is kept only when bit 0 of changed is set and defaults are
                // still valid. Otherwise the default content showing textToCopy is built.
                if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
                    composer.skipToGroupEnd()
                    content1 = content
                } else {
                    content1 = ComposableLambdas.composableLambda(composer, 1666822130, DefaultCopyContent(textToCopy, 0))
                }
                composer.endDefaults()
                val properties = PopupProperties(62)
                val popupContent = ComposableLambdas.composableLambda(
                    composer, 562889940,
                    CopyDialogContent(content1, type, textToCopy, onDismissRequest, 0)
                )
                // Shifting by 9 moves query's slot (bits 10-12), id's slot (13-15) and
                // onDismissRequest's slot (16-18) down into the popup's first three slots (masks
                // 0xe, 0x70, 0x380). 0x6c00 fills the popup's other slots.
                val shifted = dirty shr 9
                Popups.popup(
                    query, id, onDismissRequest, properties, popupContent, composer,
                    (shifted and 0xe) or 0x6c00 or (shifted and 0x70) or (shifted and 0x380)
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The restart lambda re-runs this function with the same arguments. content1 is
                // passed so that a default chosen here survives.
                scope.updateScope = CopyDialogRestart(textToCopy, type, content1, query, id, onDismissRequest, changed)
            }
        }

        @JvmStatic
        fun showSpacer(type: Int, action: Function0<*>, content: Function2<*, *, *>, composer: Composer, modifier: Modifier?) {
            composer.startRestartGroup(1939916534)
            val modifier1: Modifier?
            if ((((if (composer.changed(content)) 4 else 2) or type or (if (composer.changed(action)) 32 else 16) or 0x180) and 0x93) == 146 &&
                composer.isSkipping()
            ) {
                composer.skipToGroupEnd()
                modifier1 = modifier
            } else {
                val elevation = 8f
                val surfaceContent = ComposableLambdas.composableLambda(composer, 944386777, SurfaceContent(action, 2, content))
                val defaultModifier = EmptyModifier.DEFAULT
                c5_2.a(defaultModifier, null, 0L, 0L, elevation, surfaceContent, composer, 1769478, 30)
                modifier1 = defaultModifier
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateScope = SurfaceRestart(type, 1, action, modifier1, content)
            }
        }

        @JvmStatic
        fun showThemePreview(flags: Int, composer: Composer) {
            composer.startRestartGroup(1229275454)
            if (flags == 0 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                val theme = composer.consume(ThemeLocals.LOCAL_THEME) as ThemeState
                SettingsSection.section(
                    "Theme", null, null,
                    ComposableLambdas.composableLambda(composer, -752306740, ThemePreviewContent(theme, 1)),
                    composer, 3078, 6
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateScope = ThemePreviewRestart(flags, 8)
            }
        }

        @JvmStatic
        fun toTopLevelClassId(name: String): ClassId {
            return ClassId(StandardClassIds.TOP_LEVEL_PACKAGE, Name.identifier(name))
        }

        @JvmStatic
        fun toBuiltinClassId(name: String): ClassId {
            return ClassId(StandardClassIds.BUILTINS_PACKAGE, Name.identifier(name))
        }

        @JvmStatic
        fun invertMap(map: LinkedHashMap<*, *>) {
            val result: MutableMap<Any?, Any?> = LinkedHashMap(map.size)
            for ((key, value) in map) {
                result[value] = key
            }
        }

        @JvmStatic
        fun toArrayClassId(componentName: Name): ClassId {
            val arrayId = StandardClassIds.ARRAY_CLASS_ID
            return ClassId(arrayId.packageFqName, Name.identifier(componentName.asString() + arrayId.shortClassName().asString()))
        }

        @JvmStatic
        fun toPrimitiveClassId(name: String): ClassId {
            return ClassId(StandardClassIds.PRIMITIVES_PACKAGE, Name.identifier(name))
        }

        @JvmStatic
        fun toUnsignedClassId(primitiveId: ClassId): ClassId {
            // Prefixes "U" to the primitive's short name, so Int becomes UInt in the top-level
            // package.
            return ClassId(StandardClassIds.TOP_LEVEL_PACKAGE, Name.identifier("U" + primitiveId.shortClassName().asString()))
        }

        @JvmStatic
        @Throws(IOException::class)
        fun appendElement(self: Appendable, element: Any?, transform: ((Any?) -> CharSequence)?) {
            when {
                transform != null -> self.append(transform(element))
                // A null element is appended by Appendable as the text "null". A supplied
                // transform takes precedence over every other case.
                element == null || element is CharSequence -> self.append(element as CharSequence?)
                element is Char -> self.append(element)
                else -> self.append(element.toString())
            }
        }

        @JvmStatic
        suspend fun awaitResumed(lifecycle: Lifecycle, state: Lifecycle.State) {
            if (lifecycle.currentState.isAtLeast(state)) {
                return
            }
            // Resumes on the first emitted state at or above the target.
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
            if (shouldUnbox) {
                // Throws ClassCastException when unboxing is requested for a non-JvmType. Only
                // primitive types with a known primitive are replaced, by the object type named
                // after their wrapper class.
                val type = possiblyPrimitiveType as JvmType
                if (type is PrimitiveJvmType) {
                    val primitive = type.primitiveType
                    if (primitive != null) {
                        val internalName = JvmClassName.byFqName(primitive.wrapperFqName).internalName()
                        return JvmTypeFactory.createObjectType(internalName)
                    }
                }
            }
            return possiblyPrimitiveType
        }

        @JvmStatic
        fun parseUseCase(json: JSONObject?): ModelAsset? {
            // use_case, asset_uri, version_id and thresholds are required. A missing key or wrong
            // type throws JSONException and yields null, while rules_uri may be absent.
            var asset: ModelAsset? = null
            if (json == null) return null
            try {
                val useCase = json.getString("use_case")
                val assetUri = json.getString("asset_uri")
                val rulesUri = json.optString("rules_uri", null)
                val versionId = json.getInt("version_id")
                val manager = ModelManager
                val jsonArray = json.getJSONArray("thresholds")

                // Threshold parsing is guarded by the crash guard; any failure leaves it null
                var thresholds: FloatArray? = null
                // Thresholds stay null without parsing while ModelManager is flagged as crashing.
                if (!CrashGuard.isObjectCrashing(ModelManager::class.java)) {
                    try {
                        if (!CrashGuard.isObjectCrashing(manager) && jsonArray != null) {
                            try {
                                val values = FloatArray(jsonArray.length())
                                val length = jsonArray.length()
                                for (i in 0 until length) {
                                    try {
                                        // An entry that is not a JSON string stays 0f. A string
                                        // that is not a number throws NumberFormatException, which
                                        // reaches the catch below and drops all thresholds.
                                        values[i] = jsonArray.getString(i).toFloat()
                                    } catch (ignored: JSONException) {
                                    }
                                }
                                thresholds = values
                            } catch (e: Throwable) {
                                CrashGuard.handleThrowable(manager, e)
                                thresholds = null
                            }
                        }
                    } catch (e: Throwable) {
                        CrashGuard.handleThrowable(ModelManager::class.java, e)
                        thresholds = null
                    }
                }

                asset = ModelAsset(useCase, assetUri, rulesUri, versionId, thresholds)
            } catch (e: Exception) {
            }
            return asset
        }

        @JvmStatic
        fun toBundle(vararg pairs: Pair<String, Any?>): Bundle {
            val bundle = Bundle(pairs.size)

            for ((key, value) in pairs) {
                // The first matching branch wins, so order matters. Bundle precedes Parcelable,
                // CharSequence precedes Serializable, and a null value is stored as a null String.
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
                        // componentType is non-null for any array. String is tested before
                        // CharSequence so String[] keeps its exact type. Arrays of any other
                        // Serializable component are stored whole as one Serializable.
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
                        // Any value not matched above throws IllegalArgumentException naming its
                        // type and key.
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
            if (nextRunOverride != Long.MAX_VALUE && isPeriodic) {
                // With an override, the first period runs exactly at it. Later periods run no
                // earlier than 15 minutes after the last enqueue. Example: enqueue 1_000_000,
                // override 1_500_000 gives 1_900_000.
                if (periodCount == 0) return nextRunOverride

                // At least 15 minutes after the last enqueue
                val minNext = lastEnqueueTime + 900_000L
                return if (nextRunOverride < minNext) minNext else nextRunOverride
            }

            if (isBackedOff) {
                // Policy 2 grows linearly, the others exponentially
                val base: Long =
                    if (backoffPolicy == 2) {
                        backoffDelay * attemptCount
                    } else {
                        // Computes delay * 2^(attempt-1). Delay 30_000 at attempt 3 gives 120_000,
                        // while the linear policy gives 90_000.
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

                // In the first period with a flex window, the run moves to the start of the flex
                // window. Example: interval 3_600_000, flex 900_000 gives next + 2_700_000.
                if (flexDuration != intervalDuration && periodCount == 0) {
                    return intervalDuration - flexDuration + next
                }
                return next
            }

            // -1 marks a never-enqueued job, and Long.MAX_VALUE means no scheduled run. The
            // override is ignored for non-periodic work.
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
            // TimeUnit.convert truncates, so converting a larger unit from a smaller one gives 0.
            // In that case the inverse factor is divided out instead. Example: 1500 ms to seconds
            // gives factor 0, then 1500 / 1000 = 1.5.
            val sourceInTarget = targetUnit.toTimeUnit().convert(1L, sourceUnit.toTimeUnit())
            return if (sourceInTarget > 0) {
                value * sourceInTarget
            } else {
                // The source unit is smaller than the target unit: divide by the inverse factor
                val targetInSource = sourceUnit.toTimeUnit().convert(1L, targetUnit.toTimeUnit())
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
            // Long.MAX_VALUE on overflow.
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
        fun cleanupOldFiles(asset: ModelAsset, slots: ArrayList<Any?>) {
            val useCase = asset.useCase
            val version = asset.versionId

            // Delete files of other versions of this use case
            val modelDir: File? = ModelFiles.modelDirectory()
            if (modelDir != null) {
                val files: Array<File>? = modelDir.listFiles()
                if (files != null && files.isNotEmpty()) {
                    val keepPrefix = "${useCase}_${version}"
                    for (file in files) {
                        val name = file.name
                        if (name.startsWith(useCase, false) && !name.startsWith(keepPrefix, false)) {
                            file.delete()
                        }
                    }
                }
            }

            // Use the current version's file if present, otherwise download it
            val fileName = "${useCase}_${version}"
            val assetUri = asset.assetUri
            val callback = ResultSink(
                28,
                slots
            )
            val cachedFile = File(ModelFiles.modelDirectory(), fileName)
            // An existing file for this version is handed straight to the callback. Otherwise it
            // is downloaded to the same path, and the callback then receives the result.
            if (cachedFile.exists()) {
                callback.processCacheFile(cachedFile)
                return
            }
            FileDownloadTask(assetUri, cachedFile, callback).execute()
        }

        @JvmStatic
        fun findApplication(context: Context): Application {
            // Unwraps ContextWrapper layers until an Application is found. It throws once the
            // chain ends without one.
            if (context is Application) return context
            var currentContext = context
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
                // Skips to the first start tag. The root element must be pointer-icon.
                do {
                    next = parser.next()
                } while (next != XmlPullParser.START_TAG && next != XmlPullParser.END_DOCUMENT)

                if (next != XmlPullParser.START_TAG) {
                    throw IllegalArgumentException(
                        "Could not parse pointer-icon XML from resource " +
                                z3_2.x(context.resources, pointerIconId),
                    )
                }

                if (parser.name != "pointer-icon") {
                    throw IllegalArgumentException(
                        z3_2.x(context.resources, pointerIconId) +
                                " is not a valid pointer-icon XML",
                    )
                }

                val attributes = context.obtainStyledAttributes(parser, R.styleable.PointerIcon)
                try {
                    resourceId = attributes.getResourceId(R.styleable.PointerIcon_bitmap, 0)
                    TypedArrayChecks.checkAttribute(attributes, R.styleable.PointerIcon_hotSpotX)
                    hotspotX = attributes.getDimension(R.styleable.PointerIcon_hotSpotX, 0f)
                    TypedArrayChecks.checkAttribute(attributes, R.styleable.PointerIcon_hotSpotY)
                    hotspotY = attributes.getDimension(R.styleable.PointerIcon_hotSpotY, 0f)
                } finally {
                    // Recycled in finally, so an attribute check that throws still releases the
                    // TypedArray.
                    attributes.recycle()
                }
            }

            // A pointer icon without a bitmap resource is rejected.
            require(resourceId != 0) { "Failed requirement." }

            val drawable: Drawable = requireNotNull(Drawables.load(context, resourceId))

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
                // Empty bounds mean the drawable was never laid out. It is then sized to its
                // intrinsic size, which must be positive.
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

            return PointerIcon.create(
                bitmap,
                hotspotX.coerceIn(0f, bitmap.width - 1f),
                hotspotY.coerceIn(0f, bitmap.height - 1f),
            )
        }

        @JvmStatic
        fun applyWindowInsets(activity: FragmentActivity) {
            activity.window?.decorView?.let {
                DecorViews.apply(it)
            }
        }

        @JvmStatic
        fun logError(throwable: Throwable, format: String, vararg args: Any?) {
            // Trimmed before logging so the logged trace includes where the error was reported
            // from.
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

    abstract suspend fun dispatchInputEvent(input: Uri, event: InputEvent): Any?
    abstract suspend fun fetchUri(uri: Uri): Any?
    abstract fun setProgress(job: Any?, progress: Float)
    abstract suspend fun execute2(): Any?
    abstract fun measureValue(value: Any?): Float
}
