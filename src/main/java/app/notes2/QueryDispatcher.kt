/*
 * Packs many small SQLDelight callbacks into one Function1, picked by the kind number, so that
 * many queries can share this class. Some kinds map a result row by reading column 0 of a cursor,
 * and one wraps a plain string. The rest take a callback of table names and notify it, either
 * directly or through SupportUtils.invokeEach. Only each kind's cast enforces the input type it
 * expects, so a wrong argument throws ClassCastException. The kind is fixed at construction.
 */
package app.notes2

import app.cash.sqldelight.db.SqlCursor
import app.support2.SupportUtils

/**
 * kind has no range check: any value not listed below, whether negative or above 28, falls to the
 * last branch.
 */
class QueryDispatcher(val kind: Int) : Function1<Any?, Any?> {

    // The copying form always selects the mapper that wraps the first column in a StringResult.
    constructor(other: QueryDispatcher) : this(10)

    override fun invoke(p1: Any?): Any? {
        when (this.kind) {
            // Kinds 0, 13 and 23 read column 0 as a non-null string; a NULL there throws
            // NullPointerException.
            0 -> {
                val cursor = p1 as SqlCursor
                return cursor.getString(0)!!
            }
            1 -> {
                // Kinds 1, 2, 3 and 7 pass the same four names to invokeEach, then call the
                // callback once more with "placemark" and return what it returns.
                SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "capture", "groupTitleNote", "note")
                return p1.invoke("placemark")
            }
            2 -> {
                SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "capture", "groupTitleNote", "note")
                return p1.invoke("placemark")
            }
            3 -> {
                SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "capture", "groupTitleNote", "note")
                return p1.invoke("placemark")
            }
            4 -> {
                val cursor = p1 as SqlCursor
                // Kinds 4 and 6 read column 0 as a Long, boxed in the Any? result; a NULL column
                // throws at the !!.
                return cursor.getLong(0)!!
            }
            // Kinds 5, 11, 17, 18, 20, 21, 22, 24, 25 and 26 each call the callback once with a
            // single name and return Unit.
            5 -> {
                (p1 as Function1<String, Unit>).invoke("capture")
                return Unit
            }
            6 -> {
                val cursor = p1 as SqlCursor
                return cursor.getLong(0)!!
            }
            7 -> {
                SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "capture", "groupTitleNote", "note")
                return p1.invoke("placemark")
            }
            8 -> {
                // Kinds 8, 9 and 14 to 16 give invokeEach the list with "group" in place of
                // "capture", and return Unit without a further call.
                SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "group", "groupTitleNote", "note")
                return Unit
            }
            9 -> {
                SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "group", "groupTitleNote", "note")
                return Unit
            }
            10 -> {
                val cursor = p1 as SqlCursor
                // Unlike kind 12, which wraps a plain string, this reads column 0 without a null
                // check, so StringResult may receive null.
                return StringResult(cursor.getString(0))
            }
            11 -> {
                (p1 as Function1<String, Unit>).invoke("group")
                return Unit
            }
            12 -> {
                // Unlike kind 10, this string comes from the caller, not from a cursor; e.g. "abc"
                // becomes StringResult("abc").
                val text = p1 as String
                return StringResult(text)
            }
            13 -> {
                val cursor = p1 as SqlCursor
                return cursor.getString(0)!!
            }
            14 -> {
                SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "group", "groupTitleNote", "note")
                return Unit
            }
            15 -> {
                SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "group", "groupTitleNote", "note")
                return Unit
            }
            16 -> {
                SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "group", "groupTitleNote", "note")
                return Unit
            }
            17 -> {
                (p1 as Function1<String, Unit>).invoke("groupTitleNoteEditInfo")
                return Unit
            }
            18 -> {
                (p1 as Function1<String, Unit>).invoke("groupTitleNoteOcrInfo")
                return Unit
            }
            19 -> {
                // Kind 19 uses a list of the group-title-note names.
                SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "groupTitleNote", "groupTitleNoteEditInfo", "groupTitleNoteOcrInfo")
                return Unit
            }
            20 -> {
                (p1 as Function1<String, Unit>).invoke("groupTitleNote")
                return Unit
            }
            21 -> {
                (p1 as Function1<String, Unit>).invoke("noteEditInfo")
                return Unit
            }
            22 -> {
                (p1 as Function1<String, Unit>).invoke("noteEditInfo")
                return Unit
            }
            23 -> {
                val cursor = p1 as SqlCursor
                return cursor.getString(0)!!
            }
            24 -> {
                (p1 as Function1<String, Unit>).invoke("noteOcrInfo")
                return Unit
            }
            25 -> {
                (p1 as Function1<String, Unit>).invoke("noteOcrInfo")
                return Unit
            }
            26 -> {
                (p1 as Function1<String, Unit>).invoke("noteOcrInfo")
                return Unit
            }
            27 -> {
                // Kinds 27 and 28 and every kind not listed share this list of note names.
                SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "note", "noteEditInfo", "noteOcrInfo")
                return Unit
            }
            28 -> {
                SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "note", "noteEditInfo", "noteOcrInfo")
                return Unit
            }
            else -> {
                SupportUtils.invokeEach(p1 as Function1<String, Unit>, "emit", "note", "noteEditInfo", "noteOcrInfo")
                return Unit
            }
        }
    }
}
