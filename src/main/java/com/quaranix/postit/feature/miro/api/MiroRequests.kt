/*
 * Defines immutable request models for creating a board and three kinds of widget (shape, sticker,
 * text), plus the enums their styles share. Most fields are nullable and default to null, so
 * callers set only what they need. The style classes and Sticker check their values in init
 * blocks, so a bad value throws IllegalArgumentException as soon as the object is built.
 * BackgroundColor ties each sticker palette entry to a hex string and can map any color int to the
 * nearest entry by distance in CIE Lab space.
 */
package com.quaranix.postit.feature.miro.api

import android.graphics.Color
import android.graphics.ColorSpace
import app.content.ConstantHolder
import app.ui.util.BooleanStrings.Companion.transformColor
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

object MiroRequests {

    /**
     * Only name is required; without other arguments the board has no description and uses the
     * shared default sharing policy (private access, team can view).
     */
    data class CreateBoard(
        val name: String,
        val description: String? = null,
        val sharingPolicy: SharingPolicy = SharingPolicy.default
    ) {

        data class SharingPolicy(
            val access: Access = Access.PRIVATE,
            val teamAccess: TeamAccess = TeamAccess.VIEW,
        ) {
            enum class Access {
                PRIVATE,
                VIEW,
                COMMENT
            }

            enum class TeamAccess {
                PRIVATE,
                VIEW,
                COMMENT,
                EDIT
            }

            companion object {
                /**
                 * A single instance serves as the default argument of CreateBoard, so every board
                 * built without a policy gets an equal SharingPolicy.
                 */
                val default = SharingPolicy()
            }
        }

    }

    /**
     * Sealed, so the only widget kinds are the three subclasses below, and a when over
     * CreateWidget can be exhaustive without an else branch.
     */
    sealed class CreateWidget {

        /**
         * Every field has a default, so Shape() is valid; only Style values are checked, and
         * position, size and rotation accept any number.
         */
        data class Shape(
            val text: String? = null,
            val x: Int? = null,
            val y: Int? = null,
            val width: Int? = null,
            val height: Int? = null,
            val rotation: Float? = null,
            val style: Style? = null
        ) : CreateWidget() {

            data class Style(
                val backgroundColor: Int? = null,
                val backgroundOpacity: Float? = null,
                val borderColor: Int? = null,
                val borderOpacity: Float? = null,
                val borderStyle: BorderStyle? = null,
                val borderWidth: Float? = null,
                val fontFamily: FontFamily? = null,
                val fontSize: Int? = null,
                val shapeType: Type? = null,
                val textAlign: TextAlign? = null,
                val textAlignVertical: TextAlignVertical? = null,
                val textColor: Int? = null
            ) {

                /**
                 * The color must be fully opaque, because transparency is given separately as
                 * opacity. Opacity must lie in 0..1 and, once scaled to a whole percent, be a
                 * multiple of 25: 0.5 gives 50 and passes, 0.3 gives 30 and throws, and 0.249
                 * rounds to 25 and passes.
                 */
                init {
                    require(backgroundColor == null || Color.alpha(backgroundColor) == 255)
                    require(backgroundOpacity == null || (backgroundOpacity in 0f..1f))
                    require(backgroundOpacity == null || (backgroundOpacity * 100).roundToInt() % 25 == 0)
                    require(borderOpacity == null || (borderOpacity in 0f..1f))
                    require(borderOpacity == null || (borderOpacity * 100).roundToInt() % 25 == 0)
                    // Exact float equality, so only the five listed widths pass: 4f is accepted,
                    // while 3f or 4.5f throws.
                    require(borderWidth == null || (borderWidth == 2f || borderWidth == 4f || borderWidth == 8f || borderWidth == 16f || borderWidth == 24f))
                    // The range is inclusive, so 10 and 999 pass and 9 throws.
                    require(fontSize == null || (fontSize in 10..999))
                }

            }

            enum class Type {
                RECTANGLE,
                CIRCLE,
                TRIANGLE,
                ROUNDED_RECTANGLE,
                RHOMBUS,
                CALLOUT,
                PARALLELOGRAM,
                STAR,
                ARROW,
                ARROW_LEFT,
                PENTAGON,
                HEXAGON,
                OCTAGON,
                TRAPEZE,
                PREDEFINED_PROCESS,
                ARROW_LEFT_RIGHT,
                CLOUD,
                BRACE_LEFT,
                BRACE_RIGHT,
                CROSS,
                BARREL
            }

        }

        /**
         * text is nullable but has no default, so every caller must pass it, even when it is null.
         */
        data class Sticker(
            val text: String?,
            val x: Int? = null,
            val y: Int? = null,
            val scale: Float? = null,
            val width: Int? = null,
            val height: Int? = null,
            val style: Style? = null
        ) : CreateWidget() {

            /**
             * Width allows only 199 or 350 and height only 228. scale is not checked.
             */
            init {
                require(width == null || width == 199 || width == 350)
                require(height == null || height == 228)
            }

            /**
             * The background is restricted to the BackgroundColor palette rather than a free color
             * int, and the style has no opacity or border fields.
             */
            data class Style(
                val backgroundColor: BackgroundColor? = null,
                val fontFamily: FontFamily? = null,
                val fontSize: Int? = null,
                val textAlign: TextAlign? = null,
                val textAlignVertical: TextAlignVertical? = null
            ) {
                init {
                    // The minimum here is 14, higher than the 10 allowed for shapes and text.
                    require(fontSize == null || (fontSize in 14..999))
                }
            }

        }

        /**
         * Unlike Shape, text is non-null and required, and there is no height field.
         */
        data class Text(
            val text: String,
            val x: Int? = null,
            val y: Int? = null,
            val width: Int? = null,
            val rotation: Float? = null,
            val style: Style? = null
        ) : CreateWidget() {

            data class Style(
                val backgroundColor: Int? = null,
                val backgroundOpacity: Float? = null,
                val borderColor: Int? = null,
                val borderOpacity: Float? = null,
                val borderStyle: BorderStyle? = null,
                val borderWidth: Float? = null,
                val fontFamily: FontFamily? = null,
                val fontSize: Int? = null,
                val textAlign: TextAlign? = null,
                val textColor: Int? = null
            ) {

                /**
                 * These checks repeat Shape.Style's line for line. Changing one set without the
                 * other makes the two widget kinds accept different styles.
                 */
                init {
                    require(backgroundColor == null || Color.alpha(backgroundColor) == 255)
                    require(backgroundOpacity == null || (backgroundOpacity in 0f..1f))
                    require(backgroundOpacity == null || (backgroundOpacity * 100).roundToInt() % 25 == 0)
                    require(borderOpacity == null || (borderOpacity in 0f..1f))
                    require(borderOpacity == null || (borderOpacity * 100).roundToInt() % 25 == 0)
                    require(borderWidth == null || (borderWidth == 2f || borderWidth == 4f || borderWidth == 8f || borderWidth == 16f || borderWidth == 24f))
                    require(fontSize == null || (fontSize in 10..999))
                }

            }
        }
    }

    /**
     * Used only by Shape.Style and Text.Style; stickers have no border fields.
     */
    enum class BorderStyle {
        NORMAL,
        DASHED,
        DOTTED
    }

    /**
     * Shared by all three Style classes.
     */
    enum class FontFamily {
        Arial,
        AbrilFatface,
        Bangers,
        EBGaramond,
        Georgia,
        Graduate,
        GravitasOne,
        FredokaOne,
        NixieOne,
        OpenSans,
        PermanentMarker,
        PTSans,
        PTSansNarrow,
        PTSerif,
        RammettoOne,
        Roboto,
        RobotoCondensed,
        RobotoSlab,
        Caveat,
        TimesNewRoman,
        TitanOne,
        LemonTuesday,
        RobotoMono,
        NotoSans,
        IBMPlexSans,
        IBMPlexSerif,
        IBMPlexMono
    }

    enum class TextAlign {
        CENTER,
        RIGHT,
        LEFT
    }

    /**
     * Used by Shape.Style and Sticker.Style; Text.Style has no vertical alignment.
     */
    enum class TextAlignVertical {
        MIDDLE,
        TOP,
        BOTTOM
    }

    /**
     * Each entry holds a "#rrggbb" string, the format Color.parseColor reads in closestColor.
     */
    enum class BackgroundColor(private val value: String) : ConstantHolder {
        Yellow("#fff9b1"),
        White("#f5f6f8"),
        LightOrange("#f5d128"),
        Olive("#d0e17a"),
        Green("#d5f692"),
        PastelBlue("#a6ccf5"),
        Aqua("#67c6c0"),
        Blue("#23bfe7"),
        Orange("#ff9d48"),
        Pink("#ea94bb"),
        Red("#f16c7f"),
        Purple("#b384bb");

        /**
         * closestColor reads this through the Kotlin property form color.constant.
         */
        override fun getConstant() = value

        companion object {
            /**
             * Delta E for color identification.
             *
             * Returns the [BackgroundColor] whose hex value lies closest to the given Android color int,
             * measured as Euclidean distance in the CIE Lab color space.
             */
            fun closestColor(color: Int): BackgroundColor? =
                values().let { colors ->
                    require(
                        colors.isNotEmpty()
                    )
                    // A fresh sRGB-to-Lab connector is built on every call and reused for the
                    // input and all twelve palette entries.
                    val connector = ColorSpace.connect(
                        ColorSpace.get(ColorSpace.Named.SRGB),
                        ColorSpace.get(ColorSpace.Named.CIE_LAB)
                    )
                    // The input is converted once. The result is indexed 0 to 2 below as the three
                    // Lab components.
                    connector.transformColor(color)
                        .let { lab ->
                            var min = Float.MAX_VALUE
                            // Stays null only if no distance compares below Float.MAX_VALUE.
                            var targetColor: BackgroundColor? = null
                            // This lambda parameter shadows the function's color argument. Inside
                            // the loop, color is the palette entry, and the input is reached only
                            // through lab.
                            colors.forEach { color ->
                                connector.transformColor(Color.parseColor(color.constant))
                                    .let { lab2 ->
                                        sqrt(
                                            (lab2[0] - lab[0]).pow(2)
                                                    +
                                                    (lab2[1] - lab[1]).pow(2)
                                                    +
                                                    (lab2[2] - lab[2]).pow(2)
                                        ).let { distance ->
                                            if (distance < min) {
                                                // Strict less-than means ties keep the earlier entry
                                                // in declaration order. If Yellow and White were
                                                // equally close, Yellow would be returned.
                                                min = distance
                                                targetColor = color
                                            }
                                        }
                                    }
                            }
                            // Returns the palette entry with the smallest Euclidean Lab distance,
                            // which is the value of the whole expression.
                            targetColor
                        }
                }
        }
    }
}
