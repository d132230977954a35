/*
 * Converts a closed float range to and from a JSON object with "from" and "to" numbers. Values are
 * read as doubles and narrowed to Float, then written back as doubles. JSON null maps to a null
 * range in both directions.
 */
package com.quaranix.postit.persistence.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Hand-written adapter that serialises a float range as a JSON object with the keys "from"/"to".
 */
object TextSizeRangeJsonAdapter : JsonAdapter<ClosedFloatingPointRange<Float>>() {

    /**
     * selectName returns 0 for "from", 1 for "to", and -1 for any other key.
     */
    private val options =
        JsonReader.Options.of("from", "to")

    override fun fromJson(reader: JsonReader): ClosedFloatingPointRange<Float>? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<Unit>().let { null }
        reader.beginObject()
        var from: Float = 0f
        var hasFrom = false
        var to: Float = 0f
        var hasTo = false
        while (reader.hasNext()) {
            // Unknown keys are skipped together with their values, so extra fields don't fail
            // parsing.
            when (reader.selectName(options)) {
                0 -> { if (hasFrom) throw JsonDataException("Duplicate key 'from' at ${reader.path}"); from = reader.nextDouble().toFloat(); hasFrom = true }
                1 -> { if (hasTo) throw JsonDataException("Duplicate key 'to' at ${reader.path}"); to = reader.nextDouble().toFloat(); hasTo = true }
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        // Both keys are mandatory and repeats are rejected. from > to is not checked, so
        // {"from":5,"to":1} yields the empty range 5.0..1.0.
        if (!hasFrom) throw JsonDataException("Missing key 'from' at path ${reader.path}")
        if (!hasTo) throw JsonDataException("Missing key 'to' at path ${reader.path}")
        val range = from..to
        reader.endObject()
        return range
    }

    override fun toJson(writer: JsonWriter, value: ClosedFloatingPointRange<Float>?) {
        if (value == null) return writer.nullValue().let { }
        writer.beginObject()
        writer.name("from").value(value.start.toDouble())
        writer.name("to").value(value.endInclusive.toDouble())
        writer.endObject()
    }
}
