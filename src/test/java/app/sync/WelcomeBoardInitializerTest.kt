/*
 * Checks that the welcome-board initializer imports the welcome boards only on the first start,
 * records that in the settings even when the import fails, and completes its job with the board
 * list. Each start builds a new initializer from a fresh coroutine scope, the app's real settings
 * repository, a board repository whose flow holds an empty list, and a fake importer that counts
 * its calls and can be made to throw. The settings persist between the two starts in one test,
 * which is what the second start reads.
 */
package app.sync

import android.content.Context
import app.di.AppComponent
import app.notes2.SelectAllBoards
import com.quaranix.postit.PostItApplication
import java.util.Optional
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import app.archive.importer.BoardImporter
import app.geo.ItemId
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WelcomeBoardInitializerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val settings = ((context as PostItApplication).generatedComponent() as AppComponent).settingsRepositoryProvider.get()
    private val boards = object : BoardRepository {
        override val boards = MutableStateFlow(emptyList<SelectAllBoards>())
    }
    /**
     * Counts importWelcomeBoards calls across both starts of a test; each test expects exactly 1.
     */
    private var imports = 0

    private fun start(fail: Boolean) = WelcomeBoardInitializer(CoroutineScope(Job()), settings, boards,
        Optional.of(Provider<BoardImporter> {
            object : BoardImporter {
                override suspend fun import(file: File, boardUuid: ItemId, keepNotes: Boolean, validateBoard: Boolean) = error("unused")
                override suspend fun importWelcomeBoards(initial: Boolean) {
                    // With fail set, the check below throws IllegalStateException after the call
                    // is counted.
                    imports++
                    check(!fail)
                }
            }
        })).job

    @Test
    fun welcomeBoardsAreImportedOnTheFirstStartOnly() = runBlocking {
        // The job's value is the board flow's current value, here the empty list.
        assertEquals(emptyList<SelectAllBoards>(), start(fail = false).await())
        assertTrue(settings.awaitCurrent().hasAddedWelcomeBoards)
        // The flag set by the first start makes this second start skip the import.
        start(fail = false).await()
        assertEquals(1, imports)
    }

    @Test
    fun aFailedImportIsNotRetriedOnTheNextStart() = runBlocking {
        // The await returns normally, so the importer's exception does not escape the job, and the
        // flag is still set below.
        start(fail = true).await()
        assertTrue(settings.awaitCurrent().hasAddedWelcomeBoards)
        start(fail = false).await()
        // Only the first, failed start reached the importer.
        assertEquals(1, imports)
    }
}
