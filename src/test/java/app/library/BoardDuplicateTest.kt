package app.library

import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BoardDuplicateTest {
    private val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent

    /** A duplicated board gets its own name and copies of the groups, notes and captures; deleting the original leaves them. */
    @Test
    fun duplicateCopiesTheContentUnderANewName(): Unit = runBlocking {
        // Read once the import is done (the job's value may be the board list from before it).
        component.welcomeBoardInitializerProvider.get().job.await()
        val database = component.databaseProvider.get()
        val welcome = database.boardQueries.selectAll(false).executeAsList().first { it.welcomeBoardID != null }.uuid
        fun counts(board: app.geo.ItemId) = listOf(
            database.groupDao.selectByBoard(board).executeAsList().size,
            database.noteDao.selectNotesForBoard(board).executeAsList().size,
            database.captureQueries.selectByBoard(board).executeAsList().size,
        )
        val original = counts(welcome)
        val copy = component.noteRepositoryProvider.get().duplicateBoards(setOf(welcome), true).single()
        val name = { id: app.geo.ItemId -> database.boardQueries.selectByUuid(id).executeAsOne().name }
        assertNotEquals(name(welcome), name(copy))
        assertTrue(name(copy).startsWith(name(welcome)))
        database.boardQueries.deleteBoards(listOf(welcome))
        assertEquals(original, counts(copy))
        assertTrue(original[1] > 0)
    }
}
