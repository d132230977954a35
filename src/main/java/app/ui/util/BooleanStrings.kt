/*
 * Declares an abstract set of drag callbacks for views, plus a companion object of stateless
 * helpers that need no instance. The helpers cover several areas: a contrast routine that moves a
 * foreground color's saturation and composite values depending on the background, color-to-hex and
 * byte-to-hex formatting, TextView start-drawable accessors, a request-key stored in fragment
 * arguments, and ordinal-based enum-to-label mappers used to build analytics property maps. No
 * helper keeps state between calls. getRequestKey only returns a value after setRequestKey (or
 * other code) has put the key into the fragment's arguments, and setStartIcon delegates to
 * setStartDrawable.
 */
package app.ui.util

import android.graphics.Color
import android.graphics.ColorSpace
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.compose.runtime.Composable
import androidx.fragment.app.Fragment

import app.analytics.AuthResult
import app.analytics.BulletStyle
import app.analytics.CancelAction
import app.analytics.CaptureAnalyticsData
import app.analytics.CaptureMode
import app.analytics.CaptureSource
import app.analytics.ExportState
import app.analytics.PhotoInfo

import app.colors.blendAlpha

import androidx.appcompat.content.res.AppCompatResources

import app.core.HslConverter

import androidx.core.graphics.ColorUtils

import app.enhance.data.ImageSize

import androidx.compose.foundation.layout.Box

import app.content.ContentScaleMode
import app.content.ErrorReporter
import app.content.NoteColor

import app.geo.TextAlignment

import androidx.core.math.MathUtils

import androidx.compose.ui.Modifier

import java.io.Closeable
import java.io.IOException
import java.io.Serializable

/**
 * Subclasses must supply view capture, position, fling, key, clamping and state-change handling;
 * the two drag ranges default to 0 and onViewCaptured defaults to doing nothing.
 */
abstract class BooleanStrings {
    open fun getHorizontalDragRange(child: View): Int = 0

    open fun getVerticalDragRange(): Int = 0

    abstract fun tryCaptureView(child: View, pointerId: Int): Boolean

    abstract fun onViewPositionChanged(changedView: View, left: Int, top: Int)

    abstract fun onViewFling(releasedChild: View, xvel: Float, yvel: Float)

    abstract fun getKey(): String

    abstract fun clampHorizontal(child: View, left: Int): Int

    abstract fun clampVertical(child: View, top: Int): Int

    abstract fun onStateChanged(state: Int)

    open fun onViewCaptured(capturedChild: View, activePointerId: Int) {}

    companion object {
        /**
         * Converts both colors with HslConverter, may replace the foreground's saturation and
         * composite values, then rebuilds an ARGB int from hue, composite and saturation while
         * keeping the foreground's alpha byte.
         */
        fun ensureContrast(foreground: Int, background: Int): Int {
            var color = HslConverter.toHsl(foreground)
            val base = HslConverter.toHsl(background)

            // True only when the background's top byte is 255, so any translucent background skips
            // the first branch.
            val bgOpaque = (base ushr 24) / 255.0f == 1.0f

            // The first branch runs only for an opaque background whose composite is at most 0.5.
            // Every other background goes to the else-if below.
            if (!(blendAlpha.composite(base) > 0.5f) && bgOpaque) {
                var targetSaturation = 0.25f
                var targetComposite = 0.6f

                // Adjustment is needed when a low-saturation color (below 0.25) has composite
                // minus saturation under 0.35, or when a saturated color has composite under 0.6.
                val shouldAdjust =
                    (blendAlpha.saturation(color) < 0.25f &&
                            blendAlpha.composite(color) - blendAlpha.saturation(color) < 0.35f) ||
                            (blendAlpha.saturation(color) >= 0.25f &&
                                    blendAlpha.composite(color) < 0.6f)

                if (shouldAdjust) {
                    val saturation = blendAlpha.saturation(color)
                    // Example: saturation 0.1 and composite 0.3 give norm ((−0.05)·0.25 + 0.025) /
                    // 0.125 = 0.1. The projected point is then saturation 0.025 and composite
                    // 0.375. Norm is capped at 1, so projected saturation never exceeds 0.25.
                    val norm = ((blendAlpha.composite(color) - 0.35f) * 0.25f + saturation * 0.25f) / 0.125f
                    val projectedSaturation = (if (norm > 1.0f) 1.0f else norm) * 0.25f
                    val projectedComposite = 0.35f + projectedSaturation

                    val currentSaturation = blendAlpha.saturation(color)
                    // Each target component starts at its floor (0.25 saturation, 0.6 composite)
                    // and is raised to the color's current value when that is already at or above
                    // the floor.
                    if (!(currentSaturation < 0.25f)) {
                        targetSaturation = currentSaturation
                    }
                    val currentComposite = blendAlpha.composite(color)
                    if (!(currentComposite < 0.6f)) {
                        targetComposite = currentComposite
                    }

                    // Squared distances to the projected and to the target point
                    val projectedSaturationDelta = blendAlpha.saturation(color) - projectedSaturation
                    val projectedCompositeDelta = blendAlpha.composite(color) - projectedComposite
                    val projectedDistance =
                        projectedCompositeDelta * projectedCompositeDelta + projectedSaturationDelta * projectedSaturationDelta
                    val targetSaturationDelta = blendAlpha.saturation(color) - targetSaturation
                    val targetCompositeDelta = blendAlpha.composite(color) - targetComposite
                    val targetDistance =
                        targetCompositeDelta * targetCompositeDelta + targetSaturationDelta * targetSaturationDelta

                    // The closer of the two candidate points wins. In the example above, the
                    // projected distance is 0.075² + 0.075² = 0.01125 and the target distance is
                    // 0.15² + 0.3² = 0.1125, so the projected point (0.025, 0.375) is used.
                    val useTarget = targetDistance < projectedDistance
                    color = blendAlpha.withComponents(
                        MathUtils.clamp(if (useTarget) targetSaturation else projectedSaturation, 0.0f, 1.0f),
                        MathUtils.clamp(if (useTarget) targetComposite else projectedComposite, 0.0f, 1.0f),
                        color
                    )
                }
            } else if (blendAlpha.composite(color) - blendAlpha.saturation(color) * 0.8571429f > 0.7f) {
                // Reached when the color is too light for the first branch's case. Example:
                // saturation 0 and composite 0.9 give mix = 0.2·0.3 / 0.2125 ≈ 0.282. The new
                // saturation is ≈ 0.099 and the new composite is ≈ 0.785.
                val saturation = blendAlpha.saturation(color)
                val mix = ((blendAlpha.composite(color) - 0.7f) * 0.3f + saturation * 0.35f) / 0.2125f
                color = blendAlpha.withComponents(
                    MathUtils.clamp(0.35f * mix, 0.0f, 1.0f),
                    MathUtils.clamp(mix * 0.3f + 0.7f, 0.0f, 1.0f),
                    color
                )
            }

            // The hue is read from bits 16–23 of the converted int and scaled to 0–360 degrees.
            // The channel calls with 5, 3 and 1 supply red, green and blue in that order.
            val hue = (color shr 16 and 0xff) / 255.0f * 360.0f
            val saturation = blendAlpha.saturation(color)
            val composite = blendAlpha.composite(color)
            return Color.argb(
                (color ushr 24) / 255.0f,
                blendAlpha.channel(hue, composite, saturation, 5),
                blendAlpha.channel(hue, composite, saturation, 3),
                blendAlpha.channel(hue, composite, saturation, 1),
            )
        }

        /**
         * Used by manAssistProperties to turn boolean flags into analytics labels.
         */
        fun Boolean.booleanToYesNo(): String = if (this) "yes" else "no"

        /**
         * Index 0 of the relative compound drawables is the start slot, so layout direction is
         * respected.
         */
        fun TextView.getStartDrawable(): Drawable? {
            val drawables = compoundDrawablesRelative
            return drawables[0]
        }

        /**
         * The mapping follows the enum ordinal, so reordering ImageSize constants changes the
         * limits. Ordinal 6 means no limit, and any ordinal past 6 throws.
         */
        fun ImageSize.toByteLimit(): Int {
            return when (ordinal) {
                0 -> 64
                1 -> 128
                2 -> 256
                3 -> 512
                4 -> 1024
                5 -> 2048
                6 -> Int.MAX_VALUE
                else -> throw NoWhenBranchMatchedException()
            }
        }

        /**
         * Returns null when the fragment has no arguments Bundle or the key was never stored.
         */
        fun Fragment.getRequestKey(): String? {
            val arguments = arguments ?: return null
            return arguments.getString("com.melsanor.apputils.android.fragment.contract:requestKey")
        }

        /**
         * A resource id of 0 clears the start drawable instead of loading one.
         */
        fun TextView.setStartIcon(iconResId: Int) {
            val drawable = if (iconResId == 0) null else AppCompatResources.getDrawable(context, iconResId)
            setStartDrawable(drawable)
        }

        /**
         * Renders an empty Box, so only the modifier's size, background and similar effects show.
         */
        @Composable
        fun ContentBox(modifier: Modifier) {
            Box(modifier = modifier) {}
        }

        /**
         * Replaces only the start slot and passes the current top, end and bottom drawables back
         * unchanged. The intrinsic-bounds variant sizes the new drawable itself.
         */
        fun TextView.setStartDrawable(drawable: Drawable?) {
            val drawables = compoundDrawablesRelative
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                drawable,
                drawables[1],
                drawables[2],
                drawables[3],
            )
        }

        /**
         * This and the other mappers below switch on ordinal, so output depends on enum
         * declaration order. An ordinal without a branch throws NoWhenBranchMatchedException.
         */
        fun resultToString(result: AuthResult): String =
            when (result.ordinal) {
                0 -> "canceled"
                1 -> "success"
                2 -> "error"
                else -> throw NoWhenBranchMatchedException()
            }

        fun targetToString(target: ExportState): String =
            when (target.ordinal) {
                0 -> "export"
                1 -> "settings"
                else -> throw NoWhenBranchMatchedException()
            }

        fun sourceToString(source: CaptureSource): String =
            when (source.ordinal) {
                0 -> "none"
                1 -> "ocr"
                2 -> "user"
                3 -> "digital"
                else -> throw NoWhenBranchMatchedException()
            }

        fun listStyleToString(style: BulletStyle): String =
            when (style.ordinal) {
                0 -> "bulleted"
                1 -> "dashed"
                2 -> "numbered"
                3 -> "none"
                else -> throw NoWhenBranchMatchedException()
            }

        /**
         * Creates and attaches an arguments Bundle when none exists. A null key removes the entry,
         * so getRequestKey then returns null.
         */
        fun Fragment.setRequestKey(requestKey: String?) {
            val args = arguments ?: Bundle().also { arguments = it }
            if (requestKey == null)
                args.remove("com.melsanor.apputils.android.fragment.contract:requestKey")
            else
                args.putString(
                    "com.melsanor.apputils.android.fragment.contract:requestKey",
                    requestKey,
                )
        }

        fun actionToString(action: CancelAction): String =
            when (action.ordinal) {
                0 -> "cancel"
                1 -> "save"
                2 -> "resize"
                3 -> "no-op"
                else -> throw NoWhenBranchMatchedException()
            }

        fun alignmentToString(alignment: TextAlignment): String =
            when (alignment.ordinal) {
                0 -> "left"
                1 -> "center"
                2 -> "right"
                else -> throw NoWhenBranchMatchedException()
            }

        /**
         * Tints all compound drawables with the text's ColorStateList in SRC_IN mode, so the
         * drawables follow the text color in every view state.
         */
        fun TextView.tintCompoundDrawables() {
            val textColors = this.textColors
            val tintList = textColors
            val mode = PorterDuff.Mode.SRC_IN
            setCompoundDrawableTintList(tintList)
            compoundDrawableTintMode = mode
        }

        fun fitToString(mode: ContentScaleMode): String =
            when (mode.ordinal) {
                0 -> "center"
                1 -> "aspect-fit"
                else -> throw NoWhenBranchMatchedException()
            }

        /**
         * Alpha is dropped. Only red, green and blue, normalised to 0–1, go through the connector,
         * and its output array is returned.
         */
        fun ColorSpace.Connector.transformColor(color: Int): FloatArray {
            val rgbArray = transform(
                (color shr 16 and 0xFF) / 255f,
                (color shr 8 and 0xFF) / 255f,
                (color and 0xFF) / 255f,
            )
            return rgbArray
        }

        /**
         * Display names are chosen purely by NoteColor ordinal.
         */
        fun colorName(color: NoteColor): String =
            when (color.ordinal) {
                0 -> "Light Cherry Blossom"
                1 -> "Neon Pink"
                2 -> "Mulberry"
                3 -> "Fireball Fuchsia"
                4 -> "Poppy"
                5 -> "Saffron"
                6 -> "Curry"
                7 -> "Acme Yellow"
                8 -> "Canary Yellow"
                9 -> "Neon Green"
                10 -> "Asparagus"
                11 -> "Emerald"
                12 -> "Mediterranean Blue"
                13 -> "Periwinkle"
                14 -> "Cloud Blue"
                else -> throw NoWhenBranchMatchedException()
            }

        /**
         * The three counters become decimal strings and renamed becomes "yes" or "no".
         */
        fun manAssistProperties(value: CaptureAnalyticsData): Map<String, String> {
            val pairs = listOf(
                "manAssistDetectCount" to value.manualAssistDetectCount.toString(),
                "manAssistAddCount" to value.manualAssistAddCount.toString(),
                "manAssistEditCount" to value.manualAssistEditCount.toString(),
                "renamed" to value.renamed.booleanToYesNo(),
            )
            return pairs.toMap()
        }

        /**
         * Returns a map with one entry for demo captures. Other modes get counts, ISO, a size
         * bucket and the method, and camera captures also get torch and orientation entries.
         */
        fun captureProperties(value: CaptureAnalyticsData): Map<String, Any?> {
            val value_ = value.source
            // The early return means demo captures never report counts, ISO or size.
            if (value_ == CaptureMode.DEMO) {
                return mapOf("method" to "demo-capture")
            }

            // A null iso is reported as "0". Note and group counts stay as numbers, which is why
            // the map's values are typed Any?.
            val pairs = mutableMapOf<String, Any?>(
                "noteCount" to value.noteCount,
                "groupCount" to value.groupCount,
                "iso" to (value.iso?.toInt() ?: 0).toString(),
                "avg_note_size" to run {
                    // Buckets use strict upper bounds. Example: an average of 420 falls to "<
                    // 450px", while exactly 450 gives "< 500px".
                    val width = value.averageNoteSize

                    when {
                        width < 150 -> "< 150px"
                        width < 200 -> "< 200px"
                        width < 250 -> "< 250px"
                        width < 300 -> "< 300px"
                        width < 350 -> "< 350px"
                        width < 400 -> "< 400px"
                        width < 450 -> "< 450px"
                        width < 500 -> "< 500px"
                        width < 600 -> "< 600px"
                        width < 700 -> "< 700px"
                        width < 800 -> "< 800px"
                        width < 900 -> "< 900px"
                        width < 1_000 -> "<1000px"
                        width < 1_250 -> "<1250px"
                        width < 1_500 -> "<1500px"
                        width < 2_000 -> "<2000px"
                        else -> "2000px or more"
                    }
                },
                "method" to when (value_.ordinal) {
                    0 -> "import"
                    // For ordinal 1 the shutter mode decides the label. A missing mode is reported
                    // through ErrorReporter and yields an empty string, so building the map still
                    // completes.
                    1 -> {
                        when (value.shutterMode) {
                            PhotoInfo.TAP -> "tap"
                            PhotoInfo.TAP_AND_HOLD -> "tap-and-hold"
                            null -> {
                                ErrorReporter.report(IllegalArgumentException("shutterMode must be set for captures from camera"))
                                ""
                            }
                        }
                    }
                    2 -> "demo-capture"
                    else -> throw NoWhenBranchMatchedException()
                }
            )

            // Only a torch value of true counts as "on". Both false and null give "off".
            if (value_ == CaptureMode.CAMERA) {
                pairs["torch"] = if (value.isTorchOn == true) "on" else "off"

                // Only orientation value 2 is labelled landscape, and every other value falls back
                // to portrait.
                pairs["orientation"] = value.orientation.let { orientation ->
                    when (orientation) {
                        2 -> "landscape"
                        else -> "portrait"
                    }
                }
            }

            return pairs
        }

        /**
         * Checks run from smallest to largest. Any count that matches none of the 0–10 cases
         * returns "11orMoreNotes".
         */
        fun noteCountBucket(data: CaptureAnalyticsData): String {
            if (data.noteCount == 0) {
                return "no-notes"
            }

            if (data.noteCount == 1) {
                return "1note"
            }

            if (data.noteCount == 2) {
                return "2notes"
            }

            if (data.noteCount == 3 || data.noteCount == 4) {
                return "3or4notes"
            }

            if (data.noteCount == 5 || data.noteCount == 6 || data.noteCount == 7 || data.noteCount == 8 || data.noteCount == 9 || data.noteCount == 10) {
                return "5to10notes"
            }
            return "11orMoreNotes"
        }

        /**
         * Puts the value at alpha 60, composites it over the background, then gives the result the
         * background's alpha capped at 204.
         */
        fun convertRgbToArgb(value: Int, background: Int): Int {
            val composited = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(value, 60), background)
            val backgroundAlpha = background shr 24 and 0xff
            // Example: background alpha 255 becomes 204, while alpha 100 stays 100.
            val clampedAlpha = if (204 <= backgroundAlpha) { 204 } else { backgroundAlpha }
            return ColorUtils.setAlphaComponent(composited, clampedAlpha)
        }

        /**
         * Opaque colors format as #RRGGBB. Any other alpha is appended last as #RRGGBBAA, so
         * 0x80FF0000 gives "#FF000080".
         */
        fun toHexString(color: Int): String {
            val alpha = color ushr 24 and 0xFF
            val red = color ushr 16 and 0xFF
            val green = color ushr 8 and 0xFF
            val blue = color and 0xFF

            val javaSucks = arrayOfNulls<Any>(3)
            javaSucks[0] = red
            javaSucks[1] = green
            javaSucks[2] = blue

            // Uppercase hex digits are used here, unlike bytesToHex below.
            return if (alpha == 255) {
                String.format("#%02X%02X%02X", *javaSucks)
            } else {
                val fourth = arrayOfNulls<Any>(4)
                fourth[0] = javaSucks[0]
                fourth[1] = javaSucks[1]
                fourth[2] = javaSucks[2]
                fourth[3] = alpha

                String.format("#%02X%02X%02X%02X", *fourth)
            }
        }

        /**
         * Each byte becomes two lowercase hex digits, so the result length is twice the array
         * size. An empty array gives an empty string.
         */
        fun bytesToHex(bytes: ByteArray): String {
            val sb = StringBuilder(bytes.size * 2)
            for (b in bytes) {
                // Formatter renders a negative Byte as its unsigned value, so −1 appears as "ff".
                sb.append(String.format("%02x", b))
            }
            return sb.toString()
        }

        /**
         * Null receivers are ignored. Runtime exceptions from close are rethrown, and only checked
         * exceptions such as IOException are swallowed.
         */
        fun Closeable?.closeQuietly() {
            val closeable = this
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (ignore: RuntimeException) {
                    throw ignore
                } catch (ignored: Exception) {
                }
            }
        }

        /**
         * An IntArray is widened element by element into a new LongArray. A LongArray is returned
         * as the same instance, and any other value, including null, gives null.
         */
        @JvmName("toLongArray")
        fun Serializable?.toLongArray(): LongArray? {
            return when (this) {
                is IntArray -> {
                    LongArray(this.size) { i ->
                        this[i].toLong()
                    }
                }
                is LongArray -> this
                else -> null
            }
        }
    }
}
