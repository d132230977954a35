/*
 * Copies one OCR result row into read-only properties and compares results by value.
 */
package app.note

import app.notes2.SelectNoteOcr

/**
 * The row is only read during construction and is not kept.
 */
class NoteOcrInfo(ocr: SelectNoteOcr) {
    val requestUuid = ocr.requestUuid
    val contentImageUuid = ocr.contentImageUuid
    val text = ocr.text
    val language = ocr.language
    val confidence = ocr.confidence

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoteOcrInfo) return false

        if (requestUuid != other.requestUuid) return false
        if (contentImageUuid != other.contentImageUuid) return false
        if (text != other.text) return false
        if (language != other.language) return false
        if (confidence != other.confidence) return false

        return true
    }

    override fun hashCode(): Int {
        // requestUuid, language and confidence are handled as nullable and add 0 to the hash when
        // null. contentImageUuid and text are hashed directly.
        var result = requestUuid?.hashCode() ?: 0
        result = 31 * result + contentImageUuid.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + (language?.hashCode() ?: 0)
        result = 31 * result + (confidence?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NoteOcrInfo(requestUuid=$requestUuid, contentImageUuid=$contentImageUuid, text=$text, language=$language, confidence=$confidence)"
    }

}
