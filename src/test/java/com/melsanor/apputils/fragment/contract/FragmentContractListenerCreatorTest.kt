/*
 * Checks that FragmentContractListenerCreator, once observing an activity's lifecycle, passes each
 * fragment result sent under its request key to the callback after parsing it with the factory.
 * After unregister() later results are ignored and registered is false.
 */
package com.melsanor.apputils.fragment.contract

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.fragment.FragmentFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragmentContractListenerCreatorTest {
    private val factory = object : FragmentFactory<Any?, Int> {
        override fun createFragment(input: Any?): Fragment = Fragment()
        // A result is the Int stored under "value" in the bundle.
        override fun parseResult(bundle: Bundle): Int = bundle.getInt("value")
    }

    @Test
    fun resultsReachTheCallbackParsedUntilUnregistered() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = mutableListOf<Any?>()
        val listener = FragmentContractListenerCreator(
            { activity.supportFragmentManager }, { factory }, { results.add(it) },
            activity.lifecycle, "pick", "pickTag",
        )
        // The activity is already resumed, so adding the observer replays the lifecycle events up
        // to that state.
        activity.lifecycle.addObserver(listener)

        // This result is delivered and parsed to 7.
        activity.supportFragmentManager.setFragmentResult("pick", bundleOf("value" to 7))
        listener.unregister()
        // Sent after unregister(), so 8 never reaches the callback.
        activity.supportFragmentManager.setFragmentResult("pick", bundleOf("value" to 8))

        assertEquals(listOf<Any?>(7), results)
        assertEquals(false, listener.registered)
    }
}
