/*
 * Reads and writes a retailer object with a required string id and a url parsed by the Uri adapter
 * that Moshi supplies. fromJson gathers both values in one pass over the keys, skipping unknown
 * ones, then throws a single JsonDataException naming every missing field before it builds the
 * Retailer; toJson writes id and then url.
 */
package com.quaranix.postit.feature.productlisting

import android.net.Uri
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@OptIn(InternalKotshiApi::class)
class KotshiProductListingRepositoryImpl_ProductListingJson_Product_RetailerJsonAdapter(moshi: Moshi) : NamedJsonAdapter<ProductListingRepositoryImpl.ProductListingJson.Product.Retailer>("KotshiJsonAdapter(ProductListingRepositoryImpl.ProductListingJson.Product.Retailer)") {

    /**
     * Fetched once from Moshi at construction; parsing of the url value, including its null
     * handling, is left to this adapter.
     */
    private val urlAdapter: JsonAdapter<Uri> = moshi.adapter(Uri::class.java, emptySet(), "url")

    private val options: JsonReader.Options = JsonReader.Options.of("id", "url")

    override fun fromJson(reader: JsonReader): ProductListingRepositoryImpl.ProductListingJson.Product.Retailer? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        reader.beginObject()
        var error: StringBuilder? = null
        var mutable0: String? = null
        var mutable1: Uri? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null id is skipped, so it ends up reported as missing.
                0 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else mutable0 = reader.nextString()
                1 -> mutable1 = urlAdapter.fromJson(reader)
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

        // A url that the nested adapter returned as null counts as missing too.
        if (mutable1 == null) {
            error = error.appendNullableError("url", "url")
        }

        if (error != null) throw JsonDataException("${error} (at path ${reader.getPath()})")

        // Both non-null assertions are backed by the error check just above.
        return ProductListingRepositoryImpl.ProductListingJson.Product.Retailer(
            id = mutable0!!,
            url = mutable1!!
        )
    }

    override fun toJson(writer: JsonWriter, value: ProductListingRepositoryImpl.ProductListingJson.Product.Retailer?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        val v = writer.beginObject()
                .name("id").value(value.id)
                .name("url")
        urlAdapter.toJson(v, value.url)
        v.endObject()
    }
}
