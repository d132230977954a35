package app.product

import android.os.Parcelable
import okhttp3.HttpUrl

// A product listing image (banner, product, retailer logo): the base URL of the image and the
// link it opens.
abstract class ImageRef : Parcelable {
    abstract val baseUrl: HttpUrl
    abstract val link: String
}
