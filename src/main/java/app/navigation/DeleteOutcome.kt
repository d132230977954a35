package app.navigation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** How the account deletion screens ended: left without deleting, or with the account deleted. */
@Parcelize
enum class DeleteOutcome : Parcelable {
    CANCELED,
    COMPLETE,
}
