/*
 * Decodes a Retrofit response body into one value. A leading UTF-8 byte order mark is dropped,
 * then the Moshi adapter reads a single value, and any tokens left after it cause a failure.
 */
package json.retrofit

import com.squareup.moshi.JsonDataException
import java.io.IOException
import okio.ByteString.Companion.decodeHex
import okhttp3.ResponseBody
import retrofit2.Converter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

/**
 * Reads a JSON value from the [ResponseBody] with [adapter] and closes the body.
 */
class JsonResponseBodyConverter(
    val adapter: JsonAdapter<Any>
) : Converter<ResponseBody, Any> {
    @Throws(IOException::class)
    override fun convert(value: ResponseBody): Any? {
        // use closes the body even when decoding throws.
        return value.use {
            // Skip a UTF-8 BOM if that's next.
            if (value.source().rangeEquals(0, prefix)) {
                value.source().skip(prefix.size.toLong())
            }
            val jsonReader: JsonReader = JsonReader.of(value.source())
            val response: Any? = adapter.fromJson(jsonReader)
            // Trailing content, such as two JSON objects placed back to back, raises
            // JsonDataException instead of being silently ignored.
            if (jsonReader.peek() !== JsonReader.Token.END_DOCUMENT) {
                throw JsonDataException("JSON document was not fully consumed.")
            }
            response
        }
    }

    companion object {
        @JvmField
        val prefix = "EFBBBF".decodeHex()
    }

}
