/*
 * Carries a dialog's outcome, its result code plus an optional payload, selected key and selected
 * index, and writes it to a Parcel. Reading it back is left to the shared ParcelCreator, which
 * must read the fields in this write order.
 */
package app.ui2

import android.os.Parcel
import android.os.Parcelable

data class ActionResult(
    val action: DialogResultCode,
    val data: Parcelable? = null,
    val selectedKey: String? = null,
    val selectedIndex: Int? = null,
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Result(action=$action, data=$data, selectedKey=$selectedKey, selectedIndex=$selectedIndex)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        action.writeToParcel(dest, flags)
        dest.writeParcelable(data, flags)
        dest.writeString(selectedKey)
        // A nullable Int is written as a presence flag, 0 for null or 1 followed by the value, so
        // null and 0 stay distinct.
        if (selectedIndex == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(selectedIndex)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionResult> = ParcelCreator(3)
    }

}
