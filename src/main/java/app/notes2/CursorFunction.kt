/*
 * Acts as a one-argument function whose behavior is fixed by the kind passed at construction.
 * Callback kinds cast the argument to a function and call it with the names board, capture, group
 * and syncedFileInfo in that order, except kinds 8 and 27, which pass only board. Cursor kinds
 * read column 0 of an SqlCursor as a Boolean, Long or String, and kinds 3, 6 and 16 wrap a
 * nullable argument in a result object. Kinds outside 0 to 28 take the four-name callback path.
 */
package app.notes2

import app.cash.sqldelight.db.SqlCursor

class CursorFunction(private val kind: Int) : Function1<Any?, Any> {

    /**
     * The emit function is discarded and only kind is kept, so invoking behaves exactly as with
     * the primary constructor.
     */
    constructor(kind: Int, emit: Function1<Any?, Any?>) : this(kind)

    /**
     * Each branch casts p1 to the type its kind expects and throws ClassCastException on a
     * mismatch; for callback kinds the value returned is the Unit from the last call.
     */
    override fun invoke(p1: Any?): Any {
        return when(kind) {
            0 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            1 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            2 -> {
                p1 as SqlCursor
                // A NULL in column 0 makes the !! throw NullPointerException instead of yielding
                // false.
                p1.getBoolean(0)!!
            }
            3 -> {
                // A null p1 is allowed here and passed to SelectDigitalNoteColor as is.
                p1 as Int?
                SelectDigitalNoteColor(p1)
            }
            4 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            5 -> {
                p1 as SqlCursor
                // A NULL in column 0 throws here rather than giving zero.
                p1.getLong(0)!!
            }
            6 -> {
                p1 as String?
                StringResult(p1)
            }
            7 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            8 -> {
                p1 as Function1<Any,Unit>
                // Unlike most callback kinds, only the first name is emitted.
                p1("board")
            }
            9 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            10 -> {
                p1 as SqlCursor
                p1.getBoolean(0)!!
            }
            11 -> {
                p1 as SqlCursor
                // A NULL column reaches StringResult as null, whereas kind 12 throws on the same
                // input.
                StringResult(p1.getString(0))
            }
            12 -> {
                p1 as SqlCursor
                // Requires a non-NULL string in column 0, otherwise NullPointerException.
                p1.getString(0)!!
            }
            13 -> {
                p1 as SqlCursor
                p1.getBoolean(0)!!
            }
            14 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            15 -> {
                p1 as SqlCursor
                p1.getLong(0)!!
            }
            16 -> {
                p1 as String?
                StringResult(p1)
            }
            17 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            18 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            19 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            20 -> {
                p1 as SqlCursor
                p1.getBoolean(0)!!
            }
            21 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            22 -> {
                p1 as SqlCursor
                StringResult(p1.getString(0))
            }
            23 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            24 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            25 -> {
                p1 as SqlCursor
                p1.getBoolean(0)!!
            }
            26 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            27 -> {
                p1 as Function1<Any,Unit>
                // As with kind 8, only board is emitted.
                p1("board")
            }
            28 -> {
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
            else -> {
                // Any unlisted kind, such as 29 or -1, runs this four-name callback path.
                p1 as Function1<Any,Unit>
                p1("board")
                p1("capture")
                p1("group")
                p1("syncedFileInfo")
            }
        }
    }
}
