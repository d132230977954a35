/*
 * Immutable menu inputs: OCR state, capture count and cloud sync flag.
 */
package app.board4

data class MenuState(
    val ocr: OcrState,
    val captureCount: Int,
    val cloudSyncApplicable: Boolean,
)
