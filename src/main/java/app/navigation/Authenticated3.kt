package app.navigation

import android.os.Parcel
import android.os.Parcelable

// The Lucid sign-in result that carries the auth code (GalbeVelResultHandler2 reads authCode).
data class Authenticated3(val authCode: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A single string, read back through creator 12.
        parcel.writeString(authCode)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<Authenticated3> = ParcelCreator2(12) as Parcelable.Creator<Authenticated3>
    }
}
