package notedetails

/**
 * What the note details page shows in a note's text area: the offer to run OCR, a running OCR,
 * editable display text, or digital text that cannot be edited. The adapter reads the modes by
 * their order (0 the OCR button, 1 the progress, 2 and 3 the text field).
 */
enum class DisplayTextMode {
    PERFORM_OCR,
    OCR_IN_PROGRESS,
    SHOW_EDITABLE_DISPLAY_TEXT,
    SHOW_IMMUTABLE_DISPLAY_TEXT,
}
