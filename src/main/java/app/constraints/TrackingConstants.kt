package app.constraints

import androidx.work.Logger as LogManager

object TrackingConstants
{
    const val DEFAULT_INDEX = 0

    // Runs once, the first time this object is accessed, not at app start.
    init
    {
        LogManager.tagWithPrefix("ConstraintTrkngWrkr")
    }

}
