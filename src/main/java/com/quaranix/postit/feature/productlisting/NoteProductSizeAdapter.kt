package com.quaranix.postit.feature.productlisting

import app.product.Assorted
import app.product.FixedSize
import app.product.Size
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Parses note products' size according to the following:
 *
 * * If the size is null, returns null.
 * * If the size is a string, returns an instance of [Assorted] with the string as the description.
 * * If the size is not a string or null, expects it to be a structured size and delegates parsing to
 *   the provided [FixedSize] adapter.
 */
internal class NoteProductSizeAdapter(private val fixedAdapter: JsonAdapter<FixedSize>) : JsonAdapter<Size>() {
    /**
     * The token type chooses the form: a string is an assorted description, anything else goes to
     * the structured adapter.
     */
    override fun fromJson(reader: JsonReader): Size? {
        return when (reader.peek()) {
            JsonReader.Token.NULL -> reader.nextNull<Size>()
            JsonReader.Token.STRING -> Assorted(reader.nextString())
            else -> fixedAdapter.fromJson(reader)
        }
    }

    override fun toJson(writer: JsonWriter, value: Size?) {
        when (value) {
            null -> writer.nullValue()
            is Assorted -> writer.value(value.description)
            is FixedSize -> fixedAdapter.toJson(writer, value)
        }
    }
}
