/*
 * Pairs an OCR error type with an export format as a value object with hand-written equality,
 * hashing and text.
 */
package app.export3

import app.content.OcrErrorType

class ExportOcrResult(
    val ocr: OcrErrorType,
    val format: ExportFormat,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExportOcrResult) return false

        // The error type is compared by identity and the format with equals, and hashCode combines
        // them as ocr hash * 31 + format hash.
        if (ocr !== other.ocr) return false
        if (format != other.format) return false

        return true
    }

    override fun hashCode(): Int {
        var out = ocr.hashCode()
        out = out * 31 + format.hashCode()
        return out
    }

    override fun toString(): String {
        return "ExportOcrResult(ocr=${ocr}, format=${format})"
    }
}
