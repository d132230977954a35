package app.json

import app.util.nextStringOrNull
import com.squareup.moshi.JsonDataException
import java.lang.reflect.Type
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import rl.d0_2
import rl.j_2
import rl.k_2
import rl.p_2
import rl.v_2

object HttpUrlAdapter : k_2<HttpUrl>(),
  j_2 {

  override fun create(
    type: Type,
    annotations: Set<Annotation>,
    moshi: d0_2
  ): k_2<*>? {
    // Claims only a bare HttpUrl; any qualifier annotation means another factory must handle the
    // type, so null is returned.
    return if (type == HttpUrl::class.java && annotations.isEmpty()) {
      this
    } else null
  }

  override fun fromJson(reader: p_2): HttpUrl? {
    return try {
      reader.nextStringOrNull()?.toHttpUrl()
    } catch (e: IllegalArgumentException) {
      throw JsonDataException("Could not parse http url", e)
    }
  }

  override fun toJson(writer: v_2, url: HttpUrl?) {
    writer.a0(url?.toString())
  }
}
