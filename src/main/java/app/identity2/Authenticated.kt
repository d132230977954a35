/*
 * Wraps a sign-in authorization code as a parcelable AuthResult; only authCode is written, as one
 * string.
 */
package app.identity2

import android.os.Parcel
import android.os.Parcelable

import app.parcel3.ParcelCreator

data class Authenticated(val authCode: String) : AuthResult(), Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(authCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Authenticated> = ParcelCreator(12) as Parcelable.Creator<Authenticated>
    }
}
