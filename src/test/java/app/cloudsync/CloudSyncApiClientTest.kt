/*
 * Exercises CloudSyncApiClient against a local stub server, built through the app's own network
 * and API modules. The client helper sets a system property to the stub's URL before the config is
 * read from settings. tearDown cancels the shared IO scope, closes the server and clears the
 * property, so it does not leak into later tests. Each request goes through executeCall with three
 * lambdas: one makes the call, one maps a successful response, and the third returns null. Results
 * come back as NetResult Success or Failure, and failures are typed as CloudSyncAPIError
 * subclasses.
 */
package app.cloudsync

import android.content.Context
import app.network2.NetworkModule
import com.quaranix.postit.feature.cloudsync.api.CloudSyncApi.CloudSyncAPIError
import com.quaranix.postit.feature.cloudsync.model.BoardsResponse
import com.quaranix.postit.feature.cloudsync.model.IndexFileResponse
import com.squareup.moshi.Moshi
import info.AppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import android.net.ConnectivityManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.cloudsync.CloudSyncServer

@RunWith(RobolectricTestRunner::class)
class CloudSyncApiClientTest {
    private val server = CloudSyncServer()
    /**
     * A SupervisorJob keeps one failed child from cancelling this scope, which the network client
     * and the API client share.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the network client is only built once a test asks for a client.
     */
    private val networkClient by lazy { NetworkModule.provideNetworkClient(context, scope) }

    private fun client(): CloudSyncApiClient {
        // Set before CloudSyncApiConfig.fromSettings runs below, so the built config points at the
        // stub.
        System.setProperty(CloudSyncApiConfig.BASE_URL_PROPERTY, server.baseUrl)
        val okhttp = NetworkModule.provideOkHttpClient(AppInfo(1, "1.0", "test"), networkClient, emptySet())
        val moshi = Moshi.Builder().build()
        return CloudSyncApiModule.provideCloudSyncClient({ moshi }, { okhttp }, CloudSyncApiConfig.fromSettings(), scope, networkClient)
    }

    /**
     * Wraps JSON text as a multipart form part named file, the form the upload calls take.
     */
    private fun part(json: String) = MultipartBody.Part.createFormData("file", "part", json.toRequestBody())

    @After
    fun tearDown() {
        scope.cancel()
        server.close()
        System.clearProperty(CloudSyncApiConfig.BASE_URL_PROPERTY)
    }

    @Test
    fun uploadedBoardIsListedAndReadBack() = runBlocking {
        val client = client()
        // Uploading an index.json with a boardName creates board b1 on the stub; a note file is
        // then added under the same board folder.
        client.executeCall({ it.uploadPartCall("b1/index.json", part("""{"boardName":"Retro"}""")) }, { it.body()!! }, { null })
        client.executeCall({ it.uploadPartCall("b1/notes/n1.json", part("""{"text":"hi"}""")) }, { it.body()!! }, { null })

        val boards = client.executeCall({ it.listBoards("CreatedFrom") }, { it.body()!! }, { null })
        // The stub lists exactly one board, named from its index.json.
        val listed = ((boards as NetResult.Success).value as BoardsResponse).boards.single()
        assertEquals("b1" to "Retro", listed.boardId to listed.boardName)

        val index = client.executeCall({ it.fetchIndexFile("b1") }, { it.body()!! }, { null })
        val indexFile = (index as NetResult.Success).value as IndexFileResponse
        // The index lists every uploaded part by its path inside the board folder.
        assertEquals(listOf("index.json", "notes/n1.json"), indexFile.files!!.map { it.name })
        // The listing and the index file report the same hash for the board.
        assertEquals(listed.hash, indexFile.hash)
    }

    @Test
    fun secondUploadOfAPartIsAConflictAndAMissingBoardIsNotFound() = runBlocking {
        val client = client()
        client.executeCall({ it.uploadPartCall("b2/index.json", part("""{"boardName":"A"}""")) }, { it.body()!! }, { null })

        val again = client.executeCall({ it.uploadPartCall("b2/index.json", part("""{"boardName":"B"}""")) }, { it.body()!! }, { null })
        // A second upload to a path that already exists fails as Conflict, with error code 409 in
        // the response.
        assertEquals(409, (((again as NetResult.Failure).error) as CloudSyncAPIError.Conflict).response!!.errorCode)
        // The retry call to the same path succeeds; its mapper ignores the body and returns Unit.
        val retried = client.executeCall({ it.retryPartUploadCall("b2/index.json", part("""{"boardName":"B"}""")) }, { Unit }, { null })
        assertEquals(NetResult.Success(Unit), retried)

        val missing = client.executeCall({ it.fetchIndexFile("nope") }, { it.body()!! }, { null })
        // An unknown board id fails as NotFound with error code 404.
        assertEquals(404, ((missing as NetResult.Failure).error as CloudSyncAPIError.NotFound).response!!.errorCode)
    }

    @Test
    fun ioFailureCountsAsNotConnectedOnlyWhileOffline() = runBlocking {
        val client = client()
        // With the server closed, the next request fails at the I/O level while the device still
        // reports a network.
        server.close()
        val online = client.executeCall({ it.listBoards("CreatedFrom") }, { it.body()!! }, { null })
        // While online, that I/O failure maps to UnknownError.
        assertTrue((online as NetResult.Failure).error is CloudSyncAPIError.UnknownError)

        // Marking the default network inactive and removing the active network info leaves the
        // shadow connectivity manager reporting no connection.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // A fresh network client is built so it reads the offline state.
        val offlineClient = NetworkModule.provideNetworkClient(context, scope)
        // Polls every 10 ms, for at most five seconds, until the new client reports offline.
        withTimeout(5_000) { while (offlineClient.isOnline) delay(10) }
        val offline = CloudSyncApiModule.provideCloudSyncClient({ Moshi.Builder().build() },
            { NetworkModule.provideOkHttpClient(AppInfo(1, "1.0", "test"), offlineClient, emptySet()) },
            CloudSyncApiConfig.fromSettings(), scope, offlineClient)
            .executeCall({ it.listBoards("CreatedFrom") }, { it.body()!! }, { null })
        // The same I/O failure while offline maps to NetworkNotConnectedError instead.
        assertTrue((offline as NetResult.Failure).error is CloudSyncAPIError.NetworkNotConnectedError)
    }
}
