package app.ui3

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import app.parcel.ParcelCreator

/**
 * Saved view state with one flag, stored as a byte after the superclass state.
 */
class FlaggedValue : View.BaseSavedState {

    var timestamp: Boolean = false

    constructor(superState: Parcelable?) : super(superState)

    constructor(parcel: Parcel) : super(parcel)

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeByte(if (timestamp) 1 else 0)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreator(20) as Parcelable.Creator<FlaggedValue>
    }
}
