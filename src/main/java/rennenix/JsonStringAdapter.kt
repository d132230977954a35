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
          if (reader.peek() == JsonReader.Token.NULL) {
            // The null value is consumed here, so the reader is left positioned after it.
            reader.nextNull<Unit>()
            null
          } else {
            val buffer = Buffer()
            // The subtree is re-serialized into a buffer, so the stored text is normalized JSON
            // rather than the exact input bytes.
            copyValue2(reader, JsonWriter.of(buffer))
            JsonString(json = buffer.readUtf8())
          }


  override fun toJson(writer : JsonWriter, value : JsonString?) {
    if (value == null) {
      writer.nullValue()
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
        when (source.peek()!!) {
          BEGIN_ARRAY -> {
            source.beginArray()
            ++unclosed
            destination.beginArray()
          }
          END_ARRAY -> {
            source.endArray()
            --unclosed
            destination.endArray()
            if (unclosed == 0) break@loop
          }
          BEGIN_OBJECT -> {
            source.beginObject()
            ++unclosed
            destination.beginObject()
          }
          END_OBJECT -> {
            source.endObject()
            --unclosed
            destination.endObject()
            if (unclosed == 0) break@loop
          }
          NAME -> destination.name(source.nextName())
          STRING -> destination.value(source.nextString())
          NUMBER -> {
            val str = source.nextString()!!
            // A number such as 3 is written back as a long and 3.5 as a double, so integers do not
            // turn into 3.0. Exponent forms without a dot, such as 1e5, and integers outside the
            // long range are written as decimals.
            when (str.any { it == '.' }) { // Preserve integer vs floating point representation
              true -> destination.value(str.toDouble())
              false -> destination.value(str.toLongOrNull() ?: java.math.BigDecimal(str))
            }
          }
          BOOLEAN -> destination.value(source.nextBoolean())
          NULL -> {
            source.nextNull<Unit>()
            destination.nullValue()
          }
          // Reached only when the input ends before the nesting closes.
          END_DOCUMENT -> break@loop
        }
      }
    }
  }

}
