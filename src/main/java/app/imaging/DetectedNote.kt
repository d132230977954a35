/*
 * A detected note, made of an id, a corner quadrilateral, a confidence, a size class and an
 * estimated size, is written to a Parcel field by field. The corners and the size write themselves
 * through their own writeToParcel.
 */
package app.imaging

import android.os.Parcel
import android.os.Parcelable

import app.geo.NoteSize
import app.geo.Quadrilateral
import app.geo.SizeClass

import app.parcel3.ParcelCreator

data class DetectedNote(
    val uuid: String,
    val corners: Quadrilateral,
    val confidence: Float,
    val sizeClass: SizeClass,
    val estimatedSize: NoteSize
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(uuid)
            corners.writeToParcel(this, flags)
            writeFloat(confidence)
            // Stored by enum name, so renaming a SizeClass constant changes what is written.
            writeString(sizeClass.name)
            estimatedSize.writeToParcel(this, flags)
        }
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<DetectedNote> = ParcelCreator(9) as Parcelable.Creator<DetectedNote>
    }
}
