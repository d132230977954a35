package com.quaranix.postit.feature.settings.theme

import android.widget.RadioButton
import android.widget.RadioGroup
import app.di.AppComponent
import app.settings.theme.ThemeSettingsNavigator
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.R
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ThemeSettingsFragmentTest {

    // Opened the way the settings list opens it, through its navigator.
    class ScreenActivity : FragmentContainerActivity({ ThemeSettingsNavigator().createFragment(null) })

    /** The stored theme is checked on open; choosing another theme stores it. */
    @Test
    fun choosingAThemeStoresIt() {
        val component = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        val repository = component.settingsRepositoryProvider.get()
        runBlocking { repository.update { it.copy(theme = Settings.Theme.DARK) } }

        val controller = Robolectric.buildActivity(ScreenActivity::class.java).setup()
        val activity = controller.get()
        val themes = activity.findViewById<RadioGroup>(R.id.themes)
        idleUntil { themes.checkedRadioButtonId == R.id.theme_dark }
        assertEquals(activity.getString(R.string.settings_themeLight_label), activity.findViewById<RadioButton>(R.id.theme_light).text)
        assertEquals(activity.getString(R.string.settings_theme_label), activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)

        // The write runs on the main thread, so the stored value is read off it.
        var stored: Settings? = null
        val reader = GlobalScope.launch(Dispatchers.IO) { repository.settings.collect { stored = it } }
        activity.findViewById<RadioButton>(R.id.theme_light).performClick()
        idleUntil { stored?.theme == Settings.Theme.LIGHT }
        reader.cancel()
        // Destroyed so that a later test's night-mode change does not recreate it.
        controller.destroy()
    }
}
