/*
 * Exercises DroppableAndroidSqliteDriver against the generated Database schema on the started
 * app's context. The first test writes rows with raw SQL and runs two statements taken from the
 * app's queries, checking that the schema's tables and columns fit them. The second plants an
 * existing "post-it" database holding a foreign table, together with a callback that throws
 * ClearDatabaseExtension on open whenever it sees that table. It then checks that the driver
 * recreated the database exactly once and that the table is gone. count runs a one-value query
 * through executeQuery.
 */
package com.quaranix.postit.persistence.database

import com.quaranix.postit.startedApp
import androidx.sqlite.db.SupportSQLiteDatabase
import org.robolectric.RuntimeEnvironment
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.persistence.Database
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DroppableAndroidSqliteDriverTest {
    private val context: Context = startedApp()

    /**
     * Moves to the first row and reads column 0 as a non-null Long, so the query must return at
     * least one row with a non-null first value.
     */
    private fun count(driver: DroppableAndroidSqliteDriver, sql: String): Long =
        driver.executeQuery(null, sql, { c -> c.next(); QueryResult.Value(c.getLong(0)!!) }, 0, null).value

    @Test
    fun schemaTakesTheQueriesOfTheCode() {
        // The recreation lambda is empty because this test opens a fresh database that should need
        // no dropping.
        val driver = DroppableAndroidSqliteDriver(context, AndroidSqliteDriver.Callback(Database.Schema)) {}
        driver.execute(null, "INSERT OR IGNORE INTO ocrRequest\nVALUES (?, ?, ?, ?)", 4) {
            bindString(0, "r1"); bindLong(1, 1L); bindString(2, "cloud"); bindString(3, "app")
        }
        driver.execute(null, "INSERT OR IGNORE INTO ocrRequest\nVALUES (?, ?, ?, ?)", 4) {
            bindString(0, "r2"); bindLong(1, 2L); bindString(2, "cloud"); bindString(3, "app")
        }
        // A group title OCR row refers to request r1; r2 is referred to by nothing.
        driver.execute(null, "INSERT INTO groupTitleNoteOcrInfo VALUES (?, ?, ?, ?, ?, ?, ?)", 7) {
            bindString(0, "g1"); bindString(1, "r1"); bindString(2, "i1"); bindString(3, "text")
            bindString(4, "en-US"); bindDouble(5, 0.5); bindLong(6, 1L)
        }
        // The statement of NoteQueries.deleteUnusedOcrRequests keeps only requests still referred to.
        driver.execute(null, """
            |DELETE FROM ocrRequest WHERE
            |    uuid NOT IN (SELECT DISTINCT requestUuid FROM noteOcrInfo) AND
            |    uuid NOT IN (SELECT DISTINCT requestUuid FROM groupTitleNoteOcrInfo)
            """.trimMargin(), 0)
        // The delete keeps r1 through its groupTitleNoteOcrInfo reference and removes r2, leaving
        // 1.
        assertEquals(1L, count(driver, "SELECT COUNT(uuid) FROM ocrRequest"))
        // A board with an empty group still counts no notes (BoardQuery's counting join).
        driver.execute(null, "INSERT INTO board (uuid, thumbnailUuid, name, creationDate, syncState) VALUES ('b1', 't1', 'Board', 0, 'LOCAL')", 0)
        // Group g1 belongs to board b1 and has no notes; the null bindings exercise nullable
        // columns.
        driver.execute(null, "INSERT INTO `group` VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", 9) {
            bindString(0, "g1"); bindString(1, null); bindLong(2, 1L); bindLong(3, 1L); bindDouble(4, 0.0)
            bindDouble(5, 0.0); bindString(6, "GRID"); bindString(7, "b1"); bindLong(8, null)
        }
        // The LEFT JOINs yield one row for b1 with a null note.uuid. COUNT(note.uuid) skips nulls
        // and gives 0, where COUNT(*) would give 1.
        assertEquals(0L, count(driver, "SELECT COUNT(note.uuid) FROM board LEFT JOIN `group` ON `group`.boardUuid = board.uuid LEFT JOIN note ON note.groupUuid = `group`.uuid WHERE board.uuid = 'b1'"))
        driver.close()
    }

    @Test
    fun databaseThatMustBeDroppedIsRecreated() {
        // Creates a raw database under the driver's name "post-it" at version 1 with a table the
        // schema lacks. use closes it before the driver opens it.
        context.openOrCreateDatabase("post-it", Context.MODE_PRIVATE, null).use {
            it.execSQL("CREATE TABLE old (x INTEGER)")
            it.version = 1
        }
        var recreated = 0
        val callback = object : AndroidSqliteDriver.Callback(Database.Schema) {
            override fun onOpen(db: SupportSQLiteDatabase) {
                // Looks up the table by name in sqlite_master on every open.
                if (db.query("SELECT name FROM sqlite_master WHERE name = 'old'").use { it.count } > 0) {
                    // Throwing this exception from onOpen is the signal for the driver to drop the
                    // database and create it again.
                    throw DroppableAndroidSqliteDriver.ClearDatabaseExtension()
                }
            }
        }
        // Counts how many times the driver reports recreating the database.
        val driver = DroppableAndroidSqliteDriver(context, callback) { recreated++ }
        // A zero board count shows the reopened database has the schema's board table and no rows.
        assertEquals(0L, count(driver, "SELECT COUNT(*) FROM board"))
        // Exactly once: the recreated database lacks 'old', so onOpen no longer throws.
        assertEquals(1, recreated)
        assertFalse(count(driver, "SELECT COUNT(*) FROM sqlite_master WHERE name = 'old'") > 0)
        // The database is recreated under the same name, not just removed.
        assertTrue(context.getDatabasePath("post-it").exists())
        driver.close()
    }
}
