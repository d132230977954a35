package app.sync

import com.quaranix.postit.welcomeBoard
import app.board2.BoardRefreshAction
import app.di.AppComponent
import app.geo.ItemId
import com.quaranix.postit.PostItApplication
import importresult.Success
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NoteRepositoryTest {
    private val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
    private val repository = component.noteRepositoryProvider.get()

    /** The app's start imports the welcome board; a board created through the repository is listed until it is deleted. */
    @Test
    fun welcomeBoardOnStartThenCreateAndDeleteABoard(): Unit = runBlocking {
        val initializer = component.welcomeBoardInitializerProvider.get()
        assertTrue(initializer in component.initializablesProvider.get())
        withTimeout(30_000) {
            // The job's value is the repository's shared board list, whose replay may still be the
            // one from before the import: the database is read once the job is done.
            initializer.job.await()
            assertTrue(component.databaseProvider.get().boardQueries.selectAll(false).executeAsList().isNotEmpty())
            val id = repository.createBoard()
            repository.boards.first { boards -> boards.any { it.uuid == id } }
            repository.deleteBoard(id)
            repository.boards.first { boards -> boards.none { it.uuid == id } }
        }
    }

    /** Each acquire of a tag needs its own release; a missing board is reported, not locked. */
    @Test
    fun locksAreCountedAndAMissingBoardIsNotFound(): Unit = runBlocking {
        val id = repository.createBoard()
        val tag = LockReason.LocalUserModification
        repeat(2) { assertEquals(null, repository.acquireLock(id, tag, false).first) }
        assertFalse(repository.releaseLock(id, tag))
        assertTrue(repository.releaseLock(id, tag))
        assertFalse(repository.releaseLock(id, tag))
        assertEquals(BoardNotFound, repository.acquireLock(ItemId(UUID.randomUUID()), tag, true).first)
    }

    /** Combining boards moves the welcome board's groups into the target; without an account the source row goes. */
    @Test
    fun combiningBoardsMovesTheirGroupsAndDeletesTheSource(): Unit = runBlocking {
        val welcome = component.welcomeBoard().uuid
        val database = component.databaseProvider.get()
        val groups = database.groupDao.selectByBoard(welcome).executeAsList().size
        val target = repository.createBoard()
        repository.operationsQueue.enqueue(BoardRefreshAction(target, setOf(welcome), true))
        assertEquals(groups, database.groupDao.selectByBoard(target).executeAsList().size)
        assertTrue(groups > 0)
        assertNull(database.boardQueries.selectByUuid(welcome).executeAsOneOrNull())
    }

    /** An archive imported through the repository goes through the bound importer; its board is listed. */
    @Test
    fun importedArchiveBoardIsListed(): Unit = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "board.postit")
        app.assets.open("android-welcome.postit").use { input -> file.outputStream().use { input.copyTo(it) } }
        val result = repository.importFile(repository.createBoard(), file, true) as Success
        withTimeout(30_000) { repository.boards.first { boards -> boards.any { it.uuid == result.uuid } } }
    }
}
