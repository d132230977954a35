/*
 * A Retrofit request body that turns one held value into JSON at the moment OkHttp writes it.
 */
package json.retrofit

import app.network2.JsonMediaTypes
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import com.squareup.moshi.JsonWriter

class JsonRequestBody(
    val converter: MoshiRequestConverter,
    val value: Any?
): RequestBody() {
    override fun contentType(): MediaType? {
        return JsonMediaTypes.JSON
    }

    override fun writeTo(sink: BufferedSink) {
        // Writes through the converter's adapter with a default JsonWriter, so the output is
        // compact and not indented as in toJsonSink.
        converter.adapter.toJson(JsonWriter.of(sink), value)
    }
}
