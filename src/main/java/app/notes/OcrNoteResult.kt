package app.notes

import java.util.Locale

/** The text recognised for one note of a sheet, its language (null when mixed) and mean confidence. */
data class OcrNoteResult(val note: Note, val text: String, val locale: Locale?, val confidence: Float?)
