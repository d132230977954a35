/*
 * Runs the Trello sign-in contract end to end on Robolectric. The auth activity, started from the
 * contract's intent, opens the authorize page in a browser. The redirect activity receives the
 * app-scheme URI and forwards it to the auth activity, which then finishes with a result that the
 * contract parses into the token.
 */
package auth

import android.content.Intent
import android.net.Uri
import app.di.AppComponent
import app.navigation.Authenticated2
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.trello.TrelloAuthActivity
import com.quaranix.postit.feature.trello.TrelloRedirectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrelloAuthenticationContractTest {

    /** Trello sign-in: the authorize page opens in the browser, and its redirect back to the app brings the token. */
    @Test
    fun redirectBringsTheToken() {
        val app = RuntimeEnvironment.getApplication() as PostItApplication
        val contract = (app.generatedComponent() as AppComponent).trelloAuthenticationContractProvider.get()
        val controller = Robolectric.buildActivity(TrelloAuthActivity::class.java, contract.createIntent(app, null)).setup()
        val page = shadowOf(controller.get()).nextStartedActivity.data!!
        // response_type token asks for the token itself, and return_url sends the browser back
        // into the app's redirect URI.
        assertEquals(listOf("token", "post-it:/trello/redirect"), listOf(page.getQueryParameter("response_type"), page.getQueryParameter("return_url")))

        // The token comes in the URI fragment, after the #.
        val redirect = Robolectric.buildActivity(TrelloRedirectActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("post-it:/trello/redirect#token=t0ken"))).create().get()
        // The redirect activity's forwarded intent reaches the auth activity through newIntent,
        // delivered between pause and resume as when it returns to the front.
        controller.pause().newIntent(shadowOf(redirect).nextStartedActivity).resume()

        val activity = shadowOf(controller.get())
        assertTrue(controller.get().isFinishing)
        // The contract reads the auth activity's result code and intent back into Authenticated2
        // with the redirect's token.
        assertEquals(Authenticated2("t0ken"), contract.parseResult(activity.resultCode, activity.resultIntent))
    }
}
