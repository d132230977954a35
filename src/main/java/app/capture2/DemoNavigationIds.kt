/*
 * Singleton parcelable whose parcel form is the single int 1; reading it back goes through the
 * creator built by ParcelableCreators(18).
 */
package app.capture2

import android.os.Parcel
import android.os.Parcelable
import app.callbacks.ParcelableCreators

object DemoNavigationIds : DemoStateBase() {
    @JvmField
    val CREATOR: Parcelable.Creator<DemoNavigationIds> =
        ParcelableCreators(18) as Parcelable.Creator<DemoNavigationIds>

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }
}
