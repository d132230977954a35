/*
 * Holds one shared JSON media type with UTF-8 charset, parsed once when the object loads.
 */
package app.network2

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

object JsonMediaTypes {
    /**
     * Java callers read it as a static field, without a getter.
     */
    @JvmField
    val JSON: MediaType = "application/json; charset=utf-8".toMediaType()
}
