/*
 * Reads and writes MiroRequests.CreateWidget.Shape as a JSON object with text, x, y, width,
 * height, rotation and style, plus a "type" key that is always written as shape and ignored on
 * reading. fromJson keeps each field in a nullable local and clears one mask bit per key seen. It
 * calls the constructor directly if all seven keys appeared, otherwise a reflective constructor
 * that substitutes declared defaults for the missing ones. rotation and style go through adapters
 * from Moshi; the rest are read inline.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class MiroWidgetShapeJsonAdapter(moshi: Moshi) : NamedJsonAdapter<MiroRequests.CreateWidget.Shape>(
        "KotshiJsonAdapter(MiroRequests.CreateWidget.Shape)") {
    /**
     * Indexes 0 to 6 follow the constructor's parameter order and match mask bits 1 to 64; index 7
     * is the type label.
     */
    private val options = JsonReader.Options.of("text", "x", "y", "width", "height", "rotation", "style", "type")

    /**
     * Requested for the boxed Float type so the adapter can return null.
     */
    private val rotationAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType, emptySet(), "rotation")
    private val styleAdapter: JsonAdapter<MiroRequests.CreateWidget.Shape.Style?> = moshi.adapter(MiroRequests.CreateWidget.Shape.Style::class.java, emptySet(), "style")
    /**
     * Cached after the first reflective lookup and reused for later reads that need defaults.
     */
    @Volatile
    private var constructorCache: Constructor<MiroRequests.CreateWidget.Shape>? = null

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION", "UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): MiroRequests.CreateWidget.Shape? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return null
        }

        reader.beginObject()
        // a bit is cleared for every defaulted parameter that was read
        var i = -1
        
        // declare a local var for every field
        var text: String? = null
        var x: Int? = null
        var y: Int? = null
        var width: Int? = null
        var height: Int? = null
        var rotation: Float? = null
        var style: MiroRequests.CreateWidget.Shape.Style? = null

        while (reader.hasNext()) when (reader.selectName(options)) {
            -1 -> {
                reader.skipName()
                reader.skipValue()
            }
            0 -> {
                if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    text = reader.nextString()
                }
                // The bit is cleared even when the value is JSON null, so an explicit null
                // replaces the default and only an absent key keeps it. The same holds for every
                // other field key.
                i = i and 1.inv()
            }
            1 -> {
                if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    // nextInt throws a JsonDataException for a number that is not a whole int,
                    // such as 1.5.
                    x = reader.nextInt()
                }
                i = i and 2.inv()
            }
            2 -> {
                if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    y = reader.nextInt()
                }
                i = i and 4.inv()
            }
            3 -> {
                if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    width = reader.nextInt()
                }
                i = i and 8.inv()
            }
            4 -> {
                if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    height = reader.nextInt()
                }
                i = i and 16.inv()
            }
            5 -> {
                rotation = rotationAdapter.fromJson(reader)
                i = i and 32.inv()
            }
            6 -> {
                style = styleAdapter.fromJson(reader)
                i = i and 64.inv()
            }
            7 -> {
                // Read only to move past it; the label sets no field and leaves the mask
                // unchanged.
                reader.nextString()
                // the type label is read and discarded
            }
        }

        reader.endObject()
        
        // invoke constructor
        return if (i == -128) {
            // Reached only when all seven field keys were present: -1 with bits 1 through 64
            // cleared is -128.
            MiroRequests.CreateWidget.Shape(
                        text = text,
                        x = x,
                        y = y,
                        width = width,
                        height = height,
                        rotation = rotation,
                        style = style)
        } else {
            // Otherwise the mask picks the defaults: {"x":10,"y":20} gives -1 and not 2 and not 4
            // = -7, so text, width, height, rotation and style take their defaults. Int and Float
            // are passed boxed to match this lookup, and the last null fills the
            // DefaultConstructorMarker slot.
            val localConstructor: Constructor<MiroRequests.CreateWidget.Shape> = 
                constructorCache 
                ?: MiroRequests.CreateWidget.Shape::class.java.getDeclaredConstructor(java.lang.String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Float::class.javaObjectType, MiroRequests.CreateWidget.Shape.Style::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { constructorCache = it }
            localConstructor.newInstance(
                text,
                x,
                y,
                width,
                height,
                rotation,
                style, 
                i, 
                null)
        }
        
    }

    override fun toJson(writer: JsonWriter, value: MiroRequests.CreateWidget.Shape?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        // Writes type first with the fixed value shape, the label the CreateWidget mapping looks
        // for. Null fields are written as JSON null or dropped according to the writer's
        // serializeNulls setting.
        writer
            .beginObject()
            .name("type")
            .value("shape")
            .name("text")
            .value(value.text)
            .name("x")
            .value(value.x)
            .name("y")
            .value(value.y)
            .name("width")
            .value(value.width)
            .name("height")
            .value(value.height)
            .name("rotation")
            .apply { rotationAdapter.toJson(this, value.rotation) }
            .name("style")
            .apply { styleAdapter.toJson(this, value.style) }
            .endObject()
    }
}
