package cloudsync.conflict

import android.os.Parcelable

/**
 * The user's answer in the conflict dialog for one board: use local, use remote, keep both, or
 * cancel.
 */
sealed class ConflictResolution : Parcelable
