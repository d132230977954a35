package galbevel

import androidx.lifecycle.viewModelScope
import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.trello.api.TrelloApiMarker
import com.quaranix.postit.feature.trello.api.TrelloApiModule
import com.quaranix.postit.idleUntil
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.trello.TrelloServer

/** J24 (linked services, until its screen is in the build): link Trello with the token the sign-in gives, then unlink it. */
@RunWith(RobolectricTestRunner::class)
class GalbeVelViewModelTest {
    private val server = TrelloServer().also { System.setProperty(TrelloApiModule.BASE_URL_PROPERTY, it.baseUrl) }
    private val context = RuntimeEnvironment.getApplication()
    private val component = (context as PostItApplication).generatedComponent() as AppComponent
    private val deletedTokens = CopyOnWriteArrayList<String>()

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(TrelloApiModule.BASE_URL_PROPERTY)
    }

    @Test
    fun linkedTrelloAccountIsListedAndUnlinkingForgetsItsToken() {
        val accounts = component.accountsRepositoryProvider.get()
        val viewModel = GalbeVelViewModel(
            context, accounts, component.analyticsProvider.get(), component.trelloApiProvider.get(),
            component.miroApiProvider.get(), component.lucidApiProvider.get(), component.networkClientProvider.get(),
            { TrelloApiMarker { deletedTokens += it } }, component.miroTokenDeleterProvider, component.lucidTokenDeleterProvider
        )

        // the sign-in handed the screen this token; linking runs on the main thread
        viewModel.trelloLinked("token")
        idleUntil { !viewModel.trelloLinked.value }
        assertEquals("stubuser", runBlocking { accounts.awaitCurrent().trello!!.username })
        val items = runBlocking { AccountItemsBuilder(viewModel)(accounts.awaitCurrent(), false, false, false) }
        // the Trello section lists the account in place of its link button
        val item = items[1] as TrelloAccountItem
        assertEquals(listOf("Stub User", "stubuser"), listOf(item.fullName, item.username))

        // the unlink dialog's positive answer unlinks in the view model's scope
        val unlinking = viewModel.viewModelScope.launch { unlinkTrelloAccount(viewModel) }
        idleUntil { unlinking.isCompleted }
        assertNull(runBlocking { accounts.awaitCurrent().trello })
        assertEquals(listOf("token"), deletedTokens)
    }
}
