package app.library

import app.di.AppComponent
import app.geo.ItemId
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.persistence.accounts.Accounts
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BoardOperationsTest {
    private val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
    private val operations = component.boardOperationsProvider.get()
    private val repository = component.noteRepositoryProvider.get()
    private val database = component.databaseProvider.get()

    /**
     * The welcome board, read from the database once its import is done: the job's own value is the
     * repository's shared board list, whose replay may still be the list from before the import.
     */
    private fun welcomeBoard(): ItemId = runBlocking {
        component.welcomeBoardInitializerProvider.get().job.await()
        database.boardQueries.selectAll(false).executeAsList().first { it.welcomeBoardID != null }.uuid
    }

    private fun groups(board: ItemId) = database.groupDao.selectByBoard(board).executeAsList().size

    /** The library's board operations duplicate, combine and delete boards through the app's repository. */
    @Test
    fun duplicateCombineAndDelete(): Unit = runBlocking {
        val welcome = welcomeBoard()
        val copy = operations.copyBoards(setOf(welcome)).single()
        val count = groups(welcome)
        assertTrue(count > 0 && groups(copy) == count)
        val target = repository.createBoard()
        operations.updateSharing(target, setOf(welcome, copy))
        assertEquals(2 * count, groups(target))
        assertNull(database.boardQueries.selectByUuid(welcome).executeAsOneOrNull())
        operations.deleteBoards(setOf(target))
        repository.boards.first { boards -> boards.none { it.uuid == target } }
    }

    /** Signed in, combined boards stay marked as deleted until the sync removes them. */
    @Test
    fun signedInCombineLeavesTheSourcesForTheSync(): Unit = runBlocking {
        component.accountsRepositoryProvider.get().updateIdentityAccount {
            Accounts.Identity("access", "refresh", "id", Long.MAX_VALUE, false, Accounts.Identity.User(UUID.randomUUID().toString(), null, "A", "B"))
        }
        val welcome = welcomeBoard()
        val target = repository.createBoard()
        operations.updateSharing(target, setOf(welcome))
        assertTrue(database.boardQueries.selectByUuid(welcome).executeAsOne().isDeleted)
        assertTrue(groups(target) > 0)
    }
}
