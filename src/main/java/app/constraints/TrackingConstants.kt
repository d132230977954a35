/*
 * Holds a zero default index; initialization calls Logger.tagWithPrefix and discards the result.
 */
package app.constraints

import androidx.work.Logger

object TrackingConstants
{
    const val DEFAULT_INDEX = 0

    init
    {
        Logger.tagWithPrefix("ConstraintTrkngWrkr")
    }

}
