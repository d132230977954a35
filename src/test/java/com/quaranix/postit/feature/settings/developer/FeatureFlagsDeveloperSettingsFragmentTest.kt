/*
 * Runs the feature flags developer screen under Robolectric. A properties file, named by a system
 * property, feeds the remote config, and a forced reload fills the flags repository. Taps on the
 * screen's Compose nodes then change the overrides store, and the flags' state follows it. The
 * property must be set before the fetch runs, and it is cleared after each test.
 */
package com.quaranix.postit.feature.settings.developer

import app.di.AppComponent
import app.ui2.FragmentContainerActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quaranix.postit.idleUntil
import dagger.hilt.internal.GeneratedComponentManager
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class FeatureFlagsDeveloperSettingsFragmentTest {

    class ScreenActivity : FragmentContainerActivity(FeatureFlagsDeveloperSettingsFragment::class.java)

    /**
     * Runs after each test, a failing one too, so no later test reads this test's settings file.
     */
    @After
    fun clearSettingsFile() {
        System.clearProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY)
    }

    /**
     * The screen lists the remote config's flags (a broken one is left out); tapping a flag
     * overrides its state, and the reset action drops the override.
     */
    @Test
    fun tappingAFlagOverridesItUntilReset() {
        val file = File.createTempFile("remote-config", ".properties").apply {
            // The second flag's JSON stops after its id key and cannot be parsed, so the screen is
            // expected to list only the first flag.
            writeText("featureCloudSync={\"id\":7,\"name\":\"Cloud sync\",\"enable\":false}\nfeatureMiroPrototype={\"id\":\n")
            deleteOnExit()
        }
        // Set before the reload below, which reads the values from this file.
        System.setProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY, file.path)
        val component = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        val flags = component.featureFlagsRepositoryProvider.get().featureFlags
        // The file's values come in with the next fetch.
        GlobalScope.launch { component.remoteConfigRepositoryProvider.get().reloadRemoteConfig(true) }
        // Polls until the launched fetch has landed in the flags repository.
        idleUntil { flags.value.isNotEmpty() }
        // Exactly one flag, id 7, still disabled as the file gives it.
        assertEquals(listOf(7 to false), flags.value.map { it.id to it.enable })

        // The node is found by the flag's name from the file.
        activity.clickNode("Cloud sync")
        idleUntil { flags.value.single().enable }
        // An override is stored under the flag's id with the tapped state: 7 maps to true.
        assertEquals(mapOf(7 to true), component.featureFlagOverridesProvider.get().overrides.value)

        activity.clickNode("Reset overrides")
        // With the override dropped, the flag falls back to the file's false.
        idleUntil { !flags.value.single().enable }
    }
}
