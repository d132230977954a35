package rennenix

import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.JsonString
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.BEGIN_ARRAY
import com.squareup.moshi.JsonReader.Token.BEGIN_OBJECT
import com.squareup.moshi.JsonReader.Token.BOOLEAN
import com.squareup.moshi.JsonReader.Token.END_ARRAY
import com.squareup.moshi.JsonReader.Token.END_DOCUMENT
import com.squareup.moshi.JsonReader.Token.END_OBJECT
import com.squareup.moshi.JsonReader.Token.NAME
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonReader.Token.NUMBER
import com.squareup.moshi.JsonReader.Token.STRING
import com.squareup.moshi.JsonWriter
import okio.Buffer

/**
 * Keeps a JSON subtree as raw text instead of binding it to a model, so it is written back out
 * unchanged.
 */
class JsonStringAdapter : JsonAdapter<JsonString?>() {

  override fun fromJson(reader : JsonReader) : JsonString? =
          if (reader.N() == null) {
            // The null value is consumed here, so the reader is left positioned after it.
            reader.K()
            null
          } else {
            val buffer = Buffer()
            // The subtree is re-serialized into a buffer, so the stored text is normalized JSON
            // rather than the exact input bytes.
            copyValue2(reader, JsonWriter.of(buffer))
            JsonString(json = buffer.M())
          }


  override fun toJson(writer : JsonWriter, value : JsonString?) {
    if (value == null) {
      writer.m()
    } else {
      val buffer = Buffer()
      buffer.writeUtf8(value.json)
      val source = JsonReader.of(buffer)
      // The stored text is parsed again on write, so it must be valid JSON that starts with an
      // array or object.
      copyValue2(source, writer)
    }
  }

  companion object {

    // Copies JSON from source to destination token by token until the outermost array or object is closed.
    fun copyValue2(source : JsonReader, destination : JsonWriter) {
      // Nesting depth. Copying stops when this returns to zero, which is why a bare top-level
      // scalar is copied without ending the loop.
      var unclosed = 0

      loop@
      while (true) {
        when (source.N()!!) {
          BEGIN_ARRAY -> {
            source.c()
            ++unclosed
            destination.c()
          }
          END_ARRAY -> {
            source.e()
            --unclosed
            destination.f()
            if (unclosed == 0) break@loop
          }
          BEGIN_OBJECT -> {
            source.d()
            ++unclosed
            destination.d()
          }
          END_OBJECT -> {
            source.f()
            --unclosed
            destination.g()
            if (unclosed == 0) break@loop
          }
          NAME -> destination.l(source.v())
          STRING -> destination.a0(source.M())
          NUMBER -> {
            val str = source.M()!!
            // A number such as 3 is written back as a long and 3.5 as a double, so integers do not
            // turn into 3.0. Exponent forms without a dot, such as 1e5, go through toLong.
            when (str.any { it == '.' }) { // Preserve integer vs floating point representation
              true -> destination.value(str.toDouble())
              false -> destination.value(str.toLong())
            }
          }
          BOOLEAN -> destination.c0(source.l())
          NULL -> {
            source.K()
            destination.m()
          }
          // Reached only when the input ends before the nesting closes.
          END_DOCUMENT -> break@loop
        }
      }
    }
  }

}
