@file:JvmName("TextLines")

package app.noteeditor

/** Index of the line break that ends the line holding [position], or the text's length. */
fun indexOfNext(position: Int, text: CharSequence): Int {
    val lineEnd = text.indexOf('\n', position)
    return if (lineEnd < 0) text.length else lineEnd
}

/** Index where the line holding [position] starts: just after the line break before it, or 0. */
fun indexOfPrevious(position: Int, text: CharSequence): Int =
    if (position <= 0) 0 else text.lastIndexOf('\n', position - 1) + 1
