/*
 * Packs three unrelated callbacks into one function object. Kind picks the branch, the two untyped
 * slots carry its inputs, and flag tunes it, so a mismatched kind and slot pairing fails with a
 * cast error.
 */
package app.product

import android.view.View
import app.capture.ViewDetacher
import app.db.SqlStatement
import app.geo.ItemId
import app.insets.InsetsAttachListener
import app.insets.InsetsListener
import app.insets.StateHolders
import app.lists.ResultList
import app.notes2.BoardQueries
import app.results.CallResult
import app.view.ViewInsetsHelper

class Action(
    val kind: Int,
    val _first: Any?,
    val _second: Any?,
    val flag: Boolean
) : (Any?) -> Any? {

    /**
     * Always builds the statement-binding variant, kind 2, with archived as its flag.
     */
    constructor(archived: Boolean, boardQueries: BoardQueries, itemId: ItemId) :
            this(2, boardQueries, itemId, archived)

    operator override fun invoke(p1: Any?): Any? = when (kind) {

        0 -> {
            val density = _first as ImageDensity
            val size = _second as ImageSize
            // The placeholder name is read from index 1 of the result list, and an unknown name
            // throws AssertionError.
            val results = ((p1 as CallResult).data() as ResultList)[1] as String
            when (results) {
                "density" -> density.qualifier
                "theme" -> if (flag) "-night" else ""
                "size" -> size.constant
                else -> throw AssertionError("Unknown placeholder $results")
            }
        }

        1 -> {
            val view = _first as View
            val stateHolders = _second as StateHolders

            val insetsListener = InsetsListener(stateHolders, flag)
            ViewInsetsHelper.setInsetsListener(view, insetsListener)
            val changeListener = InsetsAttachListener()
            view.addOnAttachStateChangeListener(changeListener)
            // Only an already attached view gets an immediate insets request.
            if (view.isAttachedToWindow) view.requestApplyInsets()
            ViewDetacher(view, 2, changeListener)
        }

        else -> {
            val boardQueries = _first as BoardQueries
            val itemId = _second as ItemId
            val stmt = p1 as SqlStatement

            // Binds flag at index 0 and the adapter-encoded item id at index 1, then yields Unit.
            stmt.bindBoolean(0, flag)
            stmt.bindString(1, boardQueries.adapters.itemAdapter.encode(itemId))
            Unit
        }
    }
}
