package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.geo.SyncId

// Only the shared creator names this type: two parcelables, then a count-prefixed set of note ids
// (ParcelCreator2 code 25).
class BoardCreated3(val first: Parcelable, val second: Parcelable, val notes: Set<SyncId>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(first, flags)
        dest.writeParcelable(second, flags)
        dest.writeInt(notes.size)
        for (note in notes) dest.writeParcelable(note, flags)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<BoardCreated3> = ParcelCreator2(25) as Parcelable.Creator<BoardCreated3>
    }
}
