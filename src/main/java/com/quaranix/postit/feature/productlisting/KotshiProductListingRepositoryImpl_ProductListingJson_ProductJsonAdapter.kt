/*
 * Chooses how to read and write ProductListingJson.Product from the string under its "type" name.
 * The value "notes" selects the Notes adapter; any other value, or no type at all, selects the
 * Unknown adapter. fromJson finds the label on a peeked copy of the reader, so the chosen adapter
 * still reads the whole object from its start. toJson picks the adapter by the value's runtime
 * class, not by a label.
 */
package com.quaranix.postit.feature.productlisting

import com.quaranix.postit.feature.productlisting.ProductListingRepositoryImpl.ProductListingJson
import java.io.IOException
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@OptIn(InternalKotshiApi::class)
class KotshiProductListingRepositoryImpl_ProductListingJson_ProductJsonAdapter(moshi: Moshi) : NamedJsonAdapter<ProductListingJson.Product>("KotshiJsonAdapter(ProductListingRepositoryImpl.ProductListingJson.Product)") {
    private val labelKeyOptions: JsonReader.Options = JsonReader.Options.of("type")

    /**
     * options and adapters are parallel: the label at index i here is read by adapters[i]. A new
     * subtype therefore needs entries at the same index in both, plus a branch in toJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("notes")

    private val adapters: Array<JsonAdapter<ProductListingJson.Product>> = arrayOf<JsonAdapter<ProductListingJson.Product>>(moshi.adapter<ProductListingJson.Product>(ProductListingJson.Product.Notes::class.java))
    private val defaultAdapter: JsonAdapter<ProductListingJson.Product> = moshi.adapter<ProductListingJson.Product>(ProductListingJson.Product.Unknown::class.java)

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ProductListingJson.Product? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<ProductListingJson.Product>()
        }
        // Looks ahead for the "type" label without consuming the original reader
        reader.peekJson().use { peeked ->
            peeked.setFailOnUnknown(false)
            peeked.beginObject()
            while (peeked.hasNext()) {
                // Only the first type name found decides the adapter; the rest of the peeked
                // object is never examined.
                if (peeked.selectName(labelKeyOptions) != -1) {
                    // selectString gives 0 for the value notes and -1 for anything else, which
                    // sends it to the Unknown adapter.
                    val labelSliced = peeked.selectString(options)
                    return if (labelSliced == -1) {
                        defaultAdapter.fromJson(reader)
                    } else {
                        // The original reader has not moved, so the subtype adapter sees the full
                        // object, including the type name itself.
                        adapters[labelSliced].fromJson(reader)
                    }
                }
                peeked.skipName()
                peeked.skipValue()
            }
            // An object without any type name is read as Unknown.
            return defaultAdapter.fromJson(reader)
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: ProductListingJson.Product?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        // The when has no else branch, so adding a Product subtype stops this code from compiling
        // until a branch is added.
        val adapter: JsonAdapter<ProductListingJson.Product> = when (value) {
            is ProductListingJson.Product.Notes -> adapters[0]
            is ProductListingJson.Product.Unknown -> defaultAdapter
        }
        adapter.toJson(writer, value)
    }
}
