/*
 * Carries a progress value and an optional nested state through a Parcel. writeToParcel writes
 * progress first and superState second, so any reader of that Parcel must take them in the same
 * order.
 */
package app.library

import android.os.Parcel
import android.os.Parcelable

class ParcelableState : Parcelable {
    val progress: Float
    val superState: Parcelable?

    constructor(progress: Float, superState: Parcelable?) {
        this.progress = progress
        this.superState = superState
    }

    override fun writeToParcel(other: Parcel, flags: Int) {
        other.writeFloat(progress)
        other.writeParcelable(superState, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableState> = ParcelCreator(1) as Parcelable.Creator<ParcelableState>
    }
}
