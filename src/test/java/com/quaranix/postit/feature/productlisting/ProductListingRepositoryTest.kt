/*
 * Checks how the product listing repository turns catalogue JSON into products, retailers and a
 * banner. One test delivers the catalogue through the remote config settings file and waits on the
 * productListing flow. The others call parseStore directly. catalogue() wraps product and retailer
 * arrays with a shared image base URL and banner. The companion holds one retailer and one notes
 * product, which tests alter by string replacement to build broken or unusual cases.
 */
package com.quaranix.postit.feature.productlisting

import android.graphics.Color
import android.os.Looper
import app.di.AppComponent
import app.product.Assorted
import app.product.FixedSize
import app.product.Notes
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.hilt.internal.GeneratedComponentManager
import java.io.File
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProductListingRepositoryTest {

    private val component get() = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent
    private val repository get() = component.productRepositoryProvider.get() as ProductListingRepositoryImpl

    /**
     * The default retailers list holds only r1, which NOTES links to; renaming either side leaves
     * the product's retailer unresolved.
     */
    private fun catalogue(products: String, retailers: String = RETAILERS) =
        """{"baseImageUrl":"http://127.0.0.1:8080/img/","banner":{"image":"banner.png"},"retailers":$retailers,"products":$products}"""

    /** The store's catalogue comes from remote config, with retailer links and image URLs. */
    @Test
    fun catalogueFromRemoteConfig(): Unit = runBlocking {
        val file = File.createTempFile("remote-config", ".properties").apply {
            // The JSON is stored as a properties value, so backslashes are doubled to survive
            // properties parsing; the newline ends the entry.
            writeText("productsJson=" + catalogue("[$NOTES]").replace("\\", "\\\\") + "\n")
            deleteOnExit()
        }
        // Points remote config at the temporary file; the finally block clears it so later tests
        // don't read this catalogue.
        System.setProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY, file.path)
        try {
            // UNDISPATCHED starts collecting on this thread before the first reload. filterNotNull
            // skips the empty state until a listing has been parsed.
            val listing = async(start = CoroutineStart.UNDISPATCHED) { repository.productListing.filterNotNull().first() }
            // The listing subscribes to remote config updates off this thread, so reloads repeat
            // until one reaches it; the fetch task's listeners run on the main looper.
            val remoteConfig = component.remoteConfigRepositoryProvider.get()
            // At most 100 rounds of ten idles 10 ms apart, about ten seconds in all, before the
            // await below times out.
            repeat(100) {
                if (!listing.isCompleted) {
                    launch(Dispatchers.IO) { remoteConfig.reloadRemoteConfig(true) }
                    repeat(10) { shadowOf(Looper.getMainLooper()).idle(); delay(10) }
                }
            }
            // The catalogue has one product, so single() fails if parsing drops or duplicates it,
            // and the cast checks it parsed as Notes.
            val notes = withTimeout(1000) { listing.await() }.products.single() as Notes
            assertEquals("Super Sticky", notes.name)
            assertEquals(FixedSize(76f, 76f, false), notes.size)
            assertEquals(Color.parseColor("#FFEB3B"), notes.colors!!.colors[0])
            assertEquals("https://shop.test/buy/1", notes.retailers.single().purchaseUri.toString())
            // Retailer logos are resolved against baseImageUrl, so the logo's base equals the
            // catalogue's.
            assertEquals("http://127.0.0.1:8080/img/", notes.retailers.single().logo.baseUrl.toString())
            assertEquals("banner.png", listing.await().banner!!.link)
        } finally {
            // A reload still waiting for the main looper would keep runBlocking from returning.
            coroutineContext.cancelChildren()
            System.clearProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY)
        }
    }

    @Test
    fun assortedSizeAndUnknownProductKinds() {
        // The size object becomes a string, which parses as Assorted. The extra product of kind
        // "pens" is dropped without failing the listing, so single() still finds one product.
        val listing = repository.parseStore(catalogue("""[${NOTES.replace("\"size\":{\"w\":76,\"h\":76}", "\"size\":\"Assorted sizes\"")},{"type":"pens","id":"p"}]"""))!!
        assertEquals(Assorted("Assorted sizes"), (listing.products.single() as Notes).size)
    }

    @Test
    fun brokenCataloguesGiveNoListing() {
        // Duplicate product, unknown retailer, no products left, and unreadable JSON.
        assertNull(repository.parseStore(catalogue("[$NOTES,$NOTES]")))
        // Renaming the product's retailer to r9 points it at a retailer the catalogue doesn't
        // list.
        assertNull(repository.parseStore(catalogue("[${NOTES.replace("\"id\":\"r1\"", "\"id\":\"r9\"")}]")))
        assertNull(repository.parseStore(catalogue("[]")))
        assertNull(repository.parseStore("{"))
    }

    private companion object {
        const val RETAILERS = """[{"id":"r1","name":"Shop","logo":"shop.png"}]"""
        const val NOTES = """{"type":"notes","id":"n1","image":"n1.png","name":"Super Sticky","description":"Pads","size":{"w":76,"h":76},"padCount":4,"noteCount":90,"retailers":[{"id":"r1","url":"https://shop.test/buy/1"}],"colors":["#FFEB3B"]}"""
    }
}
