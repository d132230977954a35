/*
 * A note paired with optional text, locale and confidence values.
 */
package app.notes

import java.util.Locale

data class NoteWithText(
    val note: Note,
    val text: String?,
    val language: Locale?,
    val confidence: Float?,
)
