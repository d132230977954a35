package com.quaranix.postit.feature.productlisting

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/** Build constants of the product listing. */
object BuildConfig {
    /** Image base for listings whose JSON names none: the image host on this machine. */
    @JvmField
    val DEFAULT_BASE_IMAGE_URL: HttpUrl = "http://127.0.0.1:8080/product-images/".toHttpUrl()
}
