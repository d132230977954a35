/*
 * Parcelable logout outcome holding an optional logout id; writeString accepts null, so an absent
 * id is written as null rather than failing.
 */
package app.identity2

import android.os.Parcel
import android.os.Parcelable

import app.navigation.ActivityFinder

import app.parcel3.ParcelCreator

data class LoggedOut(val logoutId: String?) : ActivityFinder(20), Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(logoutId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoggedOut> = ParcelCreator(14) as Parcelable.Creator<LoggedOut>
    }
}
