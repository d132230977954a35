/*
 * Checks that the placemark update worker overwrites a capture's placemark with the geocoded
 * fields from its input data. The test opens its own database on a DroppableAndroidSqliteDriver
 * and inserts a placemark with old values and coordinates. It then runs doWork with input that
 * names the capture and gives only a name, a locality and address lines, and reads the row back
 * with raw SQL. Fields missing from the input come back null, the stored address lines decode
 * through ListColumnAdapter, and the latitude is unchanged.
 */
package com.quaranix.postit.persistence.work

import com.quaranix.postit.startedApp
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker.Result
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.geo.FolderId
import app.persistence.Database
import com.quaranix.postit.persistence.database.DroppableAndroidSqliteDriver
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UpdatePlacemarkWorkerTest {
    /**
     * startedApp() supplies the context the worker needs.
     */
    private val context = startedApp()

    /**
     * Hand-built parameters on a single-thread executor. The progress and foreground updaters
     * throw, so the worker must not call them.
     */
    private fun params(input: Data): WorkerParameters {
        val executor = Executors.newSingleThreadExecutor()
        return WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
            ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() })
    }

    @Test
    fun geocodedFieldsOverwriteThePlacemarkOfTheCapture() = runBlocking {
        // The test's own driver and database are passed straight to the worker, so the row read
        // below is the one the worker updated.
        val driver = DroppableAndroidSqliteDriver(context, AndroidSqliteDriver.Callback(Database.Schema)) {}
        val database = Database(driver)
        val capture = FolderId(UUID.randomUUID())
        database.captureQueries.insertPlacemark(capture, 44.9, -93.1, "old name", "Old Street", null, null, null,
            null, null, null, null, "Nowhere", null)

        // The capture id is passed as a string. Thoroughfare and country have no keys in this
        // input.
        val input = workDataOf(
            "captureUuid" to capture.toString(),
            "name" to "12 Main Street",
            "locality" to "Springfield",
            "formattedAddressLines" to arrayOf("12 Main Street", "Springfield"),
        )
        assertEquals(Result.success(), UpdatePlacemarkWorker(context, params(input), database).doWork())

        // Raw SQL reads the columns as stored, so the address lines come back as their encoded
        // string.
        val row = driver.executeQuery(null,
            "SELECT name, thoroughfare, locality, country, formattedAddressLines, latitude FROM placemark WHERE captureUuid = ?",
            { cursor ->
                cursor.next()
                QueryResult.Value(listOf(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getDouble(5)))
            }, 1) { bindString(0, capture.toString()) }.value
        // Keys missing from the input clear their column; the coordinates stay.
        assertEquals("12 Main Street", row[0])
        assertEquals(null, row[1])
        assertEquals("Springfield", row[2])
        assertEquals(null, row[3])
        // Decodes the stored list column back into its two lines.
        assertEquals(listOf("12 Main Street", "Springfield"), adapters.ListColumnAdapter.decode(row[4] as String))
        assertEquals(44.9, row[5])
        // Closes the driver the test opened.
        driver.close()
    }
}
