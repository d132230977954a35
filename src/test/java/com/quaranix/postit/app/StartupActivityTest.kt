/*
 * Launches a subclass of StartupActivity with its dependencies replaced: a welcome-board
 * initializer that sees no boards, a navigator over recording factories, and no library contract.
 * The test waits for the welcome-board job, then checks that the library opened once and that the
 * night mode was left unspecified. It then recreates the activity and checks that the launch is
 * not replayed.
 */
package com.quaranix.postit.app

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import app.di.AppComponent
import app.navigation.NoteEditArguments
import app.navigation.BoardInput
import app.navigation.NoteDetailsInput
import app.navigation2.LibraryDestination
import app.sync.BoardRepository
import app.sync.WelcomeBoardInitializer
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import dagger.Lazy
import java.util.Optional
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupActivityTest {
    /** MainActivity's start without a what's-new screen to show: prepare goes straight to runStartup. */
    class Start : StartupActivity() {
        /**
         * Records each library opening, so the test can count how many launches happened.
         */
        val library = AppNavigatorImplTest.Screens<app.navigation.LibraryDestination>()

        override suspend fun prepare() = runStartup()

        /**
         * These fields are assigned before super.onCreate, so they are in place for any use the
         * base onCreate makes of them.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.Theme_PostIt)
            val component = (application as PostItApplication).generatedComponent() as AppComponent
            // An empty board list is what the welcome-board initializer sees.
            val noBoards = object : BoardRepository { override val boards = flowOf(emptyList<app.notes2.SelectAllBoards>()) }
            persistence = WelcomeBoardInitializer(component.applicationScopeProvider.get(),
                component.settingsRepositoryProvider.get(), noBoards, Optional.empty())
            appNavigator = AppNavigatorImpl(this, Lazy { Optional.of(library) },
                Lazy { Optional.of(AppNavigatorImplTest.Screens<BoardInput>()) },
                Lazy { Optional.of(AppNavigatorImplTest.Screens<NoteDetailsInput>()) },
                Lazy { Optional.of(AppNavigatorImplTest.Screens<NoteEditArguments>()) })
            libraryContract = Optional.empty<Any>()
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun launchWaitsForWelcomeBoardsThenOpensLibraryOnce() {
        val intent = Intent(Intent.ACTION_MAIN).setClass(org.robolectric.RuntimeEnvironment.getApplication(), Start::class.java)
        val controller = Robolectric.buildActivity(Start::class.java, intent).setup()
        val activity = controller.get()
        // The welcome-board job runs on the application's scope; the main looper picks up its end.
        repeat(100) { if (!activity.hasShownApp) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }

        assertTrue(activity.hasShownApp)
        assertEquals(LibraryDestination::class.java, activity.appNavigator.currentTarget!!::class.java)
        assertEquals(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED, activity.delegate.localNightMode)
        // A recreated activity keeps hasShownApp in its saved state and does not replay the launch.
        assertEquals(1, activity.library.opened.size)
        val again = controller.recreate().get()
        // Waits up to about two seconds for the new instance's persistence job, then drains the
        // looper once.
        repeat(100) { if (!again.persistence.job.isCompleted) Thread.sleep(20) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(again.hasShownApp)
        // The recreated instance has its own fresh recorder, so zero means no library screen was
        // opened again.
        assertEquals(0, again.library.opened.size)
    }
}
