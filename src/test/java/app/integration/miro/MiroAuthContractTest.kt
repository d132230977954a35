/*
 * Runs the Miro sign-in flow through its activities and the contract that parses their result. In
 * the normal path, MiroAuthActivity opens the authorize page, MiroRedirectActivity forwards the
 * redirect back, and the finished activity yields the code. In the other path, a second app able
 * to open the page makes the activity ask first, and declining ends with no page opened and no
 * sign-in.
 */
package app.integration.miro

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.di.AppComponent
import app.navigation.Authenticated
import app.navigation.NotAuthenticated
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.miro.auth.MiroAuthActivity
import com.quaranix.postit.feature.miro.auth.MiroRedirectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MiroAuthContractTest {
    private val app = RuntimeEnvironment.getApplication() as PostItApplication
    private val contract = (app.generatedComponent() as AppComponent).miroAuthContractProvider.get()

    /** Miro sign-in: the authorize page opens in the browser, and its redirect back to the app brings the code. */
    @Test
    fun redirectBringsTheCode() {
        val controller = Robolectric.buildActivity(MiroAuthActivity::class.java, contract.createIntent(app, null)).setup()
        assertEquals("post-it:/miro/redirect", shadowOf(controller.get()).nextStartedActivity.data!!.getQueryParameter("redirect_uri"))

        val redirect = Robolectric.buildActivity(MiroRedirectActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("post-it:/miro/redirect?code=c0de"))).create().get()
        // Paused while the browser shows, then given the redirect's forwarded intent and resumed,
        // which finishes the activity.
        controller.pause().newIntent(shadowOf(redirect).nextStartedActivity).resume()

        val activity = shadowOf(controller.get())
        assertTrue(controller.get().isFinishing)
        assertEquals(Authenticated("c0de"), contract.parseResult(activity.resultCode, activity.resultIntent))
    }

    /** Another app that can open the sign-in page makes the activity ask first; cancelling ends the sign-in without opening the page. */
    @Test
    fun cancellingTheQuestionCancelsTheSignIn() {
        val intent = contract.createIntent(app, null)
        val other = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "other.app.Browser" } }
        // Registers another app's activity for viewing the auth URI taken from the intent's
        // "authUri" extra, so the package manager reports a second handler.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, intent.getParcelableExtra<Uri>("authUri")), other)
        val controller = Robolectric.buildActivity(MiroAuthActivity::class.java, intent).setup()
        // Idling the main looper lets the question dialog show before it is looked up.
        ShadowLooper.idleMainLooper()

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idles again so the work posted by the click runs before the activity is checked.
        ShadowLooper.idleMainLooper()

        val activity = shadowOf(controller.get())
        assertTrue(controller.get().isFinishing)
        // Nothing was started, so the sign-in page never opened.
        assertEquals(null, activity.nextStartedActivity)
        assertEquals(NotAuthenticated, contract.parseResult(activity.resultCode, activity.resultIntent))
    }
}
