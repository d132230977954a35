/*
 * Reads and writes ProductListingJson.Banner, an object with a single required string, image.
 * fromJson skips unknown names. It throws JsonDataException when image is absent or null, and
 * otherwise builds the Banner. toJson writes image back.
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
class KotshiProductListingRepositoryImpl_ProductListingJson_BannerJsonAdapter() : NamedJsonAdapter<ProductListingJson.Banner>("KotshiJsonAdapter(ProductListingRepositoryImpl.ProductListingJson.Banner)") {
    /**
     * Index 0 is image; any other name makes selectName return -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("image")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ProductListingJson.Banner? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<ProductListingJson.Banner>()
        }
        var _result: ProductListingJson.Banner?
        reader.beginObject()
        var image_value: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is skipped instead of stored, so {"image":null} is reported as
                // missing, the same as {}.
                0 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    // If image appears more than once with non-null values, the last one read is
                    // kept.
                    image_value = reader.nextString()
                }
                -1 -> {
                    reader.skipName();reader.skipValue()
                }
            }
        }
        reader.endObject()
        var missingPropertyBuilder: kotlin.text.StringBuilder? = null

        // The error message names image and ends with the reader's path to the object.
        if (image_value == null) {
            missingPropertyBuilder = missingPropertyBuilder.appendNullableError("image", "image")
        }
        if (missingPropertyBuilder != null) {
            throw JsonDataException(missingPropertyBuilder.append(" (at path ").append(reader.path).append(')').toString())
        }

        // image_value is known to be non-null here, because a null would have thrown above.
        _result = ProductListingJson.Banner(
            image = image_value!!  ) 

        return _result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: ProductListingJson.Banner?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("image").value(value.image)
        writer.endObject()
    }
}
