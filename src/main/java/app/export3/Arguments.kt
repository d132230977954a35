/*
 * Packs a note's sync id, optional color, content id and text into a Parcel. The CREATOR is built
 * by ParcelCreator, so reading happens outside this class.
 */
package app.export3

import android.os.Parcel
import android.os.Parcelable
import app.geo.NoteId
import app.geo.SyncId
import app.parcel2.ParcelCreator

data class Arguments(val noteUuid: SyncId, val noteColor: Int?, val noteContentUuid: NoteId, val text: String?) : Parcelable {
    /**
     * The field order is fixed: uuid, presence flag, the color if present, content id, then text.
     * A reader must take them in this same sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(noteUuid, flags)
        // A nullable color is written as a presence flag followed by the value.
        if (noteColor == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(noteColor)
        }
        dest.writeParcelable(noteContentUuid, flags)
        dest.writeString(text)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Arguments> = ParcelCreator(20)
    }
}
