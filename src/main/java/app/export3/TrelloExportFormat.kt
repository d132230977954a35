/*
 * Singleton Trello format: the parcel carries only the int 1, and the creator reads it back and
 * returns this object, so the instance stays unique.
 */
package app.export3

import android.os.Parcel
import android.os.Parcelable

object TrelloExportFormat : ExportFormat() {
    override fun getLabel(): String {
        return "MMMTrello"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<TrelloExportFormat> = object : Parcelable.Creator<TrelloExportFormat> {
        override fun createFromParcel(source: Parcel): TrelloExportFormat {
            source.readInt()
            return TrelloExportFormat
        }

        override fun newArray(size: Int): Array<TrelloExportFormat?> = arrayOfNulls(size)
    }
}
