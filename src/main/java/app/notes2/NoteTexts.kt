/*
 * Holds one note's sync id with its three optional text values, and gives them a hand-written
 * string form.
 */
package app.notes2

import app.geo.SyncId

data class NoteTexts(
    val uuid: SyncId,
    val userProvidedText: String?,
    val digitalText: String?,
    val detectedText: String?,
) {

    override fun toString(): String {
        // The printed form is headed SelectNoteTextsForBoard, and a null text prints as the word
        // null.
        val stringBuilder = StringBuilder("SelectNoteTextsForBoard(")
        stringBuilder.append("uuid=").append(this.uuid)
        stringBuilder.append(", userProvidedText=").append(this.userProvidedText)
        stringBuilder.append(", digitalText=").append(this.digitalText)
        stringBuilder.append(", detectedText=").append(this.detectedText)
        stringBuilder.append(')')
        return stringBuilder.toString()
    }
}
