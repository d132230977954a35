/*
 * Acts as a single callback whose variant decides what it does with its argument: notify table
 * names through an emit function, read column 0 of a cursor, or wrap a string in NoteView. Any
 * variant not listed returns 200L.
 */
package app.notes2

import app.cash.sqldelight.db.SqlCursor
import app.support2.SupportUtils

class QueryCallbackMapper : Function1<Any?, Any?> {

    val variant: Int

    constructor(variant: Int) {
        this.variant = variant
    }

    // Always the string cursor mapping; the argument is not read
    constructor(other: QueryCallbackMapper) {
        variant = 8
    }

    override fun invoke(p1: Any?): Any? = when (variant) {
        0, 2, 3, 4, 6, 7, 11, 13, 14 -> {
            SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit",  "note", "noteEditInfo", "noteOcrInfo")
            Unit
        }
        1 -> NoteView(p1 as String)
        // getLong returns null for a NULL column, and !! then throws NullPointerException.
        5, 9, 16 -> (p1 as SqlCursor).getLong(0 )!!
        8 -> NoteView((p1 as SqlCursor).getString(0))
        10, 23 -> (p1 as SqlCursor).getBoolean(0)!!
        12 -> (p1 as Function1<String, Unit>).invoke("note")
        15, 17 -> {
            SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "groupTitleNoteOcrInfo", "noteOcrInfo", "ocrRequest")
            Unit
        }
        18 -> (p1 as Function1<String, Unit>).invoke("ocrRequest")
        19,20, 21 -> (p1 as Function1<String, Unit>).invoke("placemark")
        22, 24, 25 -> (p1 as Function1<String, Unit>).invoke("surveyResult")
        26, 27 -> (p1 as Function1<String, Unit>).invoke("syncedFileInfo")
        28 -> {
            // Only checks that the argument is a Throwable and throws ClassCastException
            // otherwise; the error is not handled further.
            p1 as Throwable
            Unit
        }
        else -> 200L
    }
}
