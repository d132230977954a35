/*
 * Updates an overlay from an IntArray entry chosen by p1, rounds its rotation in steps of pi/2,
 * then has the grid layout place it.
 */
package app.board.layout

import app.grid.InsetPaddingHolder
import app.support.AppUtils

class DispatchingFunction2(val first: Any?, val kind: Int, val second: Any?) : Function2<Any?, Any?, Any?> {

    /**
     * Takes the arguments in a different order, and the third value is dropped.
     */
    constructor(first: Any?, second: Any?, ignored: Int, kind: Int) : this(first, kind, second)

    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        // Kind 0; the other kinds are in DispatchingFunction2Rest.
        else -> {
            first as InsetPaddingHolder
            second as GridLayout
            p1 as Int
            p2 as OverlayController
            p2.width = (first.holder as IntArray)[p1]
            p2.setZOrder(p2.width)
            p2.setRotation(AppUtils.normalizeRadians(
                AppUtils.roundToStep(
                    AppUtils.normalizeRadians(p2.rotation),
                    1.5707964f
                )
            ))

            // Placement comes last, after width, z-order and rotation are set.
            second.placeNote(p2)
            Unit
        }
    }
}
