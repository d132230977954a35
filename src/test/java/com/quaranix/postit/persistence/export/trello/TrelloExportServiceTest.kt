/*
 * Runs Trello exports end to end against a local stub server, whose base URL is set in a system
 * property before any provider lookups. Before each test, a board "Retro" is stored with one group
 * "Ideas" and two notes. Each note has a 40 by 20 JPEG as its full-size image; one is upright and
 * one is turned a quarter turn. start asks the export flow cache for a foreground export, then
 * builds and starts the service from the intent that call queued. awaitState polls the cache's
 * state flow for that export id. The tests check the boards, lists, cards and attachments the stub
 * received, that the service stops itself, notifications, rate-limit retries, a revoked token and
 * cancelling.
 */
package com.quaranix.postit.persistence.export.trello

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.IntentFilter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.enhance.data.ImageSize
import app.export2.ExportState
import app.geo.BoardGridMode
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.note.SyncState
import app.trello.export2.Arguments
import app.trello.export2.BoardInformation
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.feature.trello.api.TrelloApiModule
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.trello.TrelloServer
import app.trello.export2.Progress
import trelloexport.TrelloExportCancelled
import trelloexport.TrelloExportFailure
import trelloexport.TrelloExportState
import trelloexport.TrelloExportSuccess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrelloExportServiceTest {
    private val server = TrelloServer().also { System.setProperty(TrelloApiModule.BASE_URL_PROPERTY, it.baseUrl) }
    private val context = RuntimeEnvironment.getApplication()
    private val component = (context as PostItApplication).generatedComponent() as AppComponent
    private val database = component.databaseProvider.get()
    private val board = ItemId(UUID.randomUUID())
    /**
     * Shared by the group inserted in board() and by every note, so all notes land in that group.
     */
    private val group = ParcelableUuid2(UUID.randomUUID())

    /**
     * Writes the note's image file before inserting the row that points at it, so the export can
     * read the picture.
     */
    private fun note(rotation: Float, text: String) {
        val image = NoteId(UUID.randomUUID())
        component.imageStoreProvider.get().noteImageFile(image, ImageSize.FULL).outputStream().use {
            // 40 wide and 20 high. The rotation test depends on the two sides being different.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        database.noteDao.insertNote(SyncId(UUID.randomUUID()), null, 0, 1f, 2f, 3f, 4f, SizeClass.entries.last(), 0, 1, rotation,
            Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, image,
            DetectMode.GEOMETRIC_ONLY, null, null, group, null, text)
    }

    @Before
    fun board() {
        database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Retro", Instant.EPOCH, null, false,
            null, null, SyncState.NONE, null, null, null, null, null, null)
        database.groupDao.insertGroup(group, "Ideas", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
        note(0f, "Ship it\nsoon")
        // PI/2 radians is a quarter turn, so this note's picture is expected back 20 wide and 40
        // high.
        note((Math.PI / 2).toFloat(), "Turned")
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(TrelloApiModule.BASE_URL_PROPERTY)
    }

    /**
     * A getter, so the provider is asked on every use rather than once at construction.
     */
    private val exports get() = component.trelloExportFlowCacheProvider.get()

    /** Starts the export the way the export screen does; returns its id and the running service. */
    private fun start(token: String, boards: List<ItemId> = listOf(board)): Pair<String, TrelloExportService> {
        // Each board is sent with PRIVATE visibility. The PendingIntent wraps an empty Intent and
        // carries FLAG_IMMUTABLE, which newer Android versions require.
        val id = exports.startExportForeground(token, boards.map { BoardInformation(ParcelableUuid2(it.raw), null, TrelloApi.BoardVisibility.PRIVATE) },
            PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE))
        // startExportForeground queued a service start. Without that start, nextStartedService
        // would be null.
        val intent = shadowOf(context).nextStartedService
        // startCommand(0, 1) delivers that intent with start id 1, and get() returns the service
        // so tests can inspect it.
        return id to Robolectric.buildService(TrelloExportService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * Polls every 50 ms, up to 300 times (about 15 seconds), because the export runs on other
     * threads. done receives null until the cache holds a flow for id.
     */
    private fun awaitState(id: String, done: (ExportState?) -> Boolean): ExportState {
        repeat(300) {
            val state = exports.flows[id]?.value
            // The !! expects done to have accepted only a non-null state.
            if (done(state)) return state!!
            Thread.sleep(50)
        }
        // The message carries the last state seen, to show where the export stopped.
        throw AssertionError("export did not end: ${exports.flows[id]?.value}")
    }

    /** Runs an export to its end state. */
    private fun export(token: String = "token"): ExportState =
        awaitState(start(token).first) { it is TrelloExportSuccess || it is TrelloExportFailure }

    @Test
    fun boardExportedAsListOfCardsWithUprightPictures() {
        val state = export() as TrelloExportSuccess

        val stored = server.boards.single()
        // boardIds maps the local board's uuid to the id the stub server gave the new board.
        assertEquals(mapOf(ParcelableUuid2(board.raw) to stored.id), state.boardIds)
        assertEquals("Retro", stored.name)
        val cards = stored.lists.single { it.name == "Ideas" }.cards
        // The newline in the note text becomes a space in the card name. The description keeps the
        // text as written.
        assertEquals(setOf("Ship it soon", "Turned"), cards.map { it.name }.toSet())
        assertEquals("Ship it\nsoon", cards.single { it.name == "Ship it soon" }.desc)
        val turned = cards.single { it.name == "Turned" }.attachments.single().bytes
        val picture = BitmapFactory.decodeByteArray(turned, 0, turned.size)
        // The stored picture was 40 by 20; after the quarter turn it decodes as 20 wide and 40
        // high.
        assertEquals(20 to 40, picture.width to picture.height)
    }

    /** Once its export has ended, the foreground service stops itself. */
    @Test
    fun serviceStopsOnceTheExportEnds() {
        val (id, service) = start("token")
        awaitState(id) { it is TrelloExportSuccess }

        // The service may stop after the success state appears, so this checks up to 100 times, 50
        // ms apart.
        repeat(100) { if (!shadowOf(service).isStoppedBySelf) Thread.sleep(50) }
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /** Several boards exported while the app is in the background: the completion notification opens the Trello app. */
    @Test
    fun severalBoardsDoneInTheBackgroundOpenTheTrelloApp() {
        // A second board makes this an export of several boards.
        val second = ItemId(UUID.randomUUID())
        database.boardQueries.insertBoard(second, ParcelableUuid2(UUID.randomUUID()), "Plan", Instant.EPOCH, null, false,
            null, null, SyncState.NONE, null, null, null, null, null, null)
        val trello = ComponentName("com.trello", "com.trello.Home")
        // Registers a launcher activity for the com.trello package, so the package manager can
        // resolve Trello's launch intent.
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(trello)
            addIntentFilterForActivity(trello, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val (id, _) = start("token", listOf(board, second))
        awaitState(id) { it is TrelloExportSuccess }

        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        repeat(100) { if (notifications.getNotification(id, 2) == null) Thread.sleep(50) }
        // The completion notification (tag id, id 2) must open the registered Trello activity.
        assertEquals(trello, shadowOf(notifications.getNotification(id, 2).contentIntent).savedIntent.component)
    }

    @Test
    fun rateLimitedCallsAreSentAgain() {
        // With these stub settings the rate limit passes within the export's retries, and the
        // export succeeds with both cards in the single list.
        server.rateLimitFrom = 2
        server.rateLimitCount = 2

        assertTrue(export() is TrelloExportSuccess)
        assertEquals(2, server.boards.single().lists.single().cards.size)
    }

    @Test
    fun lastingRateLimitFailsTheExportAndRemovesTheBoard() {
        server.rateLimitFrom = 2
        // Raising the count from 2 to 4 outlasts the retries, and the export ends as RATE_LIMITED.
        server.rateLimitCount = 4

        assertEquals(TrelloExportFailure(TrelloExportState.RATE_LIMITED), export())
        // The partly made board may be removed after the failure state appears, so the test waits
        // for the empty board list.
        repeat(100) { if (server.boards.isNotEmpty()) Thread.sleep(50) }
        assertEquals(emptyList<TrelloServer.Board>(), server.boards)
    }

    @Test
    fun revokedTokenFailsAsInvalidToken() {
        // Revokes the token on the stub through the app's own TrelloApi, so the export below uses
        // a token the server no longer accepts.
        runBlocking { component.trelloApiProvider.get().deleteToken("gone") }

        assertEquals(TrelloExportFailure(TrelloExportState.INVALID_TOKEN), export("gone"))
    }

    @Test
    fun cancelActionOfTheNotificationStopsTheExportAndRemovesTheBoard() {
        // the list waits out request limits while the export is cancelled
        server.rateLimitFrom = 2
        server.rateLimitCount = 3
        val (id, service) = start("token")
        // Waits until the export is running, shown either by a Progress state or by the board it
        // has created.
        awaitState(id) { it is Progress || server.boards.isNotEmpty() }

        val foreground = shadowOf(service).lastForegroundNotification
        // The service shows the text as it stands (getQuantityText): it holds no count to format.
        assertEquals("Preparing the export of your board", shadowOf(foreground).contentText)
        // Its channel is registered, or the system would refuse the foreground notification.
        assertTrue(context.getSystemService(NotificationManager::class.java).getNotificationChannel(foreground.channelId) != null)
        // The foreground notification's single action is the cancel action, and its PendingIntent
        // carries the intent to send again.
        val cancel = foreground.actions.single().actionIntent
        // Delivered straight to onStartCommand with start id 2, as the system would deliver the
        // cancel action.
        service.onStartCommand(shadowOf(cancel).savedIntent, 0, 2)

        // TrelloExportCancelled is an object, so the equality check compares against that one
        // state.
        assertEquals(TrelloExportCancelled, awaitState(id) { it == TrelloExportCancelled })
        repeat(100) { if (server.boards.isNotEmpty()) Thread.sleep(50) }
        assertEquals(emptyList<TrelloServer.Board>(), server.boards)
    }
}
