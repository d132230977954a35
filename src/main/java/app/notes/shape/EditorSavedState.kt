/*
 * Parcelable snapshot of the shape editor: the parent view's state, whether editing was on, and
 * the four corners. writeToParcel fixes the parcel layout, so anything reading it must take the
 * fields in this same order.
 */
package app.notes.shape

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import app.parcel2.ParcelCreator

data class EditorSavedState(
    val superState: Parcelable?,
    val isEditing: Boolean,
    val corner1: PointF,
    val corner2: PointF,
    val corner3: PointF,
    val corner4: PointF,
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EditorSavedState> = ParcelCreator(1)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String =
        "SavedState(superState=$superState, isEditing=$isEditing, c1=$corner1, c2=$corner2, c3=$corner3, c4=$corner4)"

    /**
     * The Boolean is stored as Int 1 or 0, and each PointF is written with writeParcelable.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeParcelable(superState, flags)
        writeInt(if (isEditing) 1 else 0)
        writeParcelable(corner1, flags)
        writeParcelable(corner2, flags)
        writeParcelable(corner3, flags)
        writeParcelable(corner4, flags)
    }
}
