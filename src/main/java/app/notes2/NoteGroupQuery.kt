/*
 * Builds four queries over the note table limited to a single group, with the variant fixed by
 * which constructor and marker type is used. Each variant pairs one SQL statement in b with the
 * list of tables that statement reads. That list goes to the listener methods f and a, so
 * listeners cover every table the query depends on. Variant 0 reads bare note ids, and variant 1
 * reads layout data with an effective color. Variant 2 reads full note details with OCR and edit
 * text, and variant 3 reads a reduced set of text fields.
 */
package app.notes2

import a6.l_2
import app.content.ParcelableUuid2
import w5.c_2
import y5.a_2
import app.outcome.e_2
import app.outcome.f_2

class NoteGroupQuery<out T : Any> : c_2<T> {
    private val noteDao: NoteDao
    val groupUuid: ParcelableUuid2
    private val variant: Int

    /**
     * Variant 0 takes no marker; the Byte, Char and Int markers select variants 1, 2 and 3.
     */
    constructor(
        noteDao: NoteDao,
        groupUuid: ParcelableUuid2,
        mapper: NoteMapper,
    ) : super(mapper) {
        this.variant = 0
        this.noteDao = noteDao
        this.groupUuid = groupUuid
    }

    // The unused marker parameters only tell the constructors apart.
    constructor(
        noteDao: NoteDao,
        groupUuid: ParcelableUuid2,
        mapper: NoteMapper,
        marker: Byte,
    ) : super(mapper) {
        this.variant = 1
        this.noteDao = noteDao
        this.groupUuid = groupUuid
    }

    constructor(
        noteDao: NoteDao,
        groupUuid: ParcelableUuid2,
        mapper: NoteMapper,
        marker: Char,
    ) : super(mapper) {
        this.variant = 2
        this.noteDao = noteDao
        this.groupUuid = groupUuid
    }

    constructor(
        noteDao: NoteDao,
        groupUuid: ParcelableUuid2,
        mapper: NoteMapper,
        marker: Int,
    ) : super(mapper) {
        this.variant = 3
        this.noteDao = noteDao
        this.groupUuid = groupUuid
    }

    /**
     * Passes the listener along with the variant's table list; variants 2 and 3 share one list,
     * whose order differs from variant 1's.
     */
    override fun f(listener: a_2) {
        when (variant) {
            0 -> noteDao.o.R(arrayOf("note"), listener)
            1 -> noteDao.o.R(arrayOf("note", "noteEditInfo", "noteOcrInfo"), listener)
            2 -> noteDao.o.R(arrayOf("note", "noteOcrInfo", "noteEditInfo"), listener)
            else -> noteDao.o.R(arrayOf("note", "noteOcrInfo", "noteEditInfo"), listener)
        }
    }

    override fun a(listener: a_2) {
        when (variant) {
            // Requires noteDao.o to be an f_2 at run time; otherwise the cast throws
            // ClassCastException.
            0 -> (noteDao.o as f_2).h(arrayOf("note"), listener)
            1 -> (noteDao.o as f_2).h(arrayOf("note", "noteEditInfo", "noteOcrInfo"), listener)
            2 -> (noteDao.o as f_2).h(arrayOf("note", "noteOcrInfo", "noteEditInfo"), listener)
            else -> (noteDao.o as f_2).h(arrayOf("note", "noteOcrInfo", "noteEditInfo"), listener)
        }
    }

    /**
     * Every statement has one ? placeholder, matching the 1 passed with it. Variant 3 selects no
     * uuid, only groupIndex, image, rotation and the three text sources, with the OCR and edit
     * text renamed ocrText and digitalText.
     */
    override fun b(binder: Function1<l_2, Unit>): e_2 = when (variant) {
        0 -> noteDao.o.U(
            -682496288,
            "SELECT uuid, captureUuid, engineUuid FROM note WHERE groupUuid = ?",
            binder, 1, StatementBinder(noteDao, this, 18)
        )
        // Left joins keep notes that have no OCR or edit rows. COALESCE takes the edited
        // backgroundColor when it is non-null and otherwise falls back to the note's own, so a
        // note whose edit row has a null color reports note.backgroundColor.
        1 -> noteDao.o.U(
            -714714287,
            """
SELECT
    note.uuid,
    note.contentImageUuid,
    note.engineUuid,
    note.groupIndex,
    note.centerX,
    note.centerY,
    note.width,
    note.height,
    note.sizeClass,
    note.layoutIndex,
    note.layoutZOrder,
    note.layoutRotation,
    note.groupUuid,
    COALESCE(noteEditInfo.backgroundColor, note.backgroundColor) AS backgroundColor
FROM note
LEFT JOIN noteOcrInfo ON noteOcrInfo.noteUuid = note.uuid
LEFT JOIN noteEditInfo ON noteEditInfo.noteUuid = note.uuid
WHERE groupUuid = ?
            """.trimIndent(), binder, 1, StatementBinder(noteDao, this, 21)
        )
        // isFavorite is true exactly when favoriteTimestamp is set. detectedText,
        // ocrContentImageUuid, digitalText and ocrRunsCnt come back null for notes lacking the
        // matching joined row.
        2 -> noteDao.o.U(
            1268284635,
            """
SELECT
    note.uuid,
    note.engineUuid,
    note.groupIndex,
    note.centerX,
    note.centerY,
    note.width,
    note.height,
    note.sizeClass,
    note.layoutIndex,
    note.layoutZOrder,
    note.layoutRotation,
    note.contentImageUuid,
    note.backgroundColor,
    note.enhancementMethod,
    note.groupUuid,
    note.favoriteTimestamp IS NOT NULL AS isFavorite,
    note.userProvidedText,
    noteOcrInfo.text AS detectedText,
    noteOcrInfo.contentImageUuid AS ocrContentImageUuid,
    noteEditInfo.text AS digitalText,
    noteOcrInfo.ocrRunsCnt AS ocrRunsCnt
FROM note
LEFT JOIN noteOcrInfo ON noteOcrInfo.noteUuid = note.uuid
LEFT JOIN noteEditInfo ON noteEditInfo.noteUuid = note.uuid
WHERE groupUuid = ?
            """.trimIndent(), binder, 1, StatementBinder(noteDao, this, 25)
        )
        else -> noteDao.o.U(
            1482782688,
            """
SELECT
    groupIndex,
    note.contentImageUuid,
    layoutRotation,
    userProvidedText,
    noteOcrInfo.text AS ocrText,
    noteEditInfo.text AS digitalText
FROM note
LEFT JOIN noteEditInfo ON note.uuid = noteEditInfo.noteUuid
LEFT JOIN noteOcrInfo ON note.uuid = noteOcrInfo.noteUuid
WHERE groupUuid = ?
            """.trimIndent(), binder, 1, StatementBinder(noteDao, this, 29)
        )
    }

    /**
     * Labels pair the Note.sq file with each variant's statement name.
     */
    override fun toString(): String = when (variant) {
        0 -> "Note.sq:selectForGroupDeletion"
        1 -> "Note.sq:selectNoteLayoutsForGroup"
        2 -> "Note.sq:selectNotesForGroup"
        else -> "Note.sq:selectNotesForTrelloExport"
    }
}
