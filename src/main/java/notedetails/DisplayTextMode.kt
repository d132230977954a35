package notedetails

/**
 * What the note details page shows in a note's text area: digital text that cannot be edited,
 * a running OCR, editable display text, or the offer to run OCR.
 */
enum class DisplayTextMode {
    SHOW_IMMUTABLE_DISPLAY_TEXT,
    OCR_IN_PROGRESS,
    SHOW_EDITABLE_DISPLAY_TEXT,
    PERFORM_OCR,
}
