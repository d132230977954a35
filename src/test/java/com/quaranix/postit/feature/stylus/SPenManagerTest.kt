/*
 * Tests the stylus manager. On a device without the pen, a session offers neither a button nor a
 * pointer. On its own, the button implementation turns raw pen events into press, release and
 * click actions. The clicks helper starts collecting actions before any event is fed, and stops
 * after a fixed count.
 */
package com.quaranix.postit.feature.stylus

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.core.feature.input.peripheral.PeripheralManager.Peripheral.Button.ButtonAction
import com.samsung.android.sdk.penremote.SpenEvent
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SPenManagerTest {
    @Test
    fun aDeviceWithoutAnSPenOffersNoButtonOrPointer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val owner = object : LifecycleOwner {
            // createUnsafe gives a registry that skips the main-thread check, which is enough for
            // an owner only passed in.
            override val lifecycle = LifecycleRegistry.createUnsafe(this)
        }
        val session = SPenManager().createSession(activity, owner.lifecycle)
        assertNull(session.button)
        assertNull(session.pointer)
    }

    /**
     * take(count) ends the collection after exactly count actions, so await returns the list in
     * emission order; the count must match what the events produce.
     */
    private fun clicks(count: Int, vararg events: SpenEvent): List<ButtonAction> = runBlocking {
        val button = SPenManager.SPen.ButtonImpl()
        val actions = async { button.actions.take(count).toList() }
        // Yielding lets the async collector run until it registers a listener; events fed before
        // that would reach no one.
        while (button.listeners.isEmpty()) yield()
        events.forEach(button::onEvent)
        actions.await()
    }

    @Test
    fun pressAndReleaseIsASingleClick() {
        // Two events at 1_000 and 1_100, with values 0f then 1f, give a press, a release and then
        // the single click.
        assertEquals(
            listOf(ButtonAction.PRESS, ButtonAction.RELEASE, ButtonAction.SINGLE_CLICK),
            clicks(3, SpenEvent(1_000, 0f), SpenEvent(1_100, 1f)),
        )
    }

    @Test
    fun twoQuickClicksAreADoubleClick() {
        // Two press and release pairs 100 apart give both pairs' actions and one DOUBLE_CLICK,
        // with no SINGLE_CLICK between them.
        assertEquals(
            listOf(ButtonAction.PRESS, ButtonAction.RELEASE, ButtonAction.PRESS, ButtonAction.RELEASE, ButtonAction.DOUBLE_CLICK),
            clicks(5, SpenEvent(1_000, 0f), SpenEvent(1_100, 1f), SpenEvent(1_200, 0f), SpenEvent(1_300, 1f)),
        )
    }
}
