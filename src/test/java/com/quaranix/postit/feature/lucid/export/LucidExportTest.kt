package com.quaranix.postit.feature.lucid.export

import androidx.lifecycle.SavedStateHandle
import app.di.AppComponent
import app.di.ViewModelComponent
import app.export2.ExportComplete
import app.flow.LucidExportViewModel
import app.navigation.OcrArguments
import app.util.NAV_ARGS_KEY
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.lucid.api.LucidApiModule
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.export.lucid.LucidExportService
import com.quaranix.postit.welcomeBoard
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.lucid.LucidServer

@RunWith(RobolectricTestRunner::class)
class LucidExportTest {
    private val server = LucidServer().also { System.setProperty(LucidApiModule.BASE_URL_PROPERTY, it.baseUrl) }
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(LucidApiModule.BASE_URL_PROPERTY)
    }

    /** J17: the export view model starts LucidExportService, which uploads the board's document. */
    @Test
    fun linkedUsersBoardIsUploadedAsLucidDocument() {
        val board = component.welcomeBoard()
        val api = component.lucidApiProvider.get()
        val user = runBlocking {
            val token = api.exchangeAuthCode("code").body()!!
            val user = api.fetchUserProfile(token.accessToken).body()!!
            component.accountsRepositoryProvider.get().updateLucidAccount {
                Accounts.Lucid(token.accessToken, token.refreshToken, System.currentTimeMillis() + token.expiresIn * 1000,
                    Accounts.Lucid.User(user.id, user.accountId, user.email, user.username, user.fullName))
            }
            user
        }
        val viewModels = ViewModelComponent(component, null, SavedStateHandle(mapOf(NAV_ARGS_KEY to OcrArguments(board.uuid, false, null))))
        val viewModel = viewModels.hiltViewModelMap[LucidExportViewModel::class.java]!!.get() as LucidExportViewModel

        val exportId = viewModel.requestExportFlow(user.id)
        val started = shadowOf(app).nextStartedService
        Robolectric.buildService(LucidExportService::class.java, started).create().startCommand(0, 1)
        idleUntil { component.lucidExportFlowsProvider.get().boardsById.getValue(exportId).value is ExportComplete }

        val document = server.documents.single()
        assertEquals(board.name, document.fields["title"])
    }
}
