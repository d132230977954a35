package com.quaranix.postit.feature.settings.userprofile.intro

import android.content.Intent
import android.view.View
import app.di.AppComponent
import app.net.auth.IdentityApiConfig
import com.quaranix.postit.MainActivity
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.feature.settings.signInThroughTheServer
import com.quaranix.postit.idleUntil
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.progressbutton.ProgressButton
import com.quaranix.postit.startedApp
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.identity.IdentityServer

@RunWith(RobolectricTestRunner::class)
class AccountIntroFragmentTest {

    /** From the library: the first start shows the account intro (once: its time is stored); signing up there links the account and opens the settings. */
    @Test
    fun firstStartShowsTheIntroWhichSignsUpAndOpensTheSettings() {
        val server = IdentityServer()
        System.setProperty(IdentityApiConfig.BASE_URL_PROPERTY, server.baseUrl)
        val app = startedApp()
        val component = (app as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClass(app, MainActivity::class.java)).setup()
        val activity = controller.get()
        idleUntil { activity.findViewById<View>(R.id.continue_button) != null }

        val signUp = activity.findViewById<ProgressButton>(R.id.continue_button)
        // The sign-up button shows its label, not the spinner, until a sign-up has come back.
        assertFalse(signUp.loading)
        signUp.performClick()
        // The sign-in page's activity covers the app until it answers.
        controller.pause()
        signInThroughTheServer(activity, server)
        controller.resume()
        val accounts = component.accountsRepositoryProvider.get()
        idleUntil { runBlocking { accounts.awaitCurrent().identity }?.user?.email == "ada@example.org" }
        idleUntil { activity.supportFragmentManager.fragments.any { it is MainSettingsFragment } }
        assertNotNull(runBlocking { component.settingsRepositoryProvider.get().awaitCurrent() }.lastShownAccountIntroPopupTime)

        runBlocking { accounts.updateIdentityAccount { null } }
        System.clearProperty(IdentityApiConfig.BASE_URL_PROPERTY)
        server.close()
        controller.destroy()
    }
}
