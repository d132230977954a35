/*
 * Converts a Style to and from a JSON object in which fill is required, while stroke and rounding
 * are nullable parameters with defaults. Reading records in mask0 which of the two optional keys
 * appeared. If both did, the public constructor runs directly. Otherwise the defaults constructor
 * is fetched once by reflection into constructorRef and told through the mask which parameters to
 * default. Fill and Stroke values are read and written by adapters that Moshi supplies for those
 * types.
 */
package com.quaranix.postit.persistence.export.lucid

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class LucidBoardWriter_StyleJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Style>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fill", "stroke", "rounding")

    private val fillAdapter: JsonAdapter<Fill> =
        moshi.adapter(Fill::class.java, emptySet(), "fill")

    private val strokeAdapter: JsonAdapter<Stroke?> =
        moshi.adapter(Stroke::class.java, emptySet(), "stroke")

    /**
     * Uses the boxed Integer rather than the primitive int, matching the nullable rounding value
     * and the Integer parameter type in the reflective constructor lookup.
     */
    private val roundingAdapter: JsonAdapter<Int?> = moshi.adapter(Integer::class.java, emptySet(),
            "rounding")

    @Volatile
    private var constructorRef: Constructor<Style>? = null

    public override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("LucidBoardWriter.Style").append(')')
        }

    public override fun fromJson(reader: JsonReader): Style {
        var fill: Fill? = null
        var stroke: Stroke? = null
        var rounding: Int? = null
        // Bit 1 stands for stroke and bit 2 for rounding. A set bit means that parameter will
        // still take its default.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    fill = fillAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fill",
                            "fill", reader)
                }

                1 -> {
                    stroke = strokeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    rounding = roundingAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When both keys are present, bits 1 and 2 are cleared, leaving -1 minus 6, which is
        // 0xFFFFFFF9. If only stroke appeared, the mask is 0xFFFFFFFD and the reflective path
        // defaults rounding.
        if (mask0 == 0xFFFFFFF9.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Style(
                    fill = fill ?: throw Util.missingProperty("fill", "fill", reader),
                    stroke = stroke,
                    rounding = rounding
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<Style> =
                this.constructorRef ?:
                Style::class.java.getDeclaredConstructor(Fill::class.java, Stroke::class.java,
                    Integer::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The fourth argument is the mask and the fifth is the marker parameter, which must be
            // null. Fill is still null-checked before either is passed.
            return localConstructor.newInstance(
                fill ?: throw Util.missingProperty("fill", "fill", reader),
                stroke,
                rounding,
                mask0,
                 /* DefaultConstructorMarker */null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: Style?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fill")
        fillAdapter.toJson(writer, value_.fill)
        writer.name("stroke")
        strokeAdapter.toJson(writer, value_.stroke)
        writer.name("rounding")
        roundingAdapter.toJson(writer, value_.rounding)
        writer.endObject()
    }
}
