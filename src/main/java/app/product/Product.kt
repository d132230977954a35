/*
 * Product image reference that parcels as the base URL string followed by the link. Its CREATOR
 * comes from ParcelableCreators selector 16.
 */
package app.product

import android.os.Parcel
import app.callbacks.ParcelableCreators
import okhttp3.HttpUrl

data class Product(
    override val baseUrl: HttpUrl,

    override val link: String
) : ImageRef() {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(baseUrl.toString())
        dest.writeString(link)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelableCreators(16)
    }
}
