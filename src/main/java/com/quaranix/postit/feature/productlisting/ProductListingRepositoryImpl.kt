/*
 * Turns the product-listing JSON from remote config into a ProductListing and shares it as a flow.
 * Each config value is decoded by a Moshi adapter into ProductListingJson, then checked and mapped
 * by the parse helpers. Those helpers throw InvalidData on duplicate IDs, unknown retailers,
 * missing sizes or unreadable badge colors. parseStore catches these errors along with Moshi and
 * IO errors, logs them and emits null, so a bad payload yields a null listing instead of ending
 * the flow.
 */
package com.quaranix.postit.feature.productlisting

import android.content.Context
import android.net.Uri
import app.product.Badge
import app.product.Banner
import app.product.Colors
import app.product.FixedSize as NoteSize
import app.product.Notes
import app.product.Product
import app.product.ProductListing
import app.product.ProductRepository
import app.product.Retailer
import app.product.RetailerLogo
import app.product.Size
import android.graphics.Color
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import core.ContentType
import app.remoteconfig.RemoteConfigRepository
import core.log
import crashreporting.withScope
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel.Factory.CONFLATED
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.plus
import okhttp3.HttpUrl
import dagger.Lazy

class ProductListingRepositoryImpl(
    remoteConfig: RemoteConfigRepository,
    private val context: Context,
    scope: CoroutineScope,
    @ProductListingSpecific private val moshi: Lazy<Moshi>
) : ProductRepository {
    /**
     * Parsing runs once on Dispatchers.Default for all collectors, and only while at least one is
     * subscribed. CONFLATED keeps just the newest parsed result when collectors lag. The replay of
     * 1 hands the last listing to each new subscriber.
     */
    override val productListing: Flow<ProductListing?> = remoteConfig.productsJsonFlow
        .map { parseStore(it) }
        .buffer(CONFLATED)
        .shareIn(scope + Dispatchers.Default, SharingStarted.WhileSubscribed(), 1)

    /**
     * Being a getter, this asks the Lazy Moshi for an adapter on every access, so Moshi is not
     * built until the first parse.
     */
    private val adapter: JsonAdapter<ProductListingJson>
        get() = moshi.get().adapter(ProductListingJson::class.java)

    /**
     * A null config string returns null without decoding. A listing left with no usable products
     * also returns null.
     */
    fun parseStore(json: String?): ProductListing? = try {
        json?.let(adapter::fromJson)
            ?.let(::parse)
    } catch (error: JsonDataException) {
        // Report the failure together with the raw JSON that could not be read
        withScope {
            if (json != null) {
                addAttachment(json, ContentType.JSON.toString())
            }
            error.log()
        }
        null
    } catch (error: IOException) {
        error.log()
        null
    } catch (error: InvalidData) {
        error.log()
        null
    }

    /**
     * One set serves both ID checks: it first rejects a repeated retailer ID, then is cleared and
     * reused for product IDs. Retailers are indexed by ID before products so each product can
     * resolve its retailer references.
     */
    private fun parse(json: ProductListingJson): ProductListing? { return ProductListing(
        products = mutableSetOf<String>().let { productIds ->
            json.retailers
                .associateBy { retailer ->
                    when (productIds.add(retailer.id)) {
                        true -> retailer.id
                        false -> throw InvalidData("Duplicate retailer ID ${retailer.id}")
                    }
                }.let { retailerInfo ->
                    productIds.clear()
                    // Unknown product types, and Notes whose parse returns null, are dropped. For
                    // products [Notes "a", Unknown, Notes "a"], the second "a" throws, and the
                    // whole listing becomes null in parseStore.
                    json.products.mapNotNull { product ->
                        when (product) {
                            is ProductListingJson.Product.Notes -> when (productIds.add(product.id)) {
                                true -> parse(retailerInfo, json.baseImageUrl, product)
                                false -> throw InvalidData("Duplicate product ID ${product.id}")
                            }
                            is ProductListingJson.Product.Unknown -> null
                        }
                    }
                }
        }.takeIf(Collection<*>::isNotEmpty) ?: return null,
        banner = json.banner?.let { Banner(json.baseImageUrl, it.image) }
    ) }

    // Products without any retailer are skipped
    private fun parse(
        retailerInfo: Map<String, ProductListingJson.RetailerInfo>,
        baseImageUrl: HttpUrl,
        product: ProductListingJson.Product.Notes
    ): Notes? { return Notes(
        id = product.id,
        name = product.name,
        description = product.description,
        size = product.size ?: product.noteSize
                        ?: throw InvalidData("Missing both size and noteSIze for product ${product.id}"),
        padCount = product.padCount,
        noteCount = product.noteCount,
        retailers = product.retailers
            .map { it.parse(product.id, retailerInfo, baseImageUrl) }
            .takeUnless(List<Retailer>::isEmpty) ?: return null,
        colors = product.colors,
        image = Product(baseImageUrl, product.image),
        badge = product.badges.firstOrNull()?.parse(product.id)
    ) }

    /**
     * Only the first badge reaches here. An unreadable color string makes parseColor throw
     * IllegalArgumentException, which is rethrown as InvalidData naming the product. As a result
     * the entire listing is dropped, not just the badge.
     */
    private fun ProductListingJson.Badge.parse(productId: String) = Badge(
        text = text,
        color = try {
            Color.parseColor(color)
        } catch (error: IllegalArgumentException) {
            throw InvalidData("Could not parse badge color for product $productId", error)
        },
        textColor = try {
            Color.parseColor(textColor)
        } catch (error: IllegalArgumentException) {
            throw InvalidData("Could not parse badge text color for product $productId", error)
        }
    )

    /**
     * An unknown retailer ID fails the whole listing rather than skipping the product. The name
     * and logo come from the shared RetailerInfo, while the link comes from the product's own
     * entry.
     */
    private fun ProductListingJson.Product.Retailer.parse(
        productId: String,
        retailerInfo: Map<String, ProductListingJson.RetailerInfo>,
        baseImageUrl: HttpUrl
    ) = retailerInfo
        .getOrElse(id) { throw InvalidData("Product $productId references an unknown retailer $id") }
        .let { Retailer(it.id, RetailerLogo(baseImageUrl, it.logo), it.name, url) }

    /**
     * Marks content that decoded as JSON but breaks the listing's rules; parseStore catches it.
     */
    class InvalidData(message: String?, cause: Throwable? = null) : Exception(message, cause)

    /**
     * baseImageUrl is declared with a default from BuildConfig and prefixes every banner, product
     * and logo image path.
     */
    data class ProductListingJson(
        val baseImageUrl: HttpUrl = BuildConfig.DEFAULT_BASE_IMAGE_URL,
        val banner: Banner? = null,
        val retailers: List<RetailerInfo>,
        val products: List<Product>
    ) {
        data class RetailerInfo(
            val id: String,
            val name: String,
            val logo: String
        )

        sealed class Product {
            /**
             * size and noteSize are both optional here. Parsing prefers size, falls back to
             * noteSize, and throws InvalidData if both are absent.
             */
            data class Notes(
                val id: String,
                val image: String,
                val name: String,
                val description: String,
                val size: Size? = null,
                val noteSize: NoteSize? = null,
                val padCount: Int,
                val noteCount: Int,
                val retailers: List<Retailer>,
                val colors: Colors,
                val badges: List<Badge> = emptyList()
            ) : Product()

            /**
             * Holds product entries of any other type; parse maps them to null, so they never
             * appear in the listing.
             */
            data class Unknown(val type: String?) : Product()
            data class Retailer(val id: String, val url: Uri)
        }

        data class Banner(val image: String)
        data class Badge(
            val text: String,
            val color: String,
            val textColor: String
        )
    }
}
