/*
 * One-instance export format: writeToParcel stores the int 1, and the creator consumes it and
 * hands back this same object rather than building a new one.
 */
package app.export3

import android.os.Parcel
import android.os.Parcelable

object MiroExportFormat : ExportFormat() {
    override fun getLabel(): String {
        return "MMMMiro"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<MiroExportFormat> = object : Parcelable.Creator<MiroExportFormat> {
        override fun createFromParcel(source: Parcel): MiroExportFormat {
            // This read is needed to keep the parcel position in step with what writeToParcel
            // wrote.
            source.readInt()
            return MiroExportFormat
        }

        override fun newArray(size: Int): Array<MiroExportFormat?> = arrayOfNulls(size)
    }
}
