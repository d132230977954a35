/*
 * Acts as both the Moshi factory and the adapter for okhttp HttpUrl values, read from and written
 * as JSON strings.
 */
package app.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import app.util.nextStringOrNull
import com.squareup.moshi.JsonDataException
import java.lang.reflect.Type
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

object HttpUrlAdapter : JsonAdapter<HttpUrl>(),
  JsonAdapter.Factory {

  override fun create(
    type: Type,
    annotations: Set<Annotation>,
    moshi: Moshi
  ): JsonAdapter<*>? {
    // Matches only the exact HttpUrl type with no qualifier annotations. Anything else returns
    // null, so Moshi moves on to other factories.
    return if (type == HttpUrl::class.java && annotations.isEmpty()) {
      this
    } else null
  }

  override fun fromJson(reader: JsonReader): HttpUrl? {
    return try {
      reader.nextStringOrNull()?.toHttpUrl()
    } catch (e: IllegalArgumentException) {
      // An unparseable URL string surfaces as a JsonDataException that carries the original cause.
      throw JsonDataException("Could not parse http url", e)
    }
  }

  override fun toJson(writer: JsonWriter, url: HttpUrl?) {
    writer.value(url?.toString())
  }
}
