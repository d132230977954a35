/*
 * Tests BoardSynchronizerWorker against a stub cloud sync server. sync runs the worker to
 * completion on the calling thread: it builds WorkerParameters by hand and creates the worker
 * through the app's worker factory. signedInBoard stores an identity account and creates a board.
 * changedElsewhere imitates a second install by renaming and syncing the board, then writing back
 * the local row as it was, so the server holds a newer copy than this install knows of. The tests
 * check sync states, the server's index, the unique work queued per board or for all boards,
 * conflict choices given through the sync_conflict_behavior input, and failures once the server is
 * closed.
 */
package com.quaranix.postit.feature.cloudsync.work

import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.cloudsync.CloudSyncApiConfig
import app.cloudsync.NetResult
import app.cloudsync.CloudSyncError
import app.cloudsync.uploadPartCall
import app.di.AppComponent
import app.board.layout.GroupBoard
import app.board.layout.NamedState
import app.board4.ErrorState
import app.board4.ErrorType
import app.board4.LastSyncedState
import app.content.ParcelableUuid2
import app.geo.ItemId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.SizeClass
import app.geo.SyncId
import app.geo.TagId
import app.note.NoteEditInfo
import app.enhance.data.ImageSize
import android.graphics.Bitmap
import app.sync.addNoteDetails
import app.sync.deleteGroup
import org.junit.Assert.assertNotEquals
import java.time.Instant
import kotlinx.coroutines.flow.first
import app.note.SyncState
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.idleUntil
import com.quaranix.postit.feature.cloudsync.model.BoardInfoResponse
import com.quaranix.postit.feature.cloudsync.model.BoardsResponse
import com.quaranix.postit.feature.cloudsync.model.IndexFileResponse
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.startedApp
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.cloudsync.CloudSyncServer

@RunWith(RobolectricTestRunner::class)
class BoardSynchronizerWorkerTest {
    /**
     * The base URL is set before startedApp runs, so the app's API client reaches the stub server.
     */
    private val server = CloudSyncServer().also { System.setProperty(CloudSyncApiConfig.BASE_URL_PROPERTY, it.baseUrl) }
    private val app = startedApp()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private val boards = component.databaseProvider.get().boardQueries
    private val api = component.cloudSyncApiClientProvider.get()
    private val moshi = component.moshiProvider.get()

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(CloudSyncApiConfig.BASE_URL_PROPERTY)
    }

    private fun signedInBoard(): ItemId = runBlocking {
        // The account is stored before the board is created, so the board is made while signed in.
        // boardCreatedWhileSignedInQueuesTheSync depends on this order.
        component.accountsRepositoryProvider.get().updateIdentityAccount {
            Accounts.Identity("access", "refresh", "id", Long.MAX_VALUE, false, Accounts.Identity.User(UUID.randomUUID().toString(), null, "A", "B"))
        }
        component.noteRepositoryProvider.get().createBoard()
    }

    /** The worker as WorkManager gets it from the app's worker factory, for one board or (null) all. */
    private fun sync(boardId: ItemId?, vararg input: Pair<String, String>): Result = runBlocking {
        // Runs every task on the calling thread, so everything doWork starts has finished when it
        // returns.
        val direct = Executor { it.run() }
        // Input holds board_id only when boardId is non-null, plus any extra pairs. For example,
        // sync(null) passes just the extras, which means all boards. The updater lambdas return
        // futures that are never completed.
        val parameters = WorkerParameters(
            UUID.randomUUID(), workDataOf(*(listOfNotNull(boardId?.let { "board_id" to it.toString() }) + input).toTypedArray()), emptyList(), WorkerParameters.RuntimeExtras(),
            0, 0, direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        )
        (component.workerFactoryProvider.get().createWorker(app, BoardSynchronizerWorker::class.java.name, parameters) as BoardSynchronizerWorker).doWork()
    }

    /** Another install renames the synced board and syncs it; this install still has the board as it was. */
    private fun changedElsewhere(boardId: ItemId, name: String) {
        // A snapshot of the local row, taken before the rename, to restore afterwards.
        val here = boards.selectByUuid(boardId).executeAsOne()
        boards.renameBoard(name, Instant.now(), boardId)
        runBlocking { component.noteRepositoryProvider.get().updateSearchIndex(setOf(boardId)) }
        // Uploads the renamed board, so the server's copy now carries the new name.
        assertEquals(Result.success(), sync(boardId))
        // The name, change timestamp and sync fields are written back, so locally the board looks
        // as if the remote rename never happened.
        boards.renameBoard(here.name, here.changeTimestamp!!, boardId)
        boards.updateBoardFields(here.syncState, here.lastSyncedTimestamp, here.changeTimestamp, here.changeHash, here.parentHash, here.syncedHash, boardId)
    }

    @Test
    fun syncedBoardIsOnTheServerAndMarkedSynced() {
        val boardId = signedInBoard()

        assertEquals(Result.success(), sync(boardId))

        val board = boards.selectByUuid(boardId).executeAsOne()
        assertEquals(SyncState.SYNCED, board.syncState)
        // Reads the board's index back from the server through the app's API client.
        val index = runBlocking { api.executeCall({ it.fetchIndexFile(boardId.toString()) }, { it.body()!! }, { null }) }
        val indexFile = (index as NetResult.Success).value as IndexFileResponse
        // The server's index must carry the local board name and the hash recorded as synced.
        assertEquals(board.name to board.syncedHash, indexFile.boardName to indexFile.hash)
        // the board's content went up as parts, each with the hash recorded here
        val synced = component.databaseProvider.get().syncedFiles.selectByBoard(boardId).executeAsList().associate { it.name to it.hash }
        assertTrue("metadata" in synced)
        // Only index entries whose names were recorded locally are compared, and each must carry
        // the same hash.
        assertEquals(synced, indexFile.files!!.filter { it.name in synced }.associate { it.name to it.hash })
    }

    /** The Wi-Fi-only option (on by default) decides the network a board's sync work waits for. */
    @Test
    fun wifiOnlyOptionSetsTheNetworkTheSyncWaitsFor() {
        val boardId = signedInBoard()
        // Turns off the Wi-Fi-only option before queueing the sync.
        runBlocking { component.settingsRepositoryProvider.get().update { it.copy(cloudSyncWifiOnly = false) } }

        runBlocking { component.boardSynchronizerRepositoryProvider.get().syncBoards(setOf(boardId)) }

        val work = component.workManagerProvider.get().getWorkInfosForUniqueWork("sync_board_$boardId").get().single()
        // CONNECTED here, against the UNMETERED that removedBoardIsDroppedOnceItsDeletionIsSynced
        // sees with the default option.
        assertEquals(NetworkType.CONNECTED, work.constraints.requiredNetworkType)
    }

    @Test
    fun boardChangedHereAndOnTheServerIsInConflict() {
        val boardId = signedInBoard()
        sync(boardId)
        changedElsewhere(boardId, "Elsewhere")
        runBlocking { component.noteRepositoryProvider.get().updateSearchIndex(setOf(boardId)) }
        // A pending local change shows as AWAITING_SYNC, while the server already has "Elsewhere".
        idleUntil { boards.selectByUuid(boardId).executeAsOne().syncState == SyncState.AWAITING_SYNC }

        // The worker still reports success when it finds the conflict; the conflict is recorded on
        // the board.
        assertEquals(Result.success(), sync(boardId))

        assertEquals(SyncState.CONFLICT, boards.selectByUuid(boardId).executeAsOne().syncState)
        // the user takes the server's copy
        assertEquals(Result.success(), sync(boardId, "sync_conflict_behavior" to "USE_REMOTE"))
        val board = boards.selectByUuid(boardId).executeAsOne()
        assertEquals(SyncState.SYNCED to "Elsewhere", board.syncState to board.name)
    }

    @Test
    fun keepingBothTakesTheServersCopyAndSyncsTheLocalOneAsANewBoard() {
        val boardId = signedInBoard()
        sync(boardId)
        // The local name, kept to recognise the copy that KEEP_BOTH makes.
        val name = boards.selectByUuid(boardId).executeAsOne().name
        changedElsewhere(boardId, "Elsewhere")
        runBlocking { component.noteRepositoryProvider.get().updateSearchIndex(setOf(boardId)) }
        idleUntil { boards.selectByUuid(boardId).executeAsOne().syncState == SyncState.AWAITING_SYNC }

        assertEquals(Result.success(), sync(boardId, "sync_conflict_behavior" to "KEEP_BOTH"))

        // The original id ends up with the server's copy.
        assertEquals("Elsewhere", boards.selectByUuid(boardId).executeAsOne().name)
        // The local version lives on as the only other board, with a name starting with the old
        // one.
        val copy = boards.selectAll(false).executeAsList().single { it.uuid != boardId }
        assertTrue(copy.name.startsWith(name))
        assertEquals(Result.success(), sync(copy.uuid))
        assertEquals(SyncState.SYNCED, boards.selectByUuid(copy.uuid).executeAsOne().syncState)
    }

    /** A board synced from one install is read back by another that lists the server's boards. */
    @Test
    fun boardOnlyOnTheServerIsReadBack() {
        val boardId = signedInBoard()
        val edit = NoteEditInfo(0xFFFFEB3B.toInt(), TagId(UUID.randomUUID()), ResourceId(UUID.randomUUID()), null)
        val content = NoteId(UUID.randomUUID())
        val images = component.imageStoreProvider.get()
        // Writes a 4 by 4 JPEG into each of the note's image files, so the note has images to
        // upload.
        listOf(images.noteImageFile(content, ImageSize.FULL), images.noteEditImageFile(edit.imageUuid), images.noteEditDrawingFile(edit.drawingImageUuid)).forEach { file ->
            file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        runBlocking { component.noteRepositoryProvider.get().addNoteDetails(boardId, ParcelableUuid2(UUID.randomUUID()), SyncId(UUID.randomUUID()), SizeClass.SIZE_3X3, content, edit) }
        sync(boardId)
        // Deleting the board locally leaves only the server's copy.
        boards.deleteBoards(listOf(boardId))
        val listing = runBlocking { api.executeCall({ it.listBoards("CreatedFrom") }, { it.body()!! }, { null }) }
        val remote = ((listing as NetResult.Success).value as BoardsResponse).boards.single()

        // The server's listing entry is passed as JSON in board_remote_metadata, for the worker to
        // read the board back from.
        assertEquals(Result.success(), sync(boardId, "board_remote_metadata" to moshi.adapter(BoardInfoResponse::class.java).toJson(remote)))

        val board = boards.selectByUuid(boardId).executeAsOne()
        // The name and hash come from the server's listing, and the board counts as synced.
        assertEquals(Triple(remote.boardName, SyncState.SYNCED, remote.hash), Triple(board.name, board.syncState, board.syncedHash))
        // with its content
        assertEquals(1, component.databaseProvider.get().noteDao.selectNotesForBoard(boardId).executeAsList().size)
    }

    /** A board made through the repository's queue while signed in with cloud sync on asks for the sync of the user's boards. */
    @Test
    fun boardCreatedWhileSignedInQueuesTheSync() {
        signedInBoard()

        val workManager = component.workManagerProvider.get()
        // Nothing calls sync here; creating the board alone queues the all-boards work.
        idleUntil { workManager.getWorkInfosForUniqueWork("sync_board_all").get().isNotEmpty() }
        assertTrue(workManager.getWorkInfosForUniqueWork("sync_board_all").get().single().tags.contains("BoardSynchronizerWorker"))
    }

    @Test
    fun unreachableServerLeavesTheBoardInError() {
        val boardId = signedInBoard()
        // The state flow is taken before the first sync and read again after each sync.
        val state = component.boardSynchronizerRepositoryProvider.get().getSyncState(GroupBoard(NamedState(boardId, "Board", Instant.now()), emptyList()))
        sync(boardId)
        assertTrue(runBlocking { state.first() } is LastSyncedState)
        runBlocking { component.noteRepositoryProvider.get().updateSearchIndex(setOf(boardId)) }
        idleUntil { boards.selectByUuid(boardId).executeAsOne().syncState == SyncState.AWAITING_SYNC }
        // Closing the server makes the next sync's requests fail.
        server.close()

        assertEquals(Result.failure(), sync(boardId))

        val board = boards.selectByUuid(boardId).executeAsOne()
        // The board is in ERROR, and no error value is stored on the row.
        assertEquals(SyncState.ERROR to null, board.syncState to board.syncError)
        // the board screen shows the error
        assertEquals(ErrorType.UNKNOWN, (runBlocking { state.first() } as ErrorState).type)
    }

    @Test
    fun syncOfAllBoardsQueuesTheServersAndTheLocalOnlyOnes() {
        val boardId = signedInBoard()
        // An index for a board id that this install does not have.
        val index = MultipartBody.Part.createFormData("file", "index.json", """{"boardName":"Remote"}""".toRequestBody())
        val remoteId = ItemId(UUID.randomUUID())
        runBlocking { api.executeCall({ it.uploadPartCall("$remoteId/index.json", index) }, { Unit }, { null }) }

        assertEquals(Result.success(), sync(null))

        val workManager = component.workManagerProvider.get()
        // Both the local board and the server-only board get exactly one queued work each.
        assertEquals(listOf(1, 1), listOf(boardId, remoteId).map { workManager.getWorkInfosForUniqueWork("sync_board_$it").get().size })
    }

    @Test
    fun failedListingIsReportedToTheLibrary() {
        signedInBoard()
        // Closed before listing, so the all-boards sync cannot read the server's boards.
        server.close()

        assertEquals(Result.failure(), sync(null))

        // The failure is also published on the repository's syncState as CloudSyncError.Other.
        assertTrue(component.boardSynchronizerRepositoryProvider.get().syncState.value is CloudSyncError.Other)
    }

    @Test
    fun removedBoardIsDroppedOnceItsDeletionIsSynced() {
        val boardId = signedInBoard()
        assertEquals(Result.success(), sync(boardId))

        // Removing a synced board first marks it deleted and queues its sync, as the next lines
        // check.
        runBlocking { component.boardSynchronizerRepositoryProvider.get().removeBoards(setOf(boardId)) }

        // marked as deleted, its sync is enqueued (to run on Wi-Fi) ...
        assertEquals(true, boards.selectByUuid(boardId).executeAsOne().isDeleted)
        val work = component.workManagerProvider.get().getWorkInfosForUniqueWork("sync_board_$boardId").get().single()
        assertEquals(NetworkType.UNMETERED to true, work.constraints.requiredNetworkType to work.tags.contains("BoardSynchronizerWorker"))
        // ... and once it runs the board is gone
        assertEquals(Result.success(), sync(boardId))
        // Once the deletion has synced, the row itself is gone.
        assertNull(boards.selectByUuid(boardId).executeAsOneOrNull())
    }

    @Test
    fun boardRemovedHereButChangedOnTheServerIsInConflict() {
        val boardId = signedInBoard()
        sync(boardId)
        changedElsewhere(boardId, "Elsewhere")
        // The local delete happens after the server's copy changed, so the two sides disagree.
        runBlocking { component.noteRepositoryProvider.get().deleteBoard(boardId) }

        assertEquals(Result.success(), sync(boardId))

        val board = boards.selectByUuid(boardId).executeAsOne()
        // The board stays marked deleted while the conflict waits for a choice.
        assertEquals(SyncState.CONFLICT to true, board.syncState to board.isDeleted)
        // restoring takes the server's copy
        assertEquals(Result.success(), sync(boardId, "sync_conflict_behavior" to "USE_REMOTE"))
        val restored = boards.selectByUuid(boardId).executeAsOne()
        assertEquals(Triple(SyncState.SYNCED, false, "Elsewhere"), Triple(restored.syncState, restored.isDeleted, restored.name))
    }

    /** A note added to a synced board, and the board's edits, are changes that the next sync uploads. */
    @Test
    fun changesOfASyncedBoardAreUploadedAgain() {
        val boardId = signedInBoard()
        sync(boardId)
        val repository = component.noteRepositoryProvider.get()
        // The hash before the change, to compare after the next sync.
        val synced = boards.selectByUuid(boardId).executeAsOne().syncedHash
        val group = ParcelableUuid2(UUID.randomUUID())
        val edit = NoteEditInfo(0xFFFFEB3B.toInt(), TagId(UUID.randomUUID()), ResourceId(UUID.randomUUID()), null)
        // The note goes into a new group, which the last step deletes.
        runBlocking { repository.addNoteDetails(boardId, group, SyncId(UUID.randomUUID()), SizeClass.SIZE_3X3, NoteId(UUID.randomUUID()), edit) }
        assertEquals(SyncState.AWAITING_SYNC, boards.selectByUuid(boardId).executeAsOne().syncState)

        assertEquals(Result.success(), sync(boardId))

        val board = boards.selectByUuid(boardId).executeAsOne()
        assertEquals(SyncState.SYNCED, board.syncState)
        // A new synced hash shows the changed content was uploaded.
        assertNotEquals(synced, board.syncedHash)
        // Deleting the group is a change too, so the board is back to AWAITING_SYNC.
        runBlocking { repository.deleteGroup(boardId, group) }
        assertEquals(SyncState.AWAITING_SYNC, boards.selectByUuid(boardId).executeAsOne().syncState)
    }
}
