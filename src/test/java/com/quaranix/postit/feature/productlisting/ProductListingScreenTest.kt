package com.quaranix.postit.feature.productlisting

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.di.AppComponent
import app.ui2.FragmentContainerActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quaranix.postit.R
import com.quaranix.postit.idleUntil
import dagger.hilt.internal.GeneratedComponentManager
import java.io.File
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

private val component get() = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent

@RunWith(RobolectricTestRunner::class)
class ProductListingScreenTest {

    class ProductListingActivity : FragmentContainerActivity({ component.productListingContractProvider.get().createFragment(null) })

    /**
     * J33: the store lists the catalogue's banner, products and contact card; tapping a product
     * shows its retailers, and a retailer opens its shop page in the browser.
     */
    @Test
    fun productThenRetailerOpensTheShop(): Unit = runBlocking {
        val catalogue = """{"baseImageUrl":"http://127.0.0.1:8080/img/","banner":{"image":"banner.png"},"retailers":[{"id":"r1","name":"Shop","logo":"shop.png"}],""" +
            """"products":[{"type":"notes","id":"n1","image":"n1.png","name":"Super Sticky","description":"Pads","size":{"w":76,"h":76},"padCount":4,"noteCount":90,"retailers":[{"id":"r1","url":"https://shop.test/buy/1"}],"colors":["#FFEB3B"]}]}"""
        val file = File.createTempFile("remote-config", ".properties").apply {
            writeText("productsJson=$catalogue\n")
            deleteOnExit()
        }
        System.setProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY, file.path)
        try {
            // The screen closes on an empty catalogue, so it opens once the catalogue is read.
            val listing = async(start = CoroutineStart.UNDISPATCHED) { component.productRepositoryProvider.get().productListing.filterNotNull().first() }
            repeat(100) {
                if (!listing.isCompleted) {
                    launch(Dispatchers.IO) { component.remoteConfigRepositoryProvider.get().reloadRemoteConfig(true) }
                    repeat(10) { shadowOf(Looper.getMainLooper()).idle(); delay(10) }
                }
            }
            withTimeout(1000) { listing.await() }

            val activity = Robolectric.buildActivity(ProductListingActivity::class.java).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
            idleUntil { list.adapter != null }
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 2000)
            assertEquals(3, list.adapter!!.itemCount)

            val product = list.findViewHolderForAdapterPosition(1)!!.itemView
            val retailers = product.findViewById<LinearLayout>(R.id.retailers)
            assertFalse(retailers.isShown)
            product.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 2000)
            val selected = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<LinearLayout>(R.id.retailers)
            assertEquals(1, selected.childCount)

            selected.getChildAt(0).performClick()
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(Uri.parse("https://shop.test/buy/1"), started.data)
            assertTrue(!activity.isFinishing)
        } finally {
            coroutineContext.cancelChildren()
            System.clearProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY)
        }
    }
}
