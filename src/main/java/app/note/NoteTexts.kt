/*
 * Holds a note id with its three possible texts and picks the one to display. Equality is
 * value-based over all four fields.
 */
package app.note

import app.geo.SyncId

class NoteTexts(
    val uuid: SyncId,

    val userProvidedText: String?,
    val digitalText : String?,
    val detectedText: String?,){

    /**
     * Uses the same priority as Note.displayText: non-empty digitalText, then userProvidedText,
     * then detectedText. Here digitalText is not normalized at construction, so an empty value is
     * skipped only at this point.
     */
    val displayText get() = digitalText?.takeIf { it.isNotEmpty() } ?: userProvidedText ?: detectedText

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoteTexts) return false

        if (uuid != other.uuid) return false
        if (userProvidedText != other.userProvidedText) return false
        if (digitalText != other.digitalText) return false
        if (detectedText != other.detectedText) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + (userProvidedText?.hashCode() ?: 0)
        result = 31 * result + (digitalText?.hashCode() ?: 0)
        result = 31 * result + (detectedText?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NoteTexts(uuid=$uuid, userProvidedText=$userProvidedText, digitalText=$digitalText, detectedText=$detectedText)"
    }
}
