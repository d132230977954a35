/*
 * Reads obj's headers: kind 0 parses them into CacheControl, other kinds turn Content-Type into a
 * media type, or null when it is missing or invalid.
 */
package app.net

import function.Action0
import kotlin.jvm.internal.Lambda
import okhttp3.CacheControl
import okhttp3.MediaType.Companion.toMediaTypeOrNull

class ResponseHeaderParser(private val obj: RequestWrapper, private val kind: Int) : Lambda<Any?>(0),
    Action0 {

    override fun invoke() = when (kind) {
        0 -> CacheControl.parse(obj.headers)
        else -> obj.headers["Content-Type"]?.toMediaTypeOrNull()
    }

}
