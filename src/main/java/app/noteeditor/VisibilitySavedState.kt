/*
 * Keeps a parent state alongside one visibility flag so both survive being written to a Parcel,
 * and compares, hashes and prints them as a value. writeToParcel puts the parent state first and
 * the flag second, so whatever reads through CREATOR must take them back in that order.
 */
package app.noteeditor

import android.os.Parcel
import android.os.Parcelable
import app.navigation.ParcelCreator

class VisibilitySavedState: Parcelable {

    @JvmField val superState: Parcelable?
    @JvmField val visible: Boolean

    constructor(superState: Parcelable?, visible: Boolean) {

        this.superState = superState
        this.visible = visible
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VisibilitySavedState) return false

        // Uses equals, so two null parent states count as equal.
        if (superState != other.superState) return false
        if (visible != other.visible) return false

        return true
    }

    override fun hashCode(): Int {
        // A null parent state hashes to 0; for example, null and true give 31*0+1231 = 1231.
        var result = superState?.hashCode() ?: 0
        result = 31 * result + visible.hashCode()
        return result
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("SavedState(")
        builder.append("superState=")
        builder.append(superState)
        builder.append(", ")
        builder.append("isVisible=")
        builder.append(visible)
        builder.append(")")
        return builder.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeParcelable(superState, flags)
        parcel.writeInt(if (visible) 1 else 0)
    }

    companion object {

        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR: Parcelable.Creator<VisibilitySavedState> = ParcelCreator(19) as Parcelable.Creator<VisibilitySavedState>
    }
}
