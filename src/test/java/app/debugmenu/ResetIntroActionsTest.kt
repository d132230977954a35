package app.debugmenu

import androidx.compose.runtime.mutableStateOf
import app.compose.SettingsStateUpdater
import com.quaranix.postit.feature.settings.developer.FeatureFlagsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.FeatureFlagsDeveloperSettingsFragmentTest
import com.quaranix.postit.idleUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResetIntroActionsTest {

    /** J32: a developer reset action clears its one setting (here the OCR approval) and says so. */
    @Test
    fun resetActionClearsItsSetting(): Unit = runBlocking {
        val activity = Robolectric.buildActivity(FeatureFlagsDeveloperSettingsFragmentTest.ScreenActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as FeatureFlagsDeveloperSettingsFragment
        val repository = fragment.settingsRepository
        val approved = repository.update { it.copy(isOcrApproved = true) }!!

        ResetIntroActions(SettingsStateUpdater(fragment, mutableStateOf(approved), 0), activity, 2).invoke()
        idleUntil { runBlocking { !repository.settings.first().isOcrApproved } }
        assertEquals("OCR Approval Reset", ShadowToast.getTextOfLatestToast())
    }
}
