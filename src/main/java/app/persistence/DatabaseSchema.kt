/*
 * Creates the version-1 tables on a driver, one CREATE statement at a time, and returns
 * QueryResult.Unit once all have run. Two pairs of tables come from shared templates, so a note
 * and a group's title note keep identical edit and OCR columns. Some tables are made before tables
 * they reference, such as note before capture. SQLite accepts this because a foreign key is only
 * resolved when rows are written.
 */
package app.persistence

import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

/**
 * The tables that the queries read and write. Statements that insert with positional VALUES
 * (note, capture, placemark, `group`, groupTitleNote, noteEditInfo, groupTitleNoteEditInfo,
 * groupTitleNoteOcrInfo, ocrRequest) depend on the column order here.
 *
 * Deleting a board deletes its captures, groups and synced files, deleting a group its notes and
 * title note, deleting a capture its placemark (and unlinks its notes): the tables each delete
 * statement reports as changed. The checks wait for the end of the transaction, so an import may
 * write captures before their board; they hold where the connection has foreign keys on.
 */
object DatabaseSchema : SqlSchema<QueryResult.Value<Unit>> {
    override val version: Long = 1

    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
        // Flags such as isDeleted and showOcr are INTEGER 0 or 1 with a default of 0, and times
        // are INTEGER. Board has no foreign keys, so it is the root that group, capture and
        // syncedFileInfo rows cascade from.
        driver.execute(null, """
            |CREATE TABLE board (
            |  uuid TEXT NOT NULL PRIMARY KEY,
            |  thumbnailUuid TEXT NOT NULL,
            |  name TEXT NOT NULL,
            |  creationDate INTEGER NOT NULL,
            |  digitalNoteColor INTEGER,
            |  isUneditedWelcomeBoard INTEGER NOT NULL DEFAULT 0,
            |  welcomeBoardID TEXT,
            |  showOcr INTEGER NOT NULL DEFAULT 0,
            |  lastUsedTypefaceId TEXT,
            |  syncState TEXT NOT NULL,
            |  changeTimestamp INTEGER,
            |  lastSyncedTimestamp INTEGER,
            |  changeHash TEXT,
            |  parentHash TEXT,
            |  syncedHash TEXT,
            |  isDeleted INTEGER NOT NULL DEFAULT 0,
            |  userId TEXT,
            |  syncError TEXT,
            |  hasLocalModifications INTEGER NOT NULL DEFAULT 0
            |)
            """.trimMargin(), 0)
        // The name group is backquoted because GROUP is an SQL keyword, so every statement that
        // names this table must quote it the same way.
        driver.execute(null, """
            |CREATE TABLE `group` (
            |  uuid TEXT NOT NULL PRIMARY KEY,
            |  name TEXT,
            |  width INTEGER NOT NULL,
            |  height INTEGER NOT NULL,
            |  positionX REAL NOT NULL,
            |  positionY REAL NOT NULL,
            |  layoutType TEXT NOT NULL,
            |  boardUuid TEXT NOT NULL REFERENCES board(uuid) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,
            |  color INTEGER
            |)
            """.trimMargin(), 0)
        // A note belongs to exactly one group through the NOT NULL groupUuid. Its captureUuid may
        // be NULL, for instance after its capture is deleted and SET NULL clears it.
        driver.execute(null, """
            |CREATE TABLE note (
            |  uuid TEXT NOT NULL PRIMARY KEY,
            |  engineUuid TEXT,
            |  groupIndex INTEGER NOT NULL,
            |  centerX REAL NOT NULL,
            |  centerY REAL NOT NULL,
            |  width REAL NOT NULL,
            |  height REAL NOT NULL,
            |  sizeClass INTEGER NOT NULL,
            |  layoutIndex INTEGER NOT NULL,
            |  layoutZOrder INTEGER NOT NULL,
            |  layoutRotation REAL NOT NULL,
            |  noteCorners TEXT NOT NULL,
            |  isDigitalNote INTEGER NOT NULL,
            |  backgroundColor INTEGER,
            |  contentImageUuid TEXT NOT NULL,
            |  enhancementMethod INTEGER NOT NULL,
            |  userText TEXT,
            |  captureUuid TEXT REFERENCES capture(uuid) ON DELETE SET NULL DEFERRABLE INITIALLY DEFERRED,
            |  groupUuid TEXT NOT NULL REFERENCES `group`(uuid) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,
            |  favoriteTimestamp INTEGER,
            |  userProvidedText TEXT
            |)
            """.trimMargin(), 0)
        // groupUuid is both the key and the reference. A group therefore has at most one title
        // note and loses it when the group is deleted.
        driver.execute(null, """
            |CREATE TABLE groupTitleNote (
            |  groupUuid TEXT NOT NULL PRIMARY KEY REFERENCES `group`(uuid) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,
            |  engineUuid TEXT,
            |  width REAL NOT NULL,
            |  height REAL NOT NULL,
            |  sizeClass INTEGER NOT NULL,
            |  noteCorners TEXT NOT NULL,
            |  isDigitalNote INTEGER NOT NULL,
            |  backgroundColor INTEGER,
            |  contentImageUuid TEXT NOT NULL,
            |  enhancementMethod INTEGER NOT NULL,
            |  userText TEXT,
            |  captureUuid TEXT REFERENCES capture(uuid) ON DELETE SET NULL DEFERRABLE INITIALLY DEFERRED,
            |  userProvidedText TEXT
            |)
            """.trimMargin(), 0)
        // noteEditInfo and groupTitleNoteEditInfo share their columns after the key.
        for ((table, key) in listOf("noteEditInfo" to "noteUuid", "groupTitleNoteEditInfo" to "groupUuid")) {
            // The table and key names are spliced in from the fixed pairs in the list. trimMargin
            // strips each line up to its bar, so the SQL has no leading indentation.
            driver.execute(null, """
                |CREATE TABLE $table (
                |  $key TEXT NOT NULL PRIMARY KEY,
                |  backgroundColor INTEGER,
                |  drawingImageUuid TEXT NOT NULL,
                |  imageUuid TEXT NOT NULL,
                |  text TEXT,
                |  textWidth REAL NOT NULL,
                |  textHeight REAL NOT NULL,
                |  textRotation REAL NOT NULL,
                |  textCenterX REAL NOT NULL,
                |  textCenterY REAL NOT NULL,
                |  textColor INTEGER NOT NULL,
                |  textSize REAL NOT NULL,
                |  textAutomaticTextSize INTEGER NOT NULL,
                |  textAlignment TEXT NOT NULL,
                |  textTypeface TEXT NOT NULL
                |)
                """.trimMargin(), 0)
        }
        // noteOcrInfo and groupTitleNoteOcrInfo share their columns the same way. text is NOT
        // NULL, matching SelectNoteOcr's non-null text, while language, confidence and ocrRunsCnt
        // may be NULL.
        for ((table, key) in listOf("noteOcrInfo" to "noteUuid", "groupTitleNoteOcrInfo" to "groupUuid")) {
            driver.execute(null, """
                |CREATE TABLE $table (
                |  $key TEXT NOT NULL PRIMARY KEY,
                |  requestUuid TEXT,
                |  contentImageUuid TEXT NOT NULL,
                |  text TEXT NOT NULL,
                |  language TEXT,
                |  confidence REAL,
                |  ocrRunsCnt INTEGER
                |)
                """.trimMargin(), 0)
        }
        // ocrRequest has no foreign key, and an OCR info row points at it only through its
        // nullable requestUuid text.
        driver.execute(null, """
            |CREATE TABLE ocrRequest (
            |  uuid TEXT NOT NULL PRIMARY KEY,
            |  timestamp INTEGER NOT NULL,
            |  service TEXT NOT NULL,
            |  client TEXT NOT NULL
            |)
            """.trimMargin(), 0)
        // Each capture belongs to a board and is deleted with it. Notes that pointed at a deleted
        // capture keep existing, with captureUuid set to NULL.
        driver.execute(null, """
            |CREATE TABLE capture (
            |  uuid TEXT NOT NULL PRIMARY KEY,
            |  userText TEXT,
            |  captureDate INTEGER NOT NULL,
            |  width INTEGER NOT NULL,
            |  height INTEGER NOT NULL,
            |  detectionDuration REAL NOT NULL,
            |  appVersionRevision TEXT NOT NULL,
            |  noteDetectionResult TEXT NOT NULL,
            |  boardUuid TEXT NOT NULL REFERENCES board(uuid) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED
            |)
            """.trimMargin(), 0)
        // Using captureUuid as the key gives a capture at most one placemark, which is removed
        // with the capture.
        driver.execute(null, """
            |CREATE TABLE placemark (
            |  captureUuid TEXT NOT NULL PRIMARY KEY REFERENCES capture(uuid) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,
            |  latitude REAL NOT NULL,
            |  longitude REAL NOT NULL,
            |  name TEXT,
            |  thoroughfare TEXT,
            |  subThoroughfare TEXT,
            |  locality TEXT,
            |  subLocality TEXT,
            |  administrativeArea TEXT,
            |  subAdministrativeArea TEXT,
            |  postalCode TEXT,
            |  isoCountryCode TEXT,
            |  country TEXT,
            |  formattedAddressLines TEXT
            |)
            """.trimMargin(), 0)
        // AUTOINCREMENT makes SQLite hand out ids that are not reused after a delete. A later
        // deleteById with an old id therefore cannot hit a newer row.
        driver.execute(null, """
            |CREATE TABLE surveyResult (
            |  id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |  surveyId TEXT NOT NULL,
            |  trigger TEXT NOT NULL,
            |  prompTime INTEGER NOT NULL,
            |  promptResult TEXT NOT NULL
            |)
            """.trimMargin(), 0)
        // Nothing makes boardUuid and name unique together, so inserting the same file twice for a
        // board gives two rows.
        driver.execute(null, """
            |CREATE TABLE syncedFileInfo (
            |  id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |  boardUuid TEXT NOT NULL REFERENCES board(uuid) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,
            |  name TEXT NOT NULL,
            |  modified INTEGER NOT NULL,
            |  hash TEXT NOT NULL,
            |  origHash TEXT,
            |  origModified INTEGER
            |)
            """.trimMargin(), 0)
        return QueryResult.Unit
    }

    /**
     * migrate runs no statement and calls none of the callbacks, whatever oldVersion and
     * newVersion are.
     */
    override fun migrate(
        driver: SqlDriver,
        oldVersion: Long,
        newVersion: Long,
        vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
}
