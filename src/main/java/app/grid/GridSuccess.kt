package app.grid

import app.geo.ItemId
import com.google.android.gms.internal.measurement.c5_2

/**
 * Wraps a board id as a success result; toString prints Success rather than GridSuccess.
 */
data class GridSuccess(
    val grid: ItemId
) : c5_2() {
    override fun toString(): String = "Success(grid=$grid)"
}
