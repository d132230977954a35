/*
 * Reads and writes TextSizeRange as a JSON object with three float fields: minSize,
 * sizeForWordBreak and maxSize. Reading accepts the fields in any order, skips unknown names, and
 * throws one JsonDataException that lists every missing field. Writing emits all three in a fixed
 * order, or JSON null for a null value. Each field goes through its own Float adapter, obtained
 * from the Moshi instance at construction.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class TextSizeRangeAdapter (moshi: Moshi) : NamedJsonAdapter<TextSizeRange>("KotshiJsonAdapter(TextSizeRange)") {
    
    /**
     * Float::class.javaObjectType asks Moshi for the boxed Float adapter, matching the nullable
     * temporaries used while reading.
     */
    private val minSizeAdapter: JsonAdapter<Float> = moshi.adapter<Float>(Float::class.javaObjectType, emptySet(), "minSize")
    private val sizeForWordBreakAdapter: JsonAdapter<Float> = moshi.adapter<Float>(Float::class.javaObjectType, emptySet(), "sizeForWordBreak")
    private val maxSizeAdapter: JsonAdapter<Float> = moshi.adapter<Float>(Float::class.javaObjectType, emptySet(), "maxSize")
    
    /**
     * The name order here fixes the indices 0, 1 and 2 that selectName returns in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("minSize", "sizeForWordBreak", "maxSize")
    
    override fun fromJson(reader: JsonReader): TextSizeRange? {
        if (reader.peek() == JsonReader.Token.NULL) {
            // A JSON null reads as a null TextSizeRange rather than an error.
            return reader.nextNull()
        }
        reader.beginObject()
        // Each temporary stays null until its field is read; a repeated field keeps its last
        // value.
        var tmp_minSize: Float? = null
        var tmp_sizeForWordBreak: Float? = null
        var tmp_maxSize: Float? = null
        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                0 -> tmp_minSize = this.minSizeAdapter.fromJson(reader)
                1 -> tmp_sizeForWordBreak = this.sizeForWordBreakAdapter.fromJson(reader)
                2 -> tmp_maxSize = this.maxSizeAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Collect every missing property before failing.
        var errorBuilder: StringBuilder? = null
        if (tmp_minSize == null) {
            // If both minSize and maxSize are missing, both names go into one builder, and a
            // single exception reports them together.
            errorBuilder = errorBuilder.appendNullableError("minSize", "minSize")
        }
        if (tmp_sizeForWordBreak == null) {
            errorBuilder = errorBuilder.appendNullableError("sizeForWordBreak", "sizeForWordBreak")
        }
        if (tmp_maxSize == null) {
            errorBuilder = errorBuilder.appendNullableError("maxSize", "maxSize")
        }
        if (errorBuilder != null) {
            errorBuilder.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(errorBuilder.toString())
        }
        // The checks above throw if any value is null, so these assertions cannot fail.
        return TextSizeRange(
            minSize = tmp_minSize!!,
            sizeForWordBreak = tmp_sizeForWordBreak!!,
            maxSize = tmp_maxSize!!)
    }
    
    override fun toJson(writer: JsonWriter, value_: TextSizeRange?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("minSize")
        this.minSizeAdapter.toJson(writer, value_.minSize)
        writer.name("sizeForWordBreak")
        this.sizeForWordBreakAdapter.toJson(writer, value_.sizeForWordBreak)
        writer.name("maxSize")
        this.maxSizeAdapter.toJson(writer, value_.maxSize)
        writer.endObject()
    }
}
