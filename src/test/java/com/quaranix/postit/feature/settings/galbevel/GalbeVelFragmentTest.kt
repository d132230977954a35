package com.quaranix.postit.feature.settings.galbevel

import android.content.DialogInterface
import android.widget.TextView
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

    class ScreenActivity : FragmentContainerActivity(MainSettingsFragment::class.java)

    private val server = TrelloServer().also { System.setProperty(TrelloApiModule.BASE_URL_PROPERTY, it.baseUrl) }
    private val accounts get() = ((RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent).accountsRepositoryProvider.get()

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(TrelloApiModule.BASE_URL_PROPERTY)
    }

    /** J24 from the settings home: the linked services list Trello; unlinking a linked Trello account drops it from the store. */
    @Test
    fun unlinkingTheTrelloAccountDropsIt() {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        row(activity, "Linked services").performClick()
        lateinit var screen: GalbeVelFragment
        idleUntil {
            (activity.supportFragmentManager.fragments.last() as? GalbeVelFragment)?.also { screen = it }
                ?.view?.let { view -> texts(view).any { it.text.toString() == "Trello" } } == true
        }

        // the sign-in handed the screen this token; the list then shows the account
        screen.viewModel.trelloLinked("token")
        idleUntil { listItems(screen.requireView()).any { title(it) == "Stub User" } }
        listItems(screen.requireView()).first { title(it) == "Stub User" }.performClick()
        lateinit var dialog: AlertDialog
        idleUntil { (screen.childFragmentManager.findFragmentByTag("dialog:confirmTrelloUnlink") as DialogFragment?)?.dialog?.let { dialog = it as AlertDialog } != null }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        idleUntil { listItems(screen.requireView()).none { title(it) == "Stub User" } }
        assertNull(runBlocking { accounts.awaitCurrent().trello })
    }

    private fun texts(view: android.view.View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
