package app.support

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import app.parcel.ParcelCreator

/**
 * Saved view state with one int after the superclass state.
 */
class IntValue : View.BaseSavedState {

    var value: Int = 0

    constructor(superState: Parcelable?) : super(superState)

    constructor(parcel: Parcel) : super(parcel)

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        // ParcelCreator(26) reads the value after the superclass state.
        out.writeInt(value)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreator(26) as Parcelable.Creator<IntValue>
    }
}
