package app.noteeditor

import android.os.Parcel
import android.os.Parcelable
import app.navigation.ParcelCreator

/** Saved state of the colour picker: the selected entry's state and the red and orange ones. */
class NoteColorState(
    val selectedSavedState: Parcelable?,
    val redSavedState: Parcelable?,
    val orangeSavedState: Parcelable?
) : Parcelable {

    override fun describeContents(): Int = 0

    // Same order as the shared creator reads them.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(selectedSavedState, flags)
        dest.writeParcelable(redSavedState, flags)
        dest.writeParcelable(orangeSavedState, flags)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<NoteColorState> = ParcelCreator(26) as Parcelable.Creator<NoteColorState>
    }
}
