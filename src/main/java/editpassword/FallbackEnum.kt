package editpassword

import android.os.Parcel
import android.os.Parcelable
import app.parcel2.ParcelCreator

/**
 * Result of the edit-password screen, parceled by name (app.parcel2.ParcelCreator, last kind).
 */
enum class FallbackEnum : Parcelable {
    COMPLETE;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object {
        @JvmField
        val CREATOR = ParcelCreator<FallbackEnum>(29)
    }
}
