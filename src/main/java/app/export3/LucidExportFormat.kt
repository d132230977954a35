/*
 * Singleton export format whose parcel holds a single int, 1. Unparcelling reads that int and
 * returns the same object, so no second instance is ever created.
 */
package app.export3

import android.os.Parcel
import android.os.Parcelable

object LucidExportFormat : ExportFormat() {
    override fun getLabel(): String {
        return "MMMLucid"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<LucidExportFormat> = object : Parcelable.Creator<LucidExportFormat> {
        override fun createFromParcel(source: Parcel): LucidExportFormat {
            // The int is read only to move the parcel position past it; its value is ignored.
            source.readInt()
            return LucidExportFormat
        }

        override fun newArray(size: Int): Array<LucidExportFormat?> = arrayOfNulls(size)
    }
}
