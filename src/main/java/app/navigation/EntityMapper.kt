package app.navigation

import android.os.Parcel
import android.os.Parcelable

// Only the shared creator names this object; it carries no fields.
object EntityMapper : Parcelable {
    override fun describeContents(): Int = 0

    // One int as placeholder, which ParcelCreator2 code 9 consumes.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @Suppress("UNCHECKED_CAST")
    @JvmField
    val CREATOR: Parcelable.Creator<EntityMapper> = ParcelCreator2(9) as Parcelable.Creator<EntityMapper>
}
