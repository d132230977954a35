/*
 * Runs the store flow in MainActivity from a catalogue written to the remote config settings file.
 * The library toolbar's store action must appear, and the store list must hold three rows. Tapping
 * the product expands its retailers, and tapping a retailer starts a view intent for its shop URL.
 * idleUntil turns the main looper between checks. The finally block clears the property and
 * reloads, so the remote config shared by all tests goes back to its defaults.
 */
package com.quaranix.postit.feature.productlisting

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.di.AppComponent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quaranix.postit.introShown
import com.quaranix.postit.MainActivity
import com.quaranix.postit.R
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.productlisting.ui.ProductListingFragment
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.settings.withoutWhatsNew
import dagger.hilt.internal.GeneratedComponentManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProductListingScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as GeneratedComponentManager<*>).generatedComponent() as AppComponent
    /**
     * Runs when the test object is built, before any activity, so MainActivity opens past the
     * intro.
     */
    init { component.introShown() }

    /** Reads the remote config's settings file again (the config stand-in is one for all tests). */
    private fun reloadRemoteConfig() {
        // The reload runs on IO while idleUntil keeps idling the main looper until the deferred
        // completes, so a reload that needs main-thread work can still finish.
        val reload = CoroutineScope(Dispatchers.IO).async { component.remoteConfigRepositoryProvider.get().reloadRemoteConfig(true) }
        idleUntil { reload.isCompleted }
    }

    /**
     * Measuring at exactly 1000 by 2000 pixels and laying out binds the visible rows, so
     * findViewHolderForAdapterPosition can return them.
     */
    private fun RecyclerView.layOut() {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
    }

    /**
     * With a catalogue the library's toolbar shows the store; the store lists the catalogue's banner,
     * products and contact card; tapping a product shows its retailers, and a retailer opens its shop page
     * in the browser.
     */
    @Test
    fun storeIconThenProductThenRetailerOpensTheShop() {
        val catalogue = """{"baseImageUrl":"http://127.0.0.1:8080/img/","banner":{"image":"banner.png"},"retailers":[{"id":"r1","name":"Shop","logo":"shop.png"}],""" +
            """"products":[{"type":"notes","id":"n1","image":"n1.png","name":"Super Sticky","description":"Pads","size":{"w":76,"h":76},"padCount":4,"noteCount":90,"retailers":[{"id":"r1","url":"https://shop.test/buy/1"}],"colors":["#FFEB3B"]}]}"""
        val file = File.createTempFile("remote-config", ".properties").apply {
            // This JSON has no backslashes, so it is written to the properties file without
            // escaping.
            writeText("productsJson=$catalogue\n")
            deleteOnExit()
        }
        System.setProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY, file.path)
        try {
            reloadRemoteConfig()
            // Updated before the activity starts so the library opens without the what's-new
            // state.
            runBlocking { component.settingsRepositoryProvider.get().update { it.withoutWhatsNew() } }
            val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClass(app, MainActivity::class.java)).setup().get()
            idleUntil { activity.supportFragmentManager.fragments.any { it is LibraryFragment && it.view != null } }
            val library = activity.supportFragmentManager.fragments.filterIsInstance<LibraryFragment>().single()
            val menu = library.binding.toolbar.menu
            // The store item becomes visible once the reloaded catalogue reaches the library, so
            // the test waits before triggering it.
            idleUntil { menu.findItem(R.id.action_store).isVisible }
            menu.performIdentifierAction(R.id.action_store, 0)

            idleUntil { activity.supportFragmentManager.fragments.any { it is ProductListingFragment && it.view != null } }
            val store = activity.supportFragmentManager.fragments.filterIsInstance<ProductListingFragment>().single()
            val list = store.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            idleUntil { list.layOut(); list.adapter != null }
            // Position 0 is the banner, position 1 the single product, and the contact card is
            // last.
            assertEquals(3, list.adapter!!.itemCount)

            val product = list.findViewHolderForAdapterPosition(1)!!.itemView
            // The product's retailers stay hidden until the product is tapped.
            assertFalse(product.findViewById<LinearLayout>(R.id.retailers).isShown)
            product.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Laying out again rebinds the expanded row, so its retailers view is fetched afresh
            // instead of through the old reference.
            list.layOut()
            val retailers = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<LinearLayout>(R.id.retailers)
            assertEquals(1, retailers.childCount)

            retailers.getChildAt(0).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(Uri.parse("https://shop.test/buy/1"), started.data)
        } finally {
            System.clearProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY)
            // Reloading without the property restores the defaults for later tests.
            reloadRemoteConfig()
        }
    }
}
