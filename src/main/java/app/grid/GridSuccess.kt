package app.grid

import com.google.android.gms.internal.measurement.c5_2

/**
 * Wraps a BoardUuid as a success result; toString prints Success rather than GridSuccess.
 */
data class GridSuccess(
    val grid: BoardUuid
) : c5_2() {
    override fun toString(): String = "Success(grid=$grid)"
}
