/*
 * Lets Parcelize properties hold an HttpUrl. create must read back exactly the one string that
 * write stores.
 */
package app.navigation

import android.os.Parcel
import kotlinx.parcelize.Parceler
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/** Parcels an HttpUrl as its string form. */
object HttpUrlParceler : Parceler<HttpUrl> {
    /**
     * A null or malformed string throws here.
     */
    override fun create(parcel: Parcel): HttpUrl = parcel.readString()!!.toHttpUrl()

    override fun HttpUrl.write(parcel: Parcel, flags: Int) {
        parcel.writeString(toString())
    }
}
