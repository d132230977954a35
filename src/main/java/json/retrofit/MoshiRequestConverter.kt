/*
 * Holds a Moshi adapter for one type. It hands Retrofit a JsonRequestBody for each value, and
 * offers helpers that read or write JSON with the same adapter.
 */
package json.retrofit

import okio.BufferedSink
import okio.BufferedSource
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import retrofit2.Converter
import okhttp3.RequestBody

class MoshiRequestConverter(
    val adapter: JsonAdapter<Any>
) : Converter<Any?, RequestBody> {

    /**
     * Throws IllegalArgumentException when the adapter yields null, for example when the input is
     * the JSON literal null.
     */
    fun fromJsonString(input: String): Any {
        return requireNotNull(adapter.fromJson(input))
    }

    fun fromJsonSource(input: BufferedSource): Any {
        return requireNotNull(adapter.fromJson(input))
    }

    fun toJsonSink(output: BufferedSink, value: Any?) {
        val jsonWriter = JsonWriter.of(output)
        // A two-space indent pretty-prints this output, unlike the compact form that
        // JsonRequestBody writes.
        jsonWriter.indent = "  "
        adapter.toJson(jsonWriter, value)
    }

    override fun convert(value: Any?): RequestBody {
        return JsonRequestBody(this, value)
    }
}
