package app.navigation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** How a flow the library started ended: skipped, or gone through (the account intro). */
@Parcelize
enum class FlowResult : Parcelable {
    CANCELED,
    COMPLETE,
}
