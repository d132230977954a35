/*
 * Keeps a view's saved state with no fields of its own, so its parcel holds only what the
 * superclass writes.
 */
package app.support

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import app.parcel.ParcelCreator

/**
 * Saved view state that holds only the superclass state.
 */
class Payload : View.BaseSavedState {

    /**
     * Wraps the superclass state that the view passes in when saving.
     */
    constructor(superState: Parcelable?) : super(superState)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreator(17) as Parcelable.Creator<Payload>
    }
}
