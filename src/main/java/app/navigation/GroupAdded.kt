package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.geo.SyncId

// Only the shared creator names this type: two parcelables, a count-prefixed set of note ids, then
// one more parcelable (ParcelCreator2 code 27).
class GroupAdded(val first: Parcelable, val second: Parcelable, val notes: Set<SyncId>, val last: Parcelable) :
    Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(first, flags)
        dest.writeParcelable(second, flags)
        dest.writeInt(notes.size)
        for (note in notes) dest.writeParcelable(note, flags)
        dest.writeParcelable(last, flags)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<GroupAdded> = ParcelCreator2(27) as Parcelable.Creator<GroupAdded>
    }
}
