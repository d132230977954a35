/*
 * Drives the OCR onboarding screen inside a container activity whose fragment comes from the app's
 * dependency graph. Pressing skip must leave both OCR settings off and finish the activity. The
 * onboarding text must start HowOcrWorksActivity, whose privacy link starts a view intent for the
 * policy URL. Each step idles the main looper so posted work and recorded activity starts are
 * visible before the asserts.
 */
package com.quaranix.postit.feature.ocr

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import app.di.AppComponent
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.startedApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OcrOnboardingScreenTest {

    /** The onboarding as the app opens it: through its bound screen, without notes waiting for OCR. */
    class OnboardingActivity : FragmentContainerActivity({
        ((RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent)
            .ocrOnboardingScreenProvider.get().createFragment(null)
    })

    /**
     * startedApp() runs when the test object is built, so the graph exists before any activity.
     * settings() blocks until the repository yields its current value.
     */
    private val component = (startedApp() as PostItApplication).generatedComponent() as AppComponent

    private fun settings() = runBlocking { component.settingsRepositoryProvider.get().awaitCurrent() }

    /**
     * setup() brings the activity to resumed, and the idle afterwards lets the fragment's posted
     * work finish before views are looked up.
     */
    private fun open(): Activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun notNowLeavesOcrOffAndCloses() {
        val activity = open()

        activity.findViewById<View>(R.id.skip).performClick()
        // Lets the skip handler's settings write and finish complete before the settings are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(settings().performOcrAutomatically)
        assertFalse(settings().isOcrApproved)
        assertTrue(activity.isFinishing)
    }

    /** "how it works": the onboarding text opens the explanation, whose privacy link opens the policy. */
    @Test
    fun onboardingTextOpensHowOcrWorks() {
        val activity = open()
        activity.findViewById<View>(R.id.onboarding_text).performClick()
        // The shadow records the started intent instead of launching it, so the next activity is
        // built here from that intent.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HowOcrWorksActivity::class.java.name, started.component!!.className)

        // Building from the recorded intent gives HowOcrWorksActivity the same extras the
        // onboarding sent.
        val howItWorks = Robolectric.buildActivity(HowOcrWorksActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        howItWorks.findViewById<View>(R.id.privacy_policy).performClick()
        val link = shadowOf(howItWorks).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(howItWorks.getString(R.string.settings_privacyPolicy_url), link.dataString)
    }
}
