/*
 * A Parcelable record of one fragment entry: its tag, saved state and hidden flag. Only these
 * three are written to the parcel; fragment and stateHolder are kept in memory only.
 */
package app.board4

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import app.library.NavigationRoute
import app.parcel3.ParcelCreator

class FragmentRecord(
    val tag: String,
    var fragmentState: Fragment.SavedState?,
    var hidden: Boolean
) : Parcelable {

    var fragment: Fragment? = null
    var stateHolder: NavigationRoute? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag)
        parcel.writeParcelable(fragmentState, flags)
        // The Boolean is stored as 1 or 0, and anything reading the parcel must take the fields in
        // this same order.
        parcel.writeInt(if (hidden) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FragmentRecord> = ParcelCreator(17) as Parcelable.Creator<FragmentRecord>
    }
}
