/*
 * Pairs a checkable view's check flag with its parent's saved state so both can be written to a
 * Parcel and rebuilt from it. equals, hashCode and toString all take both fields into account.
 */
package widget.state

import android.os.Parcel
import android.os.Parcelable
import app.navigation.ParcelCreator

class CheckableSavedState(
    val superState: Parcelable?,
    val isChecked: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CheckableSavedState) {
            return false
        }
        if (isChecked != other.isChecked) {
            return false
        }
        if (superState != other.superState) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = isChecked.hashCode()
        // A null parent state hashes as 0. For example, checked with no parent state gives 31 *
        // 1231 = 38161, since true hashes to 1231.
        result = 31 * result + (superState?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SavedState(isChecked=${isChecked}, superState=${superState})"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag goes first as 1 or 0, followed by the parent state, so whatever reads the
        // parcel must use this same order.
        dest.writeInt(if (isChecked) 1 else 0)
        dest.writeParcelable(superState, flags)
    }

    companion object {
        // The shared creator picks this type by its index.
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<CheckableSavedState> =
            ParcelCreator(27) as Parcelable.Creator<CheckableSavedState>
    }
}
