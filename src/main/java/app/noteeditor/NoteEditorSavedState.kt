/*
 * Bundles the editor's parent view state, optional pen state and last selected pen into one
 * Parcelable, writing the three in a fixed order.
 */
package app.noteeditor

import android.os.Parcel
import android.os.Parcelable
import app.navigation.ParcelCreator

class NoteEditorSavedState(
    val superState: Parcelable?,
    val penState: AbstractParcelable?,
    val lastSelectedPen: SizedParcelable,
) : Parcelable {
    override fun describeContents(): Int = 0
    /**
     * The write order is superState, penState, lastSelectedPen, and reading must follow it. The
     * nullable fields are written as null markers when absent.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(superState, flags)
        dest.writeParcelable(penState, flags)
        dest.writeParcelable(lastSelectedPen, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteEditorSavedState> = ParcelCreator(26)
    }
}
