package app.archive.importer

import android.content.Context
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.persistence.Database
import com.quaranix.postit.persistence.database.DroppableAndroidSqliteDriver
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WelcomeBoardImporterImplTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val driver = DroppableAndroidSqliteDriver(context, AndroidSqliteDriver.Callback(Database.Schema)) {}
    private val database = Database(driver)

    @After
    fun close() = driver.close()

    @Test
    fun welcomeAssetPutsItsBoardAndNotesInTheDatabase() = runBlocking {
        WelcomeBoardImporterImpl(context, database).importWelcomeBoards(true)

        val board = database.boardQueries.selectAll(false).executeAsList().single()
        assertEquals("welcome.postit", board.welcomeBoardID)
        assertEquals(3, database.noteQueries.selectUuidsByBoardUuids(listOf(board.uuid)).executeAsList().size)
    }
}
