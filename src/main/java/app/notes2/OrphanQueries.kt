package app.notes2

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

/**
 * Orphan.sq (Database.orphanQueries): the edit and OCR rows of notes and group title notes that no
 * longer exist (those tables hold no foreign key), removed after a deletion.
 */
class OrphanQueries(driver: SqlDriver) : TransacterImpl(driver) {

    fun deleteOrphans() {
        driver.execute(null, "DELETE FROM noteEditInfo WHERE noteUuid NOT IN (SELECT uuid FROM note)", 0)
        driver.execute(null, "DELETE FROM noteOcrInfo WHERE noteUuid NOT IN (SELECT uuid FROM note)", 0)
        driver.execute(null, "DELETE FROM groupTitleNoteEditInfo WHERE groupUuid NOT IN (SELECT groupUuid FROM groupTitleNote)", 0)
        driver.execute(null, "DELETE FROM groupTitleNoteOcrInfo WHERE groupUuid NOT IN (SELECT groupUuid FROM groupTitleNote)", 0)
        notifyQueries(-1394620581) { emit ->
            emit("noteEditInfo")
            emit("noteOcrInfo")
            emit("groupTitleNoteEditInfo")
            emit("groupTitleNoteOcrInfo")
        }
    }
}
