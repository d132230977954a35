/*
 * Flattens a group and one of its notes into one display model for the note details screen. It
 * copies the note's fields and the group's uuid and name, and derives an OCR display mode.
 */
package notedetails

import app.content.ParcelableUuid2
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.note.Group
import app.note.Note

data class NoteDetailsNote(
    val uuid: SyncId,
    val sizeClass: SizeClass,
    val contentImageUuid: NoteId,
    val requiresReenhanceBeforeEdit: Boolean,

    val enhancementMethod: DetectMode,
    val groupUuid: ParcelableUuid2,
    val groupName: String?,
    val rotation: Float,
    val isFavorite: Boolean,
    val detectedText: String?,
    val userProvidedText: String?,
    val digitalText: String?,
    val displayText: String?,
    val isOcrUpToDate: Boolean,
    val ocrState: DisplayTextMode,
    val ocrRunsCnt: Int?,
) {
    /**
     * Rotation comes from the note's layout rotation. ocrInProgress only matters when the note has
     * no non-empty digital text.
     */
    constructor(
        group: Group,
        note: Note,
        ocrInProgress: Boolean,
    ) : this(
        uuid = note.uuid,
        sizeClass = note.sizeClass,
        contentImageUuid = note.contentImageUuid,
        enhancementMethod = note.enhancementMethod,
        groupUuid = group.uuid,
        groupName = group.name,
        requiresReenhanceBeforeEdit = note.requiresReenhanceBeforeEdit,
        isFavorite = note.isFavorite,
        rotation = note.layoutRotation,
        detectedText = note.detectedText,
        userProvidedText = note.userProvidedText,
        digitalText = note.digitalText,
        displayText = note.displayText,
        isOcrUpToDate = note.isOcrUpToDate,
        ocrState = when {
            // Digital text takes priority even over a running OCR; a null or empty string does not
            // count here.
            !note.digitalText.isNullOrEmpty() -> DisplayTextMode.SHOW_IMMUTABLE_DISPLAY_TEXT
            ocrInProgress -> DisplayTextMode.OCR_IN_PROGRESS
            // Unlike digital text, an empty display text still counts, so "" with no OCR running
            // gives the editable mode.
            note.displayText != null -> DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT
            else -> DisplayTextMode.PERFORM_OCR
        },
        ocrRunsCnt = note.ocrRunsCnt,
    )
}
