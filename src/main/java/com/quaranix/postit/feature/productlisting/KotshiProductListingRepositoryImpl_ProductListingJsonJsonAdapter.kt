/*
 * Converts between JSON objects and ProductListingJson with Moshi, handing each property to an
 * adapter that is fetched from the Moshi instance once, at construction. fromJson accepts names in
 * any order and skips unknown ones. It then requires retailers and products, throwing one
 * JsonDataException that names every one that is missing or null. When baseImageUrl or banner was
 * not supplied, it builds the result through the constructor Kotlin provides for default
 * arguments, which is found by reflection on first need and then cached. toJson writes all four
 * properties back in a fixed order.
 */
package com.quaranix.postit.feature.productlisting

import com.quaranix.postit.common.moshi.NullOnError
import com.quaranix.postit.common.moshi.SkipNulls
import com.quaranix.postit.feature.productlisting.ProductListingRepositoryImpl.ProductListingJson
import com.quaranix.postit.feature.productlisting.ProductListingRepositoryImpl.ProductListingJson.Banner
import com.quaranix.postit.feature.productlisting.ProductListingRepositoryImpl.ProductListingJson.Product
import com.quaranix.postit.feature.productlisting.ProductListingRepositoryImpl.ProductListingJson.RetailerInfo
import com.squareup.moshi.JsonDataException
import java.io.IOException
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import okhttp3.HttpUrl

@OptIn(InternalKotshiApi::class)
class KotshiProductListingRepositoryImpl_ProductListingJsonJsonAdapter(moshi: Moshi) : NamedJsonAdapter<ProductListingJson>("KotshiJsonAdapter(ProductListingRepositoryImpl.ProductListingJson)") {
    /**
     * Holds the default-arguments constructor once it has been looked up. Volatile lets a value
     * cached by one thread be seen by others; two threads racing on first use only repeat the
     * lookup.
     */
    @Volatile
    private var defaultConstructor: Constructor<ProductListingJson>? = null

    private val baseImageUrlAdapter: JsonAdapter<okhttp3.HttpUrl?> = moshi.adapter(HttpUrl::class.java, kotlin.collections.emptySet(), "baseImageUrl")
    private val bannerAdapter: JsonAdapter<Banner> = moshi.adapter(Banner::class.java, kotlin.collections.emptySet(), "banner")
    private val retailersAdapter: JsonAdapter<List<RetailerInfo>> = moshi.adapter(Types.newParameterizedType(List::class.java, RetailerInfo::class.java), kotlin.collections.emptySet(), "retailers")
    /**
     * The products list is requested with a qualifier set holding SkipNulls(NullOnError), so Moshi
     * returns the adapter registered for that annotation rather than a plain list adapter.
     */
    private val productsAdapter: JsonAdapter<List<Product>> = moshi.adapter(Types.newParameterizedType(List::class.java, Product::class.java), kotlin.collections.setOf(SkipNulls(arrayOf(NullOnError::class))), "products")

    /**
     * The indices 0 to 3 of these names are the branches of the when in fromJson, so reordering
     * this list changes which adapter reads which property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("baseImageUrl", "banner", "retailers", "products")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ProductListingJson? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<ProductListingJson>()
        }
        var _result: ProductListingJson?
        reader.beginObject()
        // A bit that stays set makes the constructor use that property's default value
        var mask = -1
        var baseImageUrl_value: okhttp3.HttpUrl? = null
        var banner_value: Banner? = null
        var retailers_value: List<RetailerInfo>? = null
        var products_value: List<Product>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    baseImageUrl_value = baseImageUrlAdapter.fromJson(reader)
                    // A JSON null for baseImageUrl leaves bit 0 set, so null and absence both fall
                    // back to the default value.
                    if (baseImageUrl_value != null) {
                        mask = mask and 1.inv()
                    }
                }
                1 -> {
                    banner_value = bannerAdapter.fromJson(reader)
                    // Bit 1 is cleared even when the value read is null, so an explicit null
                    // banner replaces the default with null.
                    mask = mask and 2.inv()
                }
                // These two lists have no mask bits because they have no defaults; they are
                // checked after the loop.
                2 -> retailers_value = retailersAdapter.fromJson(reader)
                3 -> products_value = productsAdapter.fromJson(reader)
                -1 -> {
                    // The name and its whole value, including any nested object or array, are
                    // consumed so the loop can continue.
                    reader.skipName();reader.skipValue()
                }
            }
        }
        reader.endObject()
        var missingPropertyBuilder: kotlin.text.StringBuilder? = null

        // Both checks run before anything is thrown, so an object lacking both lists reports
        // retailers and products in one message, with the path of the object.
        if (retailers_value == null) {
            missingPropertyBuilder = missingPropertyBuilder.appendNullableError("retailers", "retailers")
        }
        if (products_value == null) {
            missingPropertyBuilder = missingPropertyBuilder.appendNullableError("products", "products")
        }
        if (missingPropertyBuilder != null) {
            throw JsonDataException(missingPropertyBuilder.append(" (at path ").append(reader.path).append(')').toString())
        }

        // -4 is -1 with bits 0 and 1 cleared (binary ...11111100), meaning both baseImageUrl and
        // banner were supplied, so no default is needed and the plain constructor is used.
        if (mask == -4) {
            _result = ProductListingJson(
                baseImageUrl = baseImageUrl_value!!, 
                banner = banner_value, 
                retailers = retailers_value!!,  
                products = products_value!!  ) 
        } else {
            // For example, JSON with banner but no baseImageUrl leaves the mask at -2 (bit 0 still
            // set), so this path runs and baseImageUrl takes its default.
            val defaultConstructor = this.defaultConstructor ?: ProductListingJson::class.java.getDeclaredConstructor(
                HttpUrl::class.java,
                Banner::class.java,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
            ).also { this.defaultConstructor = it }
            // The mask tells the constructor which arguments to ignore in favour of defaults; the
            // trailing null fills the DefaultConstructorMarker parameter.
            _result = defaultConstructor.newInstance(baseImageUrl_value, banner_value, retailers_value, products_value, mask, null)
        }

        return _result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: ProductListingJson?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        // Names are written in the same order as options, and each value goes through the same
        // adapter that reads it.
        writer.name("baseImageUrl");baseImageUrlAdapter.toJson(writer, value.baseImageUrl)
        writer.name("banner");bannerAdapter.toJson(writer, value.banner)
        writer.name("retailers");retailersAdapter.toJson(writer, value.retailers)
        writer.name("products");productsAdapter.toJson(writer, value.products)
        writer.endObject()
    }
}
