/*
 * Builds the app's database from one SqlDriver. Database(driver) goes through the companion's
 * invoke to DatabaseImpl, which creates each query holder once on that same driver. Because they
 * share the driver, a transaction begun on the Database also covers statements run through any
 * holder. Schema hands out DatabaseSchema, which creates the tables.
 */
package app.persistence

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.notes2.BoardQueries
import app.notes2.CaptureWriter
import app.notes2.GroupDao
import app.notes2.NoteDao
import app.notes2.NoteQueries
import app.notes2.OrphanQueries
import app.notes2.SurveyResultQueries
import app.notes2.SyncedFileInfoQueries

/**
 * The app's SQLDelight database: its tables are built by [Schema], its queries run on one driver.
 */
interface Database : Transacter {
    val boardQueries: BoardQueries
    val noteQueries: NoteQueries
    val noteDao: NoteDao
    val groupDao: GroupDao
    val captureQueries: CaptureWriter
    val syncedFiles: SyncedFileInfoQueries
    val analyticsStore: SurveyResultQueries
    val orphanQueries: OrphanQueries

    companion object {
        val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = DatabaseSchema

        operator fun invoke(driver: SqlDriver): Database = DatabaseImpl(driver)
    }
}

/**
 * Every holder is created eagerly at construction and lives as long as this object.
 */
private class DatabaseImpl(driver: SqlDriver) : TransacterImpl(driver), Database {
    override val boardQueries: BoardQueries = BoardQueries(driver)
    override val noteQueries: NoteQueries = NoteQueries(driver)
    override val noteDao: NoteDao = NoteDao(driver)
    override val groupDao: GroupDao = GroupDao(driver)
    override val captureQueries: CaptureWriter = CaptureWriter(driver)
    override val syncedFiles: SyncedFileInfoQueries = SyncedFileInfoQueries(driver)
    override val analyticsStore: SurveyResultQueries = SurveyResultQueries(driver)
    override val orphanQueries: OrphanQueries = OrphanQueries(driver)
}
