/*
 * Reads and writes the fallback product, keeping only its type string so that JSON for
 * unrecognised product kinds can still be parsed. Every other key is skipped and no field is
 * required, so fromJson never reports missing data; an absent or null type simply yields Unknown
 * with a null type.
 */
package com.quaranix.postit.feature.productlisting

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@OptIn(InternalKotshiApi::class)
class KotshiProductListingRepositoryImpl_ProductListingJson_Product_UnknownJsonAdapter : NamedJsonAdapter<ProductListingRepositoryImpl.ProductListingJson.Product.Unknown>("KotshiJsonAdapter(ProductListingRepositoryImpl.ProductListingJson.Product.Unknown)") {

    private val options: JsonReader.Options = JsonReader.Options.of("type")

    override fun fromJson(reader: JsonReader): ProductListingRepositoryImpl.ProductListingJson.Product.Unknown? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        var mutable0: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is skipped rather than read, which leaves type null.
                0 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else mutable0 = reader.nextString()
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProductListingRepositoryImpl.ProductListingJson.Product.Unknown(
            type = mutable0
        )
    }

    override fun toJson(writer: JsonWriter, value: ProductListingRepositoryImpl.ProductListingJson.Product.Unknown?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        // Writes only the type; every other key was dropped during reading, so a round trip loses
        // those keys.
        writer.beginObject()
                .name("type").value(value.type)
                .endObject()
    }
}
