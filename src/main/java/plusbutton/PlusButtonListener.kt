package plusbutton

/**
 * The plus button's actions, implemented by the fragment that hosts a PlusButton.
 */
interface PlusButtonListener {
    fun onAddDigitalNote()

    fun onCapture()

    /** Taken by the capture button on a device without a camera. */
    fun onImport()

    fun onCreateBoard()
}
