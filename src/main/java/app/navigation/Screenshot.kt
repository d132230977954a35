/*
 * Names a temporary file holding a screenshot and the bitmap format it was compressed with. Both
 * go through a Parcel as two strings: the file name, then the format's enum name. The Parcel
 * constructor, called from CREATOR, reads them back in that order.
 */
package app.navigation

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

class Screenshot(
    val temporaryFileName: String,
    val compressFormat: Bitmap.CompressFormat,
) : Parcelable {
    /**
     * valueOf turns the written name back into the constant, for example "PNG" into
     * CompressFormat.PNG. A name that is not in the enum throws IllegalArgumentException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        Bitmap.CompressFormat.valueOf(parcel.readString()!!),
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Screenshot) return false

        if (temporaryFileName != other.temporaryFileName) return false
        if (compressFormat != other.compressFormat) return false

        return true
    }

    override fun hashCode(): Int {
        var result = temporaryFileName.hashCode()
        result = 31 * result + compressFormat.hashCode()
        return result
    }

    override fun toString(): String {
        return "Screenshot(temporaryFileName=$temporaryFileName, compressFormat=$compressFormat)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(temporaryFileName)
        // Written by name rather than ordinal, so the reader must parse it by name as well.
        parcel.writeString(compressFormat.name)
    }

    companion object CREATOR : Parcelable.Creator<Screenshot> {
        override fun createFromParcel(parcel: Parcel): Screenshot {
            return Screenshot(parcel)
        }

        override fun newArray(size: Int): Array<Screenshot?> {
            return arrayOfNulls(size)
        }
    }
}
