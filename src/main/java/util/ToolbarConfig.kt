package util

/** How the note editor's text tools bar is laid out. */
object ToolbarConfig {
    /** The bar offers a button that closes the keyboard. */
    const val closeKeyboardEnabled = true
}
