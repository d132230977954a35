/*
 * Checks that NoteFetcher reads a stored OCR request back from a real SQLDelight database. The
 * request is inserted through the generated note queries and then fetched by its ClientId to read
 * its service. A fresh random id that was never inserted yields null.
 */
package app.fetch

import com.quaranix.postit.startedApp
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.geo.ClientId
import app.persistence.Database
import com.quaranix.postit.persistence.database.DroppableAndroidSqliteDriver
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NoteFetcherTest {
    @Test
    fun fetchesTheStoredOcrRequestByItsIdAndNullForAnUnknownOne() = runBlocking {
        val database = Database(DroppableAndroidSqliteDriver(startedApp(), AndroidSqliteDriver.Callback(Database.Schema)) {})
        val id = ClientId(UUID.randomUUID())
        // Stores the request with the service "cloud", the value the first assertion expects to
        // read back.
        database.noteQueries.insertOcrRequest(id, Instant.ofEpochMilli(5), "cloud", "app")
        val fetcher = NoteFetcher(database)

        assertEquals("cloud", fetcher.fetch(id)?.service)
        assertEquals(null, fetcher.fetch(ClientId(UUID.randomUUID())))
    }
}
