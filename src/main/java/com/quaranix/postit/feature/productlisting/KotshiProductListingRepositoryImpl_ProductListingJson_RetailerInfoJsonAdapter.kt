/*
 * Reads and writes retailer metadata made of three required strings: id, name and logo. fromJson
 * walks the object once, storing each recognised key by its index in options and skipping unknown
 * keys. It then collects every missing key into one JsonDataException before constructing
 * RetailerInfo. No nested adapters are needed, so unlike the adapters that read nested values it
 * takes no Moshi instance.
 */
package com.quaranix.postit.feature.productlisting

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@OptIn(InternalKotshiApi::class)
class KotshiProductListingRepositoryImpl_ProductListingJson_RetailerInfoJsonAdapter : NamedJsonAdapter<ProductListingRepositoryImpl.ProductListingJson.RetailerInfo>("KotshiJsonAdapter(ProductListingRepositoryImpl.ProductListingJson.RetailerInfo)") {

    /**
     * Indices 0, 1 and 2 in this list match the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "logo")

    override fun fromJson(reader: JsonReader): ProductListingRepositoryImpl.ProductListingJson.RetailerInfo? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        reader.beginObject()
        var error: StringBuilder? = null
        var mutable0: String? = null
        var mutable1: String? = null
        var mutable2: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // JSON null values are skipped, so a null id, name or logo is reported as missing,
                // the same as an absent key.
                0 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else mutable0 = reader.nextString()
                1 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else mutable1 = reader.nextString()
                2 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else mutable2 = reader.nextString()
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        if (mutable0 == null) {
            error = error.appendNullableError("id", "id")
        }

        if (mutable1 == null) {
            error = error.appendNullableError("name", "name")
        }

        if (mutable2 == null) {
            error = error.appendNullableError("logo", "logo")
        }

        // All missing names are listed together, with the reader path appended to help locate the
        // object.
        if (error != null) throw JsonDataException("${error} (at path ${reader.getPath()})")

        return ProductListingRepositoryImpl.ProductListingJson.RetailerInfo(
            id = mutable0!!,
            name = mutable1!!,
            logo = mutable2!!
        )
    }

    override fun toJson(writer: JsonWriter, value: ProductListingRepositoryImpl.ProductListingJson.RetailerInfo?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        // Writes the keys in the same order they are listed in options.
        writer.beginObject()
                .name("id").value(value.id)
                .name("name").value(value.name)
                .name("logo").value(value.logo)
                .endObject()
    }
}
