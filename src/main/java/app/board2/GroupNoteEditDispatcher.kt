/*
 * Re-inserts one edit or OCR info row from a group title or a note under the uuid of its copy.
 * Each instance is handed to a row walk as the callback, and the mode fixed at construction picks
 * the row type and the insert query.
 */
package app.board2

import app.content.ParcelableUuid2
import app.database.AppDatabase
import app.geo.SyncId
import app.notes2.GroupTitleNoteEditInfo
import app.notes2.GroupTitleNoteOcrInfo
import app.notes2.NoteEditInfo
import app.notes2.NoteOcrInfo
import app.persistence.Database

// Copies one edit or OCR info row of a group title or note, replacing its uuid with the
// copy's uuid from idMap.
//
//   mode 0 -- group title note edit info
//   mode 1 -- group title note OCR info
//   mode 2 -- note edit info
//   mode 3 -- note OCR info
class GroupNoteEditDispatcher(database: Database, idMap: LinkedHashMap<Any, Any>, mode: Int) : Function1<Any?, Any?> {
    val mode = mode
    val database = database
    /**
     * Holds old group or note uuids mapped to their copies' uuids; this class only reads it.
     */
    val idMap = idMap

    /**
     * The mapped uuid takes the place of the first argument, and components 2 onward go through as
     * read. For example, a NoteEditInfo row for note A with idMap {A to B} is inserted for B. If
     * the row's uuid is not in idMap, getValue throws NoSuchElementException and nothing is
     * inserted for that row.
     */
    override fun invoke(incoming: Any?): Any? {
        when (mode) {
            0 -> {
                val info = incoming as GroupTitleNoteEditInfo
                (database as AppDatabase).groupTitleQueries.insertGroupTitleNoteEditInfo(
                    idMap.getValue(info.groupUuid) as ParcelableUuid2,
                    info.component2(), info.component3(), info.component4(), info.component5(),
                    info.component6(), info.component7(), info.component8(), info.component9(),
                    info.component10(), info.component11(), info.component12(), info.component13(),
                    info.component14(), info.component15(),
                )
                return Unit
            }
            1 -> {
                val info = incoming as GroupTitleNoteOcrInfo
                (database as AppDatabase).groupOcrQueries.insertGroupTitleNoteOcrInfo(
                    idMap.getValue(info.groupUuid) as ParcelableUuid2,
                    info.component2(), info.component3(), info.component4(), info.component5(),
                    info.component6(), info.component7(),
                )
            }
            2 -> {
                val info = incoming as NoteEditInfo
                (database as AppDatabase).noteQueries.insertNoteEditInfo(
                    idMap.getValue(info.noteUuid) as SyncId,
                    info.component2(), info.component3(), info.component4(), info.component5(),
                    info.component6(), info.component7(), info.component8(), info.component9(),
                    info.component10(), info.component11(), info.component12(), info.component13(),
                    info.component14(), info.component15(),
                )
            }
            else -> {
                // Any mode other than 0, 1 or 2 is taken as note OCR info.
                val info = incoming as NoteOcrInfo
                (database as AppDatabase).noteOcrQueries.insertNoteOcrInfo(
                    idMap.getValue(info.noteUuid) as SyncId,
                    info.component2(), info.component3(), info.component4(), info.component5(),
                    info.component6(), info.component7(),
                )
            }
        }
        return Unit
    }
}
