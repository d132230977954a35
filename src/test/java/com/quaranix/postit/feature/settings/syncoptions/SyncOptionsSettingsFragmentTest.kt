/*
 * Checks the sync options screen that SyncOptionsFragmentFactory builds. A GlobalScope collector
 * waits for the "Sync across devices" tap to store cloudSyncEnabled = false. A second screen built
 * after that write must show the Wi-Fi-only row disabled. The test then cancels the collector and
 * stores sync as enabled again.
 */
package com.quaranix.postit.feature.settings.syncoptions

import com.quaranix.postit.feature.settings.row
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.di.AppComponent
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.common.ui.ListItem
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import settings.syncoptions.SyncOptionsFragmentFactory

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class SyncOptionsSettingsFragmentTest {

    /**
     * The screen is built through the factory with a null argument.
     */
    class ScreenActivity : FragmentContainerActivity({ SyncOptionsFragmentFactory().createFragment(null) })

    /** Turning cloud sync off is stored, and Wi-Fi-only syncing is then not offered. */
    @Test
    fun turningSyncOffIsStored() {
        val component = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        val repository = component.settingsRepositoryProvider.get()
        var stored: Settings? = null
        // Mirrors the stored settings on Dispatchers.IO, so the wait below sees the write without
        // blocking the main looper.
        val reader = GlobalScope.launch(Dispatchers.IO) { repository.settings.collect { stored = it } }

        row(Robolectric.buildActivity(ScreenActivity::class.java).setup().get(), "Sync across devices").performClick()
        // The tap turns cloud sync off in the store.
        idleUntil { stored?.cloudSyncEnabled == false }

        // A new screen is built after the write, so it loads with sync already off; its Wi-Fi-only
        // row must then be disabled.
        assertFalse(row(Robolectric.buildActivity(ScreenActivity::class.java).setup().get(), "Sync on Wi-Fi only").isEnabled)
        reader.cancel()
        // Stores cloud sync as enabled again after the collector is cancelled.
        runBlocking { repository.update { it.copy(cloudSyncEnabled = true) } }
    }
}
