/*
 * Builds the app component directly and checks what happens when onActive is called on each of its
 * application-state listeners. The remote config repository must then fetch, and the active state
 * must become ACTIVE. Remote config values come from a temporary properties file named by a system
 * property. That property is set before the component is created and cleared at the end.
 */
package app.di

import app.content.ActiveState
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import android.os.Looper
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.io.File
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppComponentTest {

    /** The app becoming active reaches every app-state listener of the component: remote config is fetched. */
    @Test
    fun appActiveFetchesRemoteConfig(): Unit = runBlocking {
        val file = File.createTempFile("remote-config", ".properties").apply {
            // One key, surveysJson, whose value the test later expects to read back unchanged.
            writeText("surveysJson=[{\"id\":\"s1\"}]\n")
            deleteOnExit()
        }
        System.setProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY, file.path)
        val component = AppComponent(ApplicationContextModule(RuntimeEnvironment.getApplication()))
        val remoteConfig = component.remoteConfigRepositoryProvider.get()
        // The repository must also be among the component's initializables.
        assertTrue(remoteConfig in component.initializablesProvider.get())

        // UNDISPATCHED starts collecting at once, before onActive runs, so the fetched value
        // cannot be missed.
        val surveys = async(start = CoroutineStart.UNDISPATCHED) { remoteConfig.surveysJsonFlow.first { it.isNotEmpty() } }
        component.applicationStateListenersProvider.get().forEach { it.onActive() }

        // The fetch task's listeners run on the main looper.
        repeat(500) { if (!surveys.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); delay(10) } }
        // By this point the loop has given up to 500 rounds of 10 ms, about five seconds, for the
        // value to arrive.
        assertEquals("[{\"id\":\"s1\"}]", surveys.await())
        // Activation also sets the shared active-state holder to ACTIVE.
        assertEquals(ActiveState.ACTIVE, component.activeStateHolderProvider.get().stateChanges.value)
        System.clearProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY)
    }
}
