/*
 * Export format that wraps a ViewMode and takes its label from that mode. It is parcelled as the
 * ViewMode's name and rebuilt from that name with valueOf.
 */
package app.export3

import android.os.Parcel
import android.os.Parcelable
import app.board.export.ViewMode

data class Other constructor(
    val format: ViewMode,
) : ExportFormat() {
    override fun getLabel(): String {
        return format.label
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(format.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Other> = object : Parcelable.Creator<Other> {
            override fun createFromParcel(source: Parcel): Other {
                // A null string fails at !!, and the name must be one that ViewMode.valueOf
                // accepts.
                return Other(ViewMode.valueOf(source.readString()!!))
            }

            override fun newArray(size: Int): Array<Other?> = arrayOfNulls(size)
        }
    }
}
