/*
 * Converts a Shape to and from a JSON object with seven keys. Of these, id, type, boundingBox and
 * style are required, while title, magnetize and text are nullable constructor parameters that
 * have defaults. While reading, each optional key that appears clears its bit in mask0, so after
 * the object ends mask0 shows which defaults are still needed. When all three optional keys were
 * present, the plain constructor is called. Otherwise the defaults constructor is looked up once
 * by reflection, cached in constructorRef, and given the mask so that it fills in the missing
 * values.
 */
package com.quaranix.postit.persistence.export.lucid

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class LucidBoardWriter_ShapeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Shape>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "title", "magnetize", "boundingBox", "style", "text")

    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val titleAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "title")

    private val magnetizeAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "magnetize")

    private val boundingBoxAdapter: JsonAdapter<BoundingBox> =
        moshi.adapter(BoundingBox::class.java, emptySet(), "boundingBox")

    private val styleAdapter: JsonAdapter<Style> =
        moshi.adapter(Style::class.java, emptySet(), "style")

    /**
     * Set on the first reflective call and reused afterwards. Two threads racing on first use may
     * each perform the lookup and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<Shape>? = null

    public override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("LucidBoardWriter.Shape").append(')')
        }

    public override fun fromJson(reader: JsonReader): Shape {
        var id: String? = null
        var type: String? = null
        var title: String? = null
        var magnetize: Boolean? = null
        var boundingBox: BoundingBox? = null
        var style: Style? = null
        var text: String? = null
        // Starts with every bit set, and a set bit n means the nth constructor parameter still
        // takes its default. Only bits 2, 3 and 6 (title, magnetize and text) are ever cleared.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }

                1 -> {
                    type =
                        idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                                reader)
                }

                2 -> {
                    title = titleAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // title is passed as null rather than replaced by the default.
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    magnetize = magnetizeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }

                4 -> {
                    boundingBox = boundingBoxAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("boundingBox", "boundingBox", reader)
                }

                5 -> {
                    style = styleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("style",
                            "style", reader)
                }

                6 -> {
                    text = titleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFBF.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With all three optional keys read, mask0 is -1 with bits 2, 3 and 6 cleared: 0xFFFFFFFF
        // minus 0x4C gives 0xFFFFFFB3. If text was absent, only 0x0C is cleared, so mask0 is
        // 0xFFFFFFF3 and the reflective branch runs.
        if (mask0 == 0xFFFFFFB3.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Shape(
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    type = type ?: throw Util.missingProperty("type", "type", reader),
                    title = title,
                    magnetize = magnetize,
                    boundingBox = boundingBox ?: throw Util.missingProperty("boundingBox",
                            "boundingBox", reader),
                    style = style ?: throw Util.missingProperty("style", "style", reader),
                    text = text
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<Shape> =
                this.constructorRef ?:
                Shape::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, Boolean::class.javaObjectType, BoundingBox::class.java,
                    Style::class.java, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Required values are still checked for null before the call. The trailing null fills
            // the marker parameter that selects the defaults constructor, and mask0 tells that
            // constructor which optional arguments to ignore.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                title,
                magnetize,
                boundingBox ?: throw Util.missingProperty("boundingBox", "boundingBox", reader),
                style ?: throw Util.missingProperty("style", "style", reader),
                text,
                mask0,
                 /* DefaultConstructorMarker */null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: Shape?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("type")
        idAdapter.toJson(writer, value_.type)
        // Nullable fields are always written with their names, so a null title, magnetize or text
        // is handed to its adapter and reaches the writer as a null value.
        writer.name("title")
        titleAdapter.toJson(writer, value_.title)
        writer.name("magnetize")
        magnetizeAdapter.toJson(writer, value_.magnetize)
        writer.name("boundingBox")
        boundingBoxAdapter.toJson(writer, value_.boundingBox)
        writer.name("style")
        styleAdapter.toJson(writer, value_.style)
        writer.name("text")
        titleAdapter.toJson(writer, value_.text)
        writer.endObject()
    }
}
