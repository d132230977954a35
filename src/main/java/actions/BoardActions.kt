package actions

/** What the board screen offers from its plus button and action sheet. */
interface BoardActions {
    /** Capture notes with the camera into the board. */
    fun onCaptureSelected()

    /** Add an empty note to the board. */
    fun onAddNoteSelected()

    /** Import notes from a picture. */
    fun onImportSelected()

    /** The board's tab was selected again while shown. */
    fun onReselected()
}
