/*
 * Checks that a fragment property delegated to BundleValueCodec returns its default before
 * anything is stored, and keeps a set value when the activity is recreated and the fragment is
 * restored as a new instance.
 */
package com.melsanor.apputils.appcompat.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedStatePropertyTest {
    class HolderFragment : Fragment() {
        /**
         * The lambda gives "none" while nothing is stored.
         */
        var exportId: String? by BundleValueCodec(1) { "none" }
    }

    @Test
    fun valueSurvivesRecreationAndDefaultsBeforehand() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // commitNow attaches the fragment at once, so the lookup by tag right after finds it.
        controller.get().supportFragmentManager.beginTransaction().add(HolderFragment(), "holder").commitNow()
        val first = controller.get().supportFragmentManager.findFragmentByTag("holder") as HolderFragment
        assertEquals("none", first.exportId)
        first.exportId = "export-7"

        // Recreation saves the instance state and builds a new activity and fragment from it, so
        // the value can only come back through the saved state.
        controller.recreate()
        val second = controller.get().supportFragmentManager.findFragmentByTag("holder") as HolderFragment
        assertEquals("export-7", second.exportId)
    }
}
