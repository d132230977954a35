/*
 * Retailer with logo and purchase Uri, parcelled as id, logo fields, name, then Uri.
 */
package app.product

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.callbacks.ParcelableCreators

data class Retailer(
    val id: String,
    val logo: RetailerLogo,
    val name: String,

    val purchaseUri: Uri
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // The logo writes its fields inline with no class header, so reading must follow the same
        // order.
        logo.writeToParcel(dest, flags)
        dest.writeString(name)
        dest.writeParcelable(purchaseUri, flags)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelableCreators(14)
    }
}
