/*
 * Mutable selection state, made of an enabled flag, text and an optional index, that writes itself
 * to a Parcel. The shared ParcelCreator must read the fields back in this order.
 */
package app.ui2

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class SelectionState(
    var enabled: Boolean = false,
    var text: CharSequence? = null,
    var index: Int? = null
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (enabled) 1 else 0)
        TextUtils.writeToParcel(text, out, flags)
        // The presence flag keeps a null index distinct from 0 across the round trip.
        if (index == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(index!!)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectionState> = ParcelCreator(8)
    }
}
