package app.board.layout

/** Hears the selection of a text field change: its new start and end. */
fun interface SelectionListener {
    fun invoke(selStart: Int, selEnd: Int)
}
