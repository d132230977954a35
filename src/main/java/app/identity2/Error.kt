/*
 * Carries a failed sign-in as a parcelable AuthResult; the Throwable is written whole with
 * writeSerializable, so everything it holds must serialize too.
 */
package app.identity2

import android.os.Parcel
import android.os.Parcelable

import app.parcel3.ParcelCreator

data class Error(
    val error: Throwable
) : AuthResult(), Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(error)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Error> = ParcelCreator(13) as Parcelable.Creator<Error>
    }
}
