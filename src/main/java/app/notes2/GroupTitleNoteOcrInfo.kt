/*
 * Holds a group title note's recognised text, with its optional request id, language, confidence
 * and run count.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.ClientId
import app.geo.NoteId
import java.util.Locale

data class GroupTitleNoteOcrInfo(
    val groupUuid: ParcelableUuid2,
    val requestUuid: ClientId?,
    val contentImageUuid: NoteId,
    val text: String,
    val language: Locale?,
    val confidence: Float?,
    val ocrRunsCnt: Int?,
)
