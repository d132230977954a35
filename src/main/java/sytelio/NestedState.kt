/*
 * Pairs a parent's saved Parcelable with an optional BaseKeepState, so both travel in one Parcel.
 * StateCreator rebuilds it for any type other than 0 or 1.
 */
package sytelio

import android.os.Parcel
import android.os.Parcelable

/**
 * Pairs a parent [Parcelable] state with a [BaseKeepState].
 */
class NestedState(
    val parentParcel: Parcelable?,
    val childState: BaseKeepState?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parent is written first and the child second, and either one may be null.
        dest.writeParcelable(parentParcel, flags)
        dest.writeParcelable(childState, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NestedState> = StateCreator(2) as Parcelable.Creator<NestedState>
    }
}
