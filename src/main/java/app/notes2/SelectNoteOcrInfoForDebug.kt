package app.notes2

import app.geo.ClientId
import app.geo.NoteId
import app.geo.SyncId
import java.time.Instant
import java.util.Locale

/**
 * A note's OCR record joined with the request that produced it, for the note debug screen;
 * currentContentImageUuid is the image the note shows now.
 */
data class SelectNoteOcrInfoForDebug(
    val noteUuid: NoteId,
    val requestUuid: ClientId?,
    val contentImageUuid: SyncId,
    val text: String,
    val language: Locale?,
    val confidence: Float?,
    val ocrRunsCnt: Int?,
    val uuid: ClientId,
    val timestamp: Instant,
    val service: String,
    val client: String,
    val currentContentImageUuid: SyncId,
)
