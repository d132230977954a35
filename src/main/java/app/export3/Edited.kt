package app.export3

import android.os.Parcel
import android.os.Parcelable
import app.geo.SyncId
import app.parcel2.ParcelCreator

internal data class Edited(val noteUuid: SyncId, val text: String) : ExportItem() {
    /**
     * The id is written first and the text second; the reader must follow this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(noteUuid, flags)
        dest.writeString(text)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Edited> = ParcelCreator(22)
    }
}
