/*
 * Starts on the settings home and opens the linked services screen through its row, against stub
 * Trello and Miro servers whose base URLs are passed in system properties. The Trello test hands
 * the view model a token, waits for the account row, confirms the unlink dialog, and checks that
 * the accounts store drops the account. The Miro test taps the Miro link button, answers the
 * sign-in activity with a redirect carrying a code, and checks that the team is listed and stored.
 * Each server's property must be set before the app's API modules read it.
 */
package com.quaranix.postit.feature.settings.galbevel

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.integration.auth.Success
import com.quaranix.postit.feature.miro.api.MiroApiModule
import galbevel.GalbeVelAdapter
import galbevel.GalbeVelViewModel
import galbevel.LinkButton
import galbevel.ProgressButtonHolder
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import stubs.miro.MiroServer
import android.widget.TextView
import androidx.core.view.children
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.di.AppComponent
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.feature.settings.listItems
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.feature.settings.row
import com.quaranix.postit.feature.settings.title
import com.quaranix.postit.feature.trello.api.TrelloApiModule
import com.quaranix.postit.idleUntil
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.trello.TrelloServer

@RunWith(RobolectricTestRunner::class)
class GalbeVelFragmentTest {

    /**
     * Hosts the settings home, so the tests reach the linked services screen the way the app does.
     */
    class ScreenActivity : FragmentContainerActivity(MainSettingsFragment::class.java)

    /**
     * Built with each test instance, before any activity starts, so the Trello client picks up
     * this server's URL.
     */
    private val server = TrelloServer().also { System.setProperty(TrelloApiModule.BASE_URL_PROPERTY, it.baseUrl) }
    /**
     * A getter, so every read looks the repository up in the current application's component.
     */
    private val accounts get() = ((RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent).accountsRepositoryProvider.get()

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(TrelloApiModule.BASE_URL_PROPERTY)
    }

    /** From the settings home: the linked services list Trello; unlinking a linked Trello account drops it from the store. */
    @Test
    fun unlinkingTheTrelloAccountDropsIt() {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        row(activity, "Linked services").performClick()
        lateinit var screen: GalbeVelFragment
        // Waits until the last fragment is the linked services screen and some TextView under its
        // view reads "Trello"; screen is set on the way.
        idleUntil {
            (activity.supportFragmentManager.fragments.last() as? GalbeVelFragment)?.also { screen = it }
                ?.view?.let { view -> texts(view).any { it.text.toString() == "Trello" } } == true
        }

        // the sign-in handed the screen this token; the list then shows the account
        screen.viewModel.trelloLinked("token")
        idleUntil { listItems(screen.requireView()).any { title(it) == "Stub User" } }
        listItems(screen.requireView()).first { title(it) == "Stub User" }.performClick()
        lateinit var dialog: AlertDialog
        // The confirmation is a dialog fragment under this tag; the loop waits for its dialog to
        // exist.
        idleUntil { (screen.childFragmentManager.findFragmentByTag("dialog:confirmTrelloUnlink") as DialogFragment?)?.dialog?.let { dialog = it as AlertDialog } != null }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        idleUntil { listItems(screen.requireView()).none { title(it) == "Stub User" } }
        // Reads the stored accounts after pending writes, so a null Trello entry means the unlink
        // was stored.
        assertNull(runBlocking { accounts.awaitCurrent().trello })
        // Up leaves the linked services.
        screen.binding.toolbar.children.single { it is android.widget.ImageButton }.performClick()
        // The Up button is the toolbar's only ImageButton; pressing it removes the screen.
        idleUntil { !screen.isAdded }
    }

    /** Miro's link button signs in to Miro; the code the sign-in brings back links the team, which the list then shows. */
    @Test
    fun linkingMiroListsItsTeam() {
        // Miro's stub and property exist only for this test and are cleared at its end.
        val miro = MiroServer().also { System.setProperty(MiroApiModule.BASE_URL_PROPERTY, it.baseUrl) }
        // The controller is kept so the test can drive the activity's lifecycle around the
        // sign-in.
        val controller = Robolectric.buildActivity(ScreenActivity::class.java).setup()
        row(controller.get(), "Linked services").performClick()
        lateinit var screen: GalbeVelFragment
        idleUntil { (controller.get().supportFragmentManager.fragments.last() as? GalbeVelFragment)?.also { screen = it }?.view != null }
        val list = screen.binding.recyclerView
        idleUntil { list.adapter!!.itemCount > 0 }
        // Finds the Miro link button that is not in progress; exactly one row must match.
        val position = (0 until list.adapter!!.itemCount).single { (list.adapter as GalbeVelAdapter).getItem(it) == LinkButton(GalbeVelViewModel.Service.MIRO, false) }
        // Scrolling first makes the list bind a holder for that position, so the lookup below can
        // find it.
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        (list.findViewHolderForAdapterPosition(position) as ProgressButtonHolder).button.performClick()

        val shadow = shadowOf(controller.get())
        // The sign-in is started for a result; peek waits without consuming it.
        idleUntil { shadow.peekNextStartedActivityForResult() != null }
        val signIn = shadow.nextStartedActivity
        // Pausing and stopping the activity before the result arrives, then restarting and
        // resuming it, repeats the app leaving for the sign-in screen and coming back.
        controller.pause().stop()
        // The result wraps the redirect URI; its code query parameter is what links the team.
        shadow.receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra("result", Success(Uri.parse("post-it:/miro/redirect?code=c0de"))))
        controller.restart().resume()
        idleUntil { listItems(screen.requireView()).any { title(it) == "Stub Team" } }
        assertEquals("Stub Team", runBlocking { accounts.awaitCurrent().miro.values.single().team.name })
        // Unlinks every Miro account by updating each one to null.
        runBlocking { accounts.awaitCurrent().miro.keys.forEach { id -> accounts.updateMiroAccount(id) { null } } }
        miro.close()
        System.clearProperty(MiroApiModule.BASE_URL_PROPERTY)
    }

    /**
     * Collects every TextView under the view by recursing through view groups depth first; any
     * other view adds nothing.
     */
    private fun texts(view: android.view.View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
