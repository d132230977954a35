// Members of the ListCopy bag that wait on classes still out of the build (Compose, kotlin-reflect
// and other parts' classes under made-up packages); move each back into ListCopy once what it
// needs compiles.
package app.util5

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ComponentInfo
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.os.StrictMode
import android.os.SystemClock
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ScaleXSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TtsSpan
import android.text.style.UnderlineSpan
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.transition.TransitionSet

import app.trello.export.TeamFunction

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.common.ui.BaseFragment

import app.debugmenu.ComposeDefaults
import app.debugmenu.RepositoryContent
import app.debugmenu.ScreenState

import ui.layout.ProgressEvent

import app.ui2.ActivityResultCallback
import app.ui2.SystemUiVisibilityListener

import types.ExtrasHolder
import types.GuideAnchor

import runtime.ExportTarget
import runtime.RecomposeScope

import jvmtype.JvmType
import jvmtype.JvmTypeFactory

import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.Locale

import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.u_2

import layout.CaptureViewState
import layout.LayoutNode

import declarations.CallableDecl
import declarations.ClassDecl
import declarations.ConstructorDecl
import declarations.ContainerDecl
import declarations.FunctionDecl

import shared.JvmSignatures
import shared.SharedHolder

import members.GetterDecl
import members.NamedDecl
import members.ReceiverDecl
import members.SimpleFunctionDecl
import members.VariableDecl

import text.IntParser

import richtext.RangeChecks
import richtext.SpanStyle
import richtext.StyledRange
import richtext.StyledText
import richtext.VerbatimAnnotation

import graphics.CameraController
import graphics.ColorLong

import font.FontResolver
import font.PageStage

import state.StateEntry

import names.QualifiedName

import density.ScreenDensity

import style.EmptyForeground
import style.SolidForeground

import locale.LocaleSpans

import common.Commons

import duration.TimeUnit2

import collections.ListUtils

import ranges.NumberRange

import restart.TitledActionRestart

import mapping.MappingMode

import typemap.TypeMapping

import builtins.BuiltInNames
import builtins.BuiltInTypes

import checks.DescriptorChecks

import listeners.AttachStateListener

import transitions.DelayedTransition

import modifier.UiModifier

import composables.ComposableBlock

import content.ModifierContent

import contracts.PickerContract

import launcher.LauncherHandle

import app.capi.Await
import app.shape.IntentUtils
import app.shape.MathUtils
import app.content.ErrorReporter

/**
 * Gathers unrelated static helpers: field readers for a size-prefixed Parcel layout, a packed Long
 * duration encoding, conversion of styled text into an Android SpannableString, JVM method
 * signatures for declarations, two composable functions, and file, font, resource and
 * activity-result utilities. The Parcel readers share one protocol. Each field header goes through
 * readHeaderSize, and a size of zero means null. After a read, the position is set to the field
 * start plus that size, so the next header is found even if the value used fewer bytes.
 * readObjectHeader returns an end offset that checkFullyRead later compares with the final
 * position. The duration builders all end in durationFromNanos or encodeLongDuration, which use
 * the low bit to record the unit.
 */
object ListCopyRest {
    @JvmField
    var sharedHolder: SharedHolder? = null

    /**
     * Also a plain static field that starts null; callers must handle the null case.
     */
    @JvmField
    var stateEntry: StateEntry? = null

    const val NO_FLAGS = 0
    const val DEFAULT_MODE = 0

    @JvmStatic
    fun readBoolean(parcel: Parcel, i: Int): Boolean {
        // The header must declare exactly 4 bytes, or enforceSize throws a ParseException. Any
        // nonzero int then reads as true, so 2 and -1 both give true.
        enforceSize(parcel, i, 4)
        return parcel.readInt() != 0
    }

    @JvmStatic
    fun readIBinder(parcel: Parcel, i: Int): IBinder? {
        // Unlike the fixed-size readers, this one uses the declared size: zero means the binder
        // was written as absent.
        val readHeaderSize: Int = readHeaderSize(parcel, i)
        val dataPosition = parcel.dataPosition()
        if (readHeaderSize == 0) {
            return null
        }
        val readStrongBinder = parcel.readStrongBinder()
        // Skips to the declared end of the field rather than trusting how far readStrongBinder
        // moved.
        parcel.setDataPosition(dataPosition + readHeaderSize)
        return readStrongBinder
    }

    @JvmStatic
    fun readIntField(parcel: Parcel, i: Int): Int {
        // Checks that the declared size is exactly 4 before reading, so a field written with a
        // different size fails loudly instead of being misread.
        enforceSize(parcel, i, 4)
        return parcel.readInt()
    }

    @JvmStatic
    fun readLongField(parcel: Parcel, i: Int): Long {
        // A long field must declare 8 bytes; a 4-byte int field read here throws instead of
        // consuming part of the next field.
        enforceSize(parcel, i, 8)
        return parcel.readLong()
    }

    // The size sits in the high 16 bits of the header, unless they are all set; then it follows as an int.
    @JvmStatic
    fun readHeaderSize(parcel: Parcel, i: Int): Int {
        // For example, header 0x00040002 has high bits 0x0004, which are not all set, so the size
        // is 4. Header 0xFFFF0002 has all high bits set, so the size is read as the next int and
        // the parcel moves forward 4 bytes.
        return if (i and -0x10000 != -0x10000) {
            (i shr 16) and 0xFFFF
        } else {
            parcel.readInt()
        }
    }

    @JvmStatic
    fun requireOwner(t: LayoutNode): CaptureViewState {
        // Fails fast when the node has no owner, so callers can use the result without a null
        // check.
        return t.owner
            ?: throw IllegalStateException("LayoutNode should be attached to an owner")
    }

    @JvmStatic
    fun skipField(parcel: Parcel, i: Int) {
        // Reads the size, which may consume an extra int for a long header, and then jumps past
        // the value without decoding it.
        val readHeaderSize: Int = readHeaderSize(parcel, i)
        parcel.setDataPosition(parcel.dataPosition() + readHeaderSize)
    }

    @JvmStatic
    fun dropPrefix(name: QualifiedName, prefix: QualifiedName): QualifiedName {
        val linkedList = name.unsafe
        val list = prefix.unsafe
        // The text check runs only when the names differ and the prefix is not root. The prefix
        // must match the start and be followed by a dot. For example, name a.bcd with prefix a.bc
        // fails, because the next character is 'd', so the name is returned unchanged.
        if (name != prefix && !list.isRoot()) {
            val fullText = linkedList.text
            val prefixText = list.text
            if (!IntParser.startsWith(fullText, prefixText, false) || fullText[prefixText.length] != '.') {
                return name
            }
        }
        // Reached with a real prefix: a name equal to the prefix becomes ROOT, and a.b.c with
        // prefix a.b becomes c, since the slice starts after the prefix and its dot.
        if (!list.isRoot()) {
            if (name == prefix) {
                return QualifiedName.ROOT
            }
            val substring = linkedList.text.substring(list.text.length + 1)
            return QualifiedName(substring)
        }
        // A root prefix strips nothing.
        return name
    }

    @JvmStatic
    fun titleCase(c: Char): String {
        val locale: Locale = Locale.ROOT
        val valueOf: String = c.toString()
        // Locale.ROOT keeps the result the same on every device, whatever its default locale.
        val uppercase: String = valueOf.uppercase(locale)
        // Some characters uppercase to several letters. Under Locale.ROOT, 'ß' becomes "SS", and
        // this branch returns "Ss" by keeping the first letter and lowercasing the rest.
        if (uppercase.length > 1) {
            // This one listed character keeps its full uppercase form instead of being split.
            if (c == 329.toChar()) {
                return uppercase
            }
            val charAt: Char = uppercase[0]
            val substring: String = uppercase.substring(1)
            val lowercase: String = substring.lowercase(locale)
            return charAt.toString() + lowercase
        } else {
            val valueOf2: String = c.toString()
            val uppercase2: String = valueOf2.uppercase(locale)
            return if (uppercase != uppercase2) {
                uppercase
            } else Character.toTitleCase(c)
                .toString()
        }
    }

    @JvmStatic
    fun toSpannableString(
        styledText: StyledText,
        density: ScreenDensity,
        fontFamilyResolver: FontResolver
    ): SpannableString {
        val str: String = styledText.text
        val spannableString = SpannableString(str)
        val p1: List<*> = styledText.spanStyles
        val size: Int = p1.size
        // Each style range adds its spans over the same start and end offsets; later ranges
        // overlap earlier ones rather than replacing them.
        for (i in 0 until size) {
            val range = p1[i] as StyledRange
            val spanStyle: SpanStyle = range.item as SpanStyle
            val i2 = range.start
            val i3 = range.end
            val color = spanStyle.foreground.color()
            val fontSize = spanStyle.fontSize
            val fontWeight = spanStyle.fontWeight
            val fontStyle = spanStyle.fontStyle
            val scaleTransform = spanStyle.scaleTransform
            val locales = spanStyle.locales
            val background = spanStyle.background
            val decoration = spanStyle.decoration
            val foreground = spanStyle.foreground
            // The colour comes from the style's foreground. A colour equal to the foreground's own
            // reuses that object, another specified colour is wrapped as a solid foreground, and
            // an unspecified colour falls back to the empty foreground.
            Await.setColor(
                spannableString,
                (if (ColorLong.isSameColor(color, foreground.color())) {
                    foreground
                } else if (color != ColorLong.UNSPECIFIED) {
                    SolidForeground(color)
                } else {
                    EmptyForeground.INSTANCE
                }).color(),
                i2,
                i3
            )
            Await.setFontSize(spannableString, fontSize, density, i2, i3)
            // A StyleSpan is added only when weight or style is given. A missing weight becomes
            // PageStage.DEFAULT and a missing style becomes 0 before both are combined into one
            // typeface style.
            if (fontWeight != null || fontStyle != null) {
                var weight = fontWeight
                if (weight == null) {
                    weight = PageStage.DEFAULT
                }
                val a = if (fontStyle != null) fontStyle.value else 0
                spannableString.setSpan(
                    StyleSpan(MathUtils.typefaceStyle(weight, a)),
                    i2,
                    i3,
                    33
                )
            }
            if (decoration != null) {
                // The decoration mask is a bit set. OR-ing a bit into the mask leaves it unchanged
                // only if the bit is already set. For example, mask 3 gets both an underline and a
                // strikethrough, and mask 2 gets only the strikethrough.
                if (decoration.mask or 1 == decoration.mask) {
                    spannableString.setSpan(UnderlineSpan(), i2, i3, 33)
                }
                if (decoration.mask or 2 == decoration.mask) {
                    spannableString.setSpan(StrikethroughSpan(), i2, i3, 33)
                }
            }
            // Horizontal scaling uses only scaleX; the transform's other values play no part here.
            if (scaleTransform != null) {
                spannableString.setSpan(
                    ScaleXSpan(scaleTransform.scaleX),
                    i2,
                    i3,
                    33
                )
            }
            if (locales != null) {
                Await.setSpan(
                    spannableString,
                    LocaleSpans.INSTANCE.create(locales), i2, i3
                )
            }
            // A background colour left unspecified adds no span. Otherwise it is converted to an
            // ARGB int for BackgroundColorSpan.
            if (background != ColorLong.UNSPECIFIED) {
                Await.setSpan(
                    spannableString,
                    BackgroundColorSpan(CameraController.toArgb(background)),
                    i2,
                    i3
                )
            }
        }
        val length2: Int = str.length
        val r1: List<*> = styledText.annotations
        // Annotations are filtered first: only verbatim ones whose range meets 0 to the text
        // length are kept. For example, with text length 10, a range from 12 to 15 does not
        // intersect and is left out.
        val arrayList = ArrayList<Any?>(r1.size)
        val size23: Int = r1.size
        for (i4 in 0 until size23) {
            val o2 = r1[i4]
            val o: StyledRange = o2 as StyledRange
            if (o.item is VerbatimAnnotation && RangeChecks.intersects(
                    0, length2, o.start, o.end
                )
            ) {
                arrayList.add(o2)
            }
        }
        val size3: Int = arrayList.size
        // Each kept annotation becomes a TtsSpan, so a text-to-speech engine reads that range
        // literally, as given by its verbatim text.
        for (i5 in 0 until size3) {
            val o3: StyledRange = arrayList[i5] as StyledRange
            val annotation = o3.item as VerbatimAnnotation
            val span = TtsSpan.VerbatimBuilder(annotation.verbatim).build()
            spannableString.setSpan(
                span,
                o3.start,
                o3.end,
                33
            )
        }
        return spannableString
    }

    @JvmStatic
    fun durationFromDouble(value: Double, unit: TimeUnit2): Long {
        // Converts first to nanoseconds so the finest unit is tried before falling back to
        // milliseconds.
        val convertDuration: Double =
            ErrorReporter.convertDuration(value, unit, TimeUnit2.NANOSECONDS)
        // NaN is rejected, since it cannot be rounded to any Long.
        if (convertDuration.isNaN()) {
            throw IllegalArgumentException("Duration value cannot be NaN.")
        }
        val roundDoubleToLong: Long = Commons.roundDoubleToLong(convertDuration)
        // A value inside the nanosecond bounds is stored as nanoseconds. A larger value is
        // converted again to milliseconds and rounded, trading precision for range.
        return if (-4611686018426999999L <= roundDoubleToLong && roundDoubleToLong < 4611686018427000000L) {
            durationFromNanos(roundDoubleToLong)
        } else durationFromMillis(
            Commons.roundDoubleToLong(
                ErrorReporter.convertDuration(
                    value, unit, TimeUnit2.MILLISECONDS
                )
            )
        )
    }

    @JvmStatic
    fun durationFromInt(i: Int, unit: TimeUnit2): Long {
        // This relies on the order of TimeUnit2: units up to SECONDS are converted to nanoseconds
        // at once, and larger units go through durationFromLong's range check.
        return if (unit.compareTo(TimeUnit2.SECONDS) <= 0) {
            durationFromNanos(
                ErrorReporter.convertTimeValueRounded(
                    i.toLong(),
                    unit,
                    TimeUnit2.NANOSECONDS
                )
            )
        } else durationFromLong(i.toLong(), unit)
    }

    @JvmStatic
    fun durationFromLong(j: Long, unit: TimeUnit2): Long {
        // Finds the largest amount in this unit that still fits the nanosecond bound, so the range
        // test below works in the caller's unit.
        val convertTimeValueRounded: Long = ErrorReporter.convertTimeValueRounded(
            4611686018426999999L,
            TimeUnit2.NANOSECONDS,
            unit
        )
        // Values within that bound become nanoseconds. Larger ones become milliseconds, clamped to
        // plus or minus 4611686018427387903.
        return if (-convertTimeValueRounded <= j && j <= convertTimeValueRounded) {
            durationFromNanos(
                ErrorReporter.convertTimeValueRounded(
                    j,
                    unit,
                    TimeUnit2.NANOSECONDS
                )
            )
        } else encodeLongDuration(
            MathUtils.coerceIn(
                ErrorReporter.convertTimeValue(
                    j,
                    unit,
                    TimeUnit2.MILLISECONDS
                ), -4611686018427387903L, 4611686018427387903L
            )
        )
    }

    @JvmStatic
    fun readObjectHeader(parcel: Parcel): Int {
        // The first int is both a marker and the size header. Only its low 16 bits are compared
        // with the expected marker, and the high bits go through readHeaderSize.
        val readInt: Int = parcel.readInt()
        val readHeaderSize: Int = readHeaderSize(parcel, readInt)
        val dataPosition = parcel.dataPosition()
        if (readInt.toChar() != 20293.toChar()) {
            val str = "Expected object header. Got 0x" + Integer.toHexString(readInt)
            throw SafeParcelReader.ParseException(str, parcel)
        }
        // The sum gives the end offset of the object.
        val i2 = readHeaderSize + dataPosition
        // A negative end means the addition overflowed. An end past dataSize means the declared
        // size runs beyond the parcel. Both throw before any field is read.
        if (i2 < dataPosition || i2 > parcel.dataSize()) {
            val str2 = "Size read is invalid start=$dataPosition end=$i2"
            throw SafeParcelReader.ParseException(str2, parcel)
        }
        // Callers keep this end offset and pass it to checkFullyRead after reading the fields.
        return i2
    }

    @JvmStatic
    fun enforceSize(parcel: Parcel, i: Int, i2: Int) {
        // A long header makes readHeaderSize consume an extra int even when the check then fails.
        val readHeaderSize: Int = readHeaderSize(parcel, i)
        // For example, expecting 8 but finding 4 throws "Expected size 8 got 4 (0x4)".
        if (readHeaderSize != i2) {
            val hexString = Integer.toHexString(readHeaderSize)
            throw SafeParcelReader.ParseException(
                "Expected size " + i2 + " got " + readHeaderSize + " (0x" + hexString + ")",
                parcel
            )
        }
    }

    @JvmStatic
    fun zigZagDecodeInt(i: Int): Int {
        // Undoes zigzag encoding: even inputs map to non-negative values and odd inputs to
        // negative ones. For example, 4 gives 2 xor 0, which is 2, and 3 gives 1 xor -1, which is
        // -2.
        return i ushr 1 xor -(i and 1)
    }

    @JvmStatic
    fun zigZagDecodeLong(j: Long): Long {
        // Same mapping for Long. For example, 1 gives 0 xor -1, which is -1.
        return j ushr 1 xor -(j and 1)
    }

    @JvmStatic
    fun TitledAction(
        title: Function2<*, *, *>, subtitle: Function2<*, *, *>?, onClick: Function0<*>, composer: ExportTarget,
        i: Int, i2: Int
    ) {
        // Opens a restart group keyed by a fixed integer. It must be matched by the
        // endRestartGroup call below on every path, including the skip path.
        composer.startRestartGroup(-1745107512)
        // The low bit pairs of i carry caller-known change state. When they are empty, this code
        // asks the composer whether each argument changed and records the answer in i3.
        var i3: Int = if (i and 6 == 0) {
            (if (composer.changed(title)) 4 else 2) or i
        } else {
            i
        }
        val i4: Int = i2 and 2
        // Bit 2 of i2 set means no subtitle was passed; that argument's change bits are then
        // forced, and the subtitle is treated as null.
        if (i4 != 0) {
            i3 = i3 or 48
        } else if (i and 48 == 0) {
            i3 = i3 or if (composer.changed(subtitle)) 32 else 16
        }
        var i5: Int = i3 or 384
        if (i and 3072 == 0) {
            i5 = i5 or if (composer.changed(onClick)) 2048 else 1024
        }
        val shownSubtitle: Function2<*, *, *>?
        if (i5 and 1171 == 1170 && composer.shouldSkip()) {
            composer.skipToGroupEnd()
            shownSubtitle = subtitle
        } else {
            shownSubtitle = if (i4 != 0) null else subtitle
            // The flag bits are shifted into the positions ActionRow expects for its own
            // parameters; the trailing 56 tells it which parameters take defaults.
            IntentUtils.ActionRow(
                ResourceUtils.clickable(onClick),
                null,
                shownSubtitle,
                false,
                null,
                null,
                title,
                composer,
                i5 shr 3 and 112 or (i5 shl 3 and 896) or (i5 shl 18 and 3670016),
                56
            )
        }
        val scope: RecomposeScope? = composer.endRestartGroup()
        if (scope != null) {
            // The scope keeps the same title, subtitle, onClick and flags, so a later
            // recomposition can call this function again with them.
            scope.updateBlock = TitledActionRestart(title, shownSubtitle, onClick, i, i2)
        }
    }

    @JvmStatic
    fun toComponentName(componentInfo: ComponentInfo): ComponentName {
        // The package comes from the owning application's info and the class name from the
        // component itself, giving the explicit name used to address it.
        return ComponentName(componentInfo.applicationInfo.packageName, componentInfo.name)
    }

    @JvmStatic
    fun ProductListingScreen(i: Int, composer: ExportTarget) {
        composer.startRestartGroup(1762175660)
        // With no change flags, the composer may skip the whole body.
        if (i == 0 && composer.shouldSkip()) {
            composer.skipToGroupEnd()
        } else {
            // Reads the current ScreenState from the composition through that key and gives it to
            // the content lambda, which is remembered under a fixed key.
            val state = composer.consume(ComposeDefaults.DEFAULT_VALUE) as ScreenState
            Commons.TitledScreen(
                "Product Listing",
                null,
                null,
                Await.rememberLambda(composer, -1460054086, RepositoryContent(state, 1)),
                composer,
                3078,
                6
            )
        }
        val scope: RecomposeScope? = composer.endRestartGroup()
        if (scope != null) {
            // The restart block gets the same flags, so recomposition reruns this screen
            // unchanged.
            scope.updateBlock = TeamFunction(i, 7)
        }
    }

    @JvmStatic
    fun checkRadix(i: Int) {
        // Accepts 2 to 36 inclusive. For example, 36 passes, while 1 and 37 throw, and the message
        // names the range 2 to 36.
        if (2 > i || i >= 37) {
            throw IllegalArgumentException(
                "radix " + i + " was not in valid range " + NumberRange(
                    2,
                    36,
                    1
                )
            )
        }
    }

    /**
     * A null argument is ignored and an IOException from close is swallowed; any other exception
     * still propagates.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (unused: IOException) {
            }
        }
    }

    @JvmStatic
    fun buildJvmSignature(descriptor: FunctionDecl, i: Int): String {
        // Bit 1 of i adds the return type and bit 2 adds the method name. For example, 3 gives
        // name(params)return, and 1 gives only (params)return.
        val z: Boolean = i and 1 != 0
        val z2: Boolean = i and 2 != 0
        val sb = StringBuilder()
        if (z2) {
            sb.append(if (descriptor is ConstructorDecl) "<init>" else (descriptor as NamedDecl).getName().asString())
        }
        sb.append("(")
        val receiver: ReceiverDecl? = descriptor.getReceiverParameter()
        val fQName: MappingMode = MappingMode.DEFAULT
        // An extension receiver is mapped first, so it appears as the first parameter in the
        // signature.
        if (receiver != null) {
            sb.append(TypeMapping.mapType(receiver.getType(), JvmTypeFactory.INSTANCE, fQName) as JvmType)
        }
        for (parameter in descriptor.getValueParameters() as List<*>) {
            sb.append(
                TypeMapping.mapType((parameter as VariableDecl).getType(), JvmTypeFactory.INSTANCE, fQName) as JvmType
            )
        }
        sb.append(")")
        if (z) {
            // A constructor always returns V. A Unit return also becomes V, unless the type is
            // nullable or the declaration is a getter, in which case the mapped type is written
            // instead.
            if (descriptor is ConstructorDecl) {
                sb.append("V")
            } else {
                val returnType: ExtrasHolder = descriptor.getReturnType()!!
                if (BuiltInTypes.isConstructedFrom(returnType, BuiltInNames.UNIT)) {
                    val returnType2: ExtrasHolder = descriptor.getReturnType()!!
                    if (!GuideAnchor.isNullable(returnType2) && descriptor !is GetterDecl) {
                        sb.append("V")
                    } else {
                        sb.append(
                            TypeMapping.mapType(descriptor.getReturnType()!!, JvmTypeFactory.INSTANCE, fQName) as JvmType
                        )
                    }
                } else {
                    sb.append(
                        TypeMapping.mapType(descriptor.getReturnType()!!, JvmTypeFactory.INSTANCE, fQName) as JvmType
                    )
                }
            }
        }
        return sb.toString()
    }

    @JvmStatic
    fun getJvmSignatureOrNull(descriptor: CallableDecl): String? {
        // Only non-local callables directly inside a class without a special name qualify, and
        // only if their original is a simple function. Everything else returns null.
        if (!DescriptorChecks.isLocal(descriptor)) {
            val container: ContainerDecl? = descriptor.getContainingDeclaration()
            val classDecl: ClassDecl? = container as? ClassDecl
            if (classDecl != null && !classDecl.getName().isSpecial) {
                val original: CallableDecl? = descriptor.getOriginal()
                val function = original as? SimpleFunctionDecl
                if (function != null) {
                    // Flag 3 asks for both the name and the return type, and the result is then
                    // qualified with the containing class.
                    return JvmSignatures.qualify(classDecl, buildJvmSignature(function, 3))
                }
            }
        }
        return null
    }

    @JvmStatic
    fun <T> copyAndClear(arrayList: ArrayList<T>): ArrayList<T> {
        // Copies the items into a new list and empties the source, so the caller owns the copy and
        // later changes to the source do not reach it.
        val arrayList2 = ArrayList<T>(arrayList.size)
        require(arrayList2 !== arrayList) { "Failed requirement." }
        arrayList2.addAll(arrayList)
        arrayList.clear()
        return arrayList2
    }

    @JvmStatic
    fun copyRawResourceToFile(file: File, resources: Resources, i: Int): Boolean {
        var openRawResource: InputStream? = null
        try {
            openRawResource = resources.openRawResource(i)
            // Disk writes are allowed for this thread during the copy, and the previous policy is
            // restored in finally whether the copy succeeds or fails.
            val mode: StrictMode.ThreadPolicy = StrictMode.allowThreadDiskWrites()
            var fileOutputStream: FileOutputStream? = null
            try {
                // Passing false truncates any existing file rather than appending to it.
                fileOutputStream = FileOutputStream(file, false)
                // Copies in chunks of 1024 bytes until read returns -1 at end of stream. Only the
                // count actually read is written each time.
                val bArr = ByteArray(1024)
                while (true) {
                    val read = openRawResource.read(bArr)
                    if (read == -1) {
                        break
                    }
                    fileOutputStream.write(bArr, 0, read)
                }
                return true
            } catch (exception: IOException) {
                exception.message
                // A read or write IOException is reported as false rather than thrown. The output
                // file may then be left partly written.
                return false
            } finally {
                closeQuietly(fileOutputStream)
                StrictMode.setThreadPolicy(mode)
            }
        } finally {
            // The input stream is closed last, after the output stream has been closed and the
            // thread policy restored.
            closeQuietly(openRawResource)
        }
    }

    @JvmStatic
    fun readBundle(parcel: Parcel, i: Int): Bundle? {
        val readHeaderSize: Int = readHeaderSize(parcel, i)
        val dataPosition = parcel.dataPosition()
        // As with the other sized readers, a declared size of zero means the bundle was written as
        // absent.
        if (readHeaderSize == 0) {
            return null
        }
        val readBundle = parcel.readBundle()
        // Moves to the declared end of the field, so the next header is read from the right place.
        parcel.setDataPosition(dataPosition + readHeaderSize)
        return readBundle
    }

    @JvmStatic
    fun readParcelable(parcel: Parcel, i: Int, creator: Parcelable.Creator<*>): Parcelable? {
        val readHeaderSize: Int = readHeaderSize(parcel, i)
        val dataPosition = parcel.dataPosition()
        // The creator runs only when a size was written. A zero size returns null without touching
        // the parcel data.
        if (readHeaderSize == 0) {
            return null
        }
        val parcelable = creator.createFromParcel(parcel) as Parcelable
        parcel.setDataPosition(dataPosition + readHeaderSize)
        return parcelable
    }

    @JvmStatic
    fun readStringField(parcel: Parcel, i: Int): String? {
        val readHeaderSize: Int = readHeaderSize(parcel, i)
        val dataPosition = parcel.dataPosition()
        if (readHeaderSize == 0) {
            return null
        }
        // Reads the string and then skips any padding up to the declared end of the field.
        val readString = parcel.readString()
        parcel.setDataPosition(dataPosition + readHeaderSize)
        return readString
    }

    @JvmStatic
    fun <T> readTypedArray(parcel: Parcel, i: Int, creator: Parcelable.Creator<T>): Array<T>? {
        val readHeaderSize: Int = readHeaderSize(parcel, i)
        val dataPosition = parcel.dataPosition()
        if (readHeaderSize == 0) {
            return null
        }
        // The creator is used for each element, and the position is reset to the field end
        // afterwards.
        val tArr = parcel.createTypedArray(creator)
        parcel.setDataPosition(dataPosition + readHeaderSize)
        return tArr
    }

    @JvmStatic
    fun <T> readTypedArrayList(parcel: Parcel, i: Int, creator: Parcelable.Creator<T>): ArrayList<T>? {
        val readHeaderSize: Int = readHeaderSize(parcel, i)
        val dataPosition = parcel.dataPosition()
        if (readHeaderSize == 0) {
            return null
        }
        // Works like readTypedArray but returns an ArrayList, and a zero size gives null rather
        // than an empty list.
        val createTypedArrayList = parcel.createTypedArrayList(creator)
        parcel.setDataPosition(dataPosition + readHeaderSize)
        return createTypedArrayList
    }

    // Durations are kept shifted left by one; a set low bit marks a value in milliseconds.
    @JvmStatic
    fun encodeLongDuration(j: Long): Long {
        // For example, 5 ms becomes 11. Inputs are clamped to plus or minus 4611686018427387903
        // before this call, so the shift plus one is at most Long.MAX_VALUE.
        return (j shl 1) + 1
    }

    @JvmStatic
    fun durationFromMillis(j: Long): Long {
        // Small millisecond values are stored more precisely as nanoseconds. For example, 1500 ms
        // becomes 1,500,000,000 ns and is encoded as 3,000,000,000. Larger values stay in
        // milliseconds.
        return if (-4611686018426L <= j && j < 4611686018427L) {
            durationFromNanos(j * 1000000)
        } else encodeLongDuration(
            MathUtils.coerceIn(
                j,
                -4611686018427387903L,
                4611686018427387903L
            )
        )
    }

    @JvmStatic
    fun durationFromNanos(j: Long): Long {
        // The low bit stays 0, which marks nanoseconds. For example, 7 ns becomes 14.
        return j shl 1
    }

    @JvmStatic
    fun checkFullyRead(parcel: Parcel, i: Int) {
        // The position must land exactly on the end offset from readObjectHeader. A mismatch
        // throws with that end offset in the message.
        if (parcel.dataPosition() != i) {
            throw SafeParcelReader.ParseException("Overread allowed size end=$i", parcel)
        }
    }

    @JvmStatic
    fun equalsChar(c: Char, c2: Char, z: Boolean): Boolean {
        if (c == c2) {
            return true
        }
        // Without ignore-case, only identical characters match.
        if (!z) {
            return false
        }
        val upperCase = Character.toUpperCase(c)
        val upperCase2 = Character.toUpperCase(c2)
        // The second step, lowercasing both uppercase forms, catches characters whose uppercase
        // forms differ but whose lowercase forms agree.
        return upperCase == upperCase2 || Character.toLowerCase(upperCase) == Character.toLowerCase(
            upperCase2
        )
    }

    @JvmStatic
    fun createFontTempFile(context: Context): File? {
        // Without a cache directory no temporary file can be made, so the caller gets null.
        val cacheDir: File? = context.getCacheDir()
        if (cacheDir == null) {
            return null
        }
        // The process and thread ids keep names apart between processes and threads. For example,
        // the first candidate is .font1234-1240-0.
        val pid = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-"
        for (i in 0..99) {
            val file: File = java.io.File(cacheDir, pid + i)
            try {
                // createNewFile returns false when the name already exists, so the loop tries
                // suffixes 0 to 99. An IOException on one name moves on to the next.
                if (file.createNewFile()) {
                    return file
                }
            } catch (unused: java.io.IOException) {
            }
        }
        return null
    }

    @JvmStatic
    fun buildTriggerName(str: String, str2: String): String {
        // Produces a backtick-quoted identifier. For example, notes and INSERT give
        // `room_table_modification_trigger_notes_INSERT`.
        return "`room_table_modification_trigger_${str}_$str2`"
    }

    @JvmStatic
    fun runTransitionWhenAttached(
        viewGroup: ViewGroup,
        transitionSet: TransitionSet,
        block: Function1<*, *>
    ) {
        val attachedAt = Ref.LongRef()
        // The current elapsedRealtime is saved in a shared LongRef before the listeners are set,
        // so both objects read and update the same time.
        attachedAt.element = SystemClock.elapsedRealtime()
        viewGroup.addOnAttachStateChangeListener(AttachStateListener(3, attachedAt))
        val pending = u_2()
        val action = DelayedTransition(pending, attachedAt, viewGroup, transitionSet, block, 8)
        // The transition is handed to the DelayedTransition, which the system UI visibility
        // listener wraps and receives.
        viewGroup.setOnSystemUiVisibilityChangeListener(SystemUiVisibilityListener(action))
    }

    @JvmStatic
    fun isBlankChar(c: Char): Boolean {
        // isSpaceChar adds Unicode space separators such as the no-break space, which isWhitespace
        // leaves out, while isWhitespace adds control characters such as tab.
        return Character.isWhitespace(c) || Character.isSpaceChar(c)
    }

    @JvmStatic
    fun withModifierScope(
        modifier: UiModifier
    ): ComposableBlock {
        // Wraps the modifier in a composable lambda under a fixed key.
        return Await.lambdaInstance(
            ModifierContent(5, modifier),
            -1586257396, true
        )
    }

    @JvmStatic
    fun mapUriToBuffer(
        context: Context,
        uri: Uri
    ): MappedByteBuffer? {
        val buffer: MappedByteBuffer = try {
            // Opens the file read-only. A null descriptor returns null, and the use blocks close
            // both the descriptor and the stream.
            context.contentResolver.openFileDescriptor(uri, "r", null)
                .use { descriptor ->
                    if (descriptor == null) {
                        return null
                    }
                    FileInputStream(descriptor.fileDescriptor).use { fileInputStream ->
                        val fileChannel = fileInputStream.channel
                        val j = 0L
                        // Maps the whole file read-only from offset 0. The mapping stays valid
                        // after the channel is closed.
                        fileChannel.map(FileChannel.MapMode.READ_ONLY, j, fileChannel.size())
                    }
                }
        } catch (iOException: IOException) {
            // Any IOException, from opening or from mapping, gives null instead of an exception.
            return null
        }
        return buffer
    }

    @JvmStatic
    fun registerPickerLauncher(
        baseFragment: BaseFragment, str: String,
        onResult: Function1<*, *>
    ): LauncherHandle {
        // Registering an activity-result launcher on a fragment must happen before the fragment
        // moves past CREATED, or Android throws IllegalStateException.
        val registerForActivityResult: ActivityResultLauncher<*> =
            baseFragment.registerForActivityResult(
                PickerContract(
                    5
                ),
                ActivityResultCallback(0, onResult)
            )
        val progressEvent = ProgressEvent(str, 1)
        // The returned handle bundles the launcher with a ProgressEvent carrying the given string.
        return LauncherHandle(registerForActivityResult, 0, progressEvent)
    }
}
