/*
 * A no-argument function object that, for caseIndex 10, removes the NoteView in secondArg from the
 * NoteGroupView in firstArg and returns Unit; every other index throws.
 */
package app.library

import app.board4.NoteGroupView
import app.board4.NoteView

class MultiCaseLambda(
    @JvmField val firstArg: Any?,
    @JvmField val caseIndex: Int,
    @JvmField val secondArg: Any?,
) : () -> Any? {
    override operator fun invoke(): Any? {
        when (caseIndex) {
            10 -> {
                // A wrong argument type fails here with ClassCastException before any view is
                // removed.
                val group = firstArg as NoteGroupView
                val view = secondArg as NoteView
                group.removeView(view)
                return Unit
            }
            // The other cases wait in MultiCaseLambdaRest.
            else -> throw IllegalArgumentException("Case $caseIndex is in MultiCaseLambdaRest")
        }
    }
}
