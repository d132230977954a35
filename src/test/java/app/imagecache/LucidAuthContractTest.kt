/*
 * Runs the Lucid sign-in flow through its activities. LucidAuthActivity opens the authorize page,
 * and LucidRedirectActivity forwards the app-scheme redirect back to it. The contract then turns
 * the finished activity's result into Authenticated or NotAuthenticated.
 */
package app.imagecache

import android.content.Intent
import android.net.Uri
import app.di.AppComponent
import app.navigation.Authenticated
import app.navigation.NotAuthenticated
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.lucid.auth.LucidAuthActivity
import com.quaranix.postit.feature.lucid.auth.LucidRedirectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LucidAuthContractTest {
    private val app = RuntimeEnvironment.getApplication() as PostItApplication
    private val contract = (app.generatedComponent() as AppComponent).lucidAuthContractProvider.get()

    /** Lucid sign-in: the authorize page opens in the browser, and its redirect back to the app brings the code. */
    @Test
    fun redirectBringsTheCode() {
        val controller = Robolectric.buildActivity(LucidAuthActivity::class.java, contract.createIntent(app, null)).setup()
        val page = shadowOf(controller.get()).nextStartedActivity.data!!
        // The authorize page must send the browser back to the app's own scheme, the URI the
        // redirect activity is started with below.
        assertEquals("post-it:/lucid/redirect", page.getQueryParameter("redirect_uri"))

        val redirect = Robolectric.buildActivity(LucidRedirectActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("post-it:/lucid/redirect?code=c0de"))).create().get()
        // Follows Android's order: paused while the browser shows, handed a new intent with the
        // forwarded redirect, then resumed.
        controller.pause().newIntent(shadowOf(redirect).nextStartedActivity).resume()

        val activity = shadowOf(controller.get())
        assertTrue(controller.get().isFinishing)
        assertEquals(Authenticated("c0de"), contract.parseResult(activity.resultCode, activity.resultIntent))
    }

    /** Coming back from the browser without a redirect is no sign-in. */
    @Test
    fun backingOutOfTheBrowserIsNotAuthenticated() {
        val controller = Robolectric.buildActivity(LucidAuthActivity::class.java, contract.createIntent(app, null)).setup()
        // Resuming with no new intent stands for returning from the browser without a redirect.
        controller.pause().resume()

        val activity = shadowOf(controller.get())
        // No redirect arrived, so the result parses as NotAuthenticated rather than as an error.
        assertEquals(NotAuthenticated, contract.parseResult(activity.resultCode, activity.resultIntent))
    }
}
