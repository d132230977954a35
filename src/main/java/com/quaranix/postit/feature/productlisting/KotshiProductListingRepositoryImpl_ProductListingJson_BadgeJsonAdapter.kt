/*
 * Reads and writes ProductListingJson.Badge, whose three string properties text, color and
 * textColor must all be present. fromJson collects the strings in any order and ignores unknown
 * names. Before calling the constructor, it throws one JsonDataException naming every property
 * that was missing or null. toJson writes the three strings back.
 */
package com.quaranix.postit.feature.productlisting

import com.quaranix.postit.feature.productlisting.ProductListingRepositoryImpl.ProductListingJson
import com.squareup.moshi.JsonDataException
import java.io.IOException
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

@OptIn(InternalKotshiApi::class)
class KotshiProductListingRepositoryImpl_ProductListingJson_BadgeJsonAdapter() : NamedJsonAdapter<ProductListingJson.Badge>("KotshiJsonAdapter(ProductListingRepositoryImpl.ProductListingJson.Badge)") {
    /**
     * Indices 0, 1 and 2 of these names select the text, color and textColor branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text", "color", "textColor")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ProductListingJson.Badge? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<ProductListingJson.Badge>()
        }
        var _result: ProductListingJson.Badge?
        reader.beginObject()
        var text_value: String? = null
        var color_value: String? = null
        var textColor_value: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is skipped rather than stored, so it counts as missing below. It
                // also leaves an earlier value in place, so {"text":"a","text":null} keeps "a".
                0 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    // If a name repeats with non-null values, the last one read wins.
                    text_value = reader.nextString()
                }
                1 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    color_value = reader.nextString()
                }
                2 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    textColor_value = reader.nextString()
                }
                -1 -> {
                    reader.skipName();reader.skipValue()
                }
            }
        }
        reader.endObject()
        var missingPropertyBuilder: kotlin.text.StringBuilder? = null

        // All three checks run before throwing, so an object holding only text reports color and
        // textColor together in one message.
        if (text_value == null) {
            missingPropertyBuilder = missingPropertyBuilder.appendNullableError("text", "text")
        }
        if (color_value == null) {
            missingPropertyBuilder = missingPropertyBuilder.appendNullableError("color", "color")
        }
        if (textColor_value == null) {
            missingPropertyBuilder = missingPropertyBuilder.appendNullableError("textColor", "textColor")
        }
        if (missingPropertyBuilder != null) {
            throw JsonDataException(missingPropertyBuilder.append(" (at path ").append(reader.path).append(')').toString())
        }

        // The !! operators cannot fail here, because any null would already have thrown above.
        _result = ProductListingJson.Badge(
            text = text_value!!,  
            color = color_value!!,  
            textColor = textColor_value!!  ) 

        return _result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: ProductListingJson.Badge?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        // Each value is written directly as a string, in the fixed order text, color, textColor.
        writer.name("text").value(value.text)
        writer.name("color").value(value.color)
        writer.name("textColor").value(value.textColor)
        writer.endObject()
    }
}
