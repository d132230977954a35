/*
 * Singleton export item with no fields. Its parcel content is just the int 1.
 */
package app.export3

import android.os.Parcel
import android.os.Parcelable
import app.parcel2.ParcelCreator

internal object SearchAll : ExportItem() {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<SearchAll> = ParcelCreator(21)
}
