/*
 * An immutable record of five values that is compared and hashed field by field, as a data class
 * is.
 */
package app.enhance.data

import app.geo.NoteId
import app.geo.SizeClass
import app.note.DetectMode

data class EnhancedNoteInfo(
    val engineUuid: String,
    val contentImageUuid: NoteId,
    val backgroundColor: Int,
    val enhancementMethod: DetectMode,
    val sizeClass: SizeClass
) {

}
