package rennenix

import app.geo.SizeClass
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

object SizeClassAdapter : JsonAdapter<SizeClass?>() {

  private val values = SizeClass.values()

  /**
   * Options are built in the same order as values(), so the matched index is also the enum index.
   */
  private val options = JsonReader.Options.of(*values.map { it.label }.toTypedArray())

  override
  fun fromJson(reader : JsonReader) : SizeClass? =
          if (reader.N() == JsonReader.Token.NULL) {
            reader.K()
            null
          } else {
            // When no label matches, g0 gives an index outside values. The raw string is then read
            // for the error message.
            when (val index = reader.g0(options)) {
              in values.indices -> values[index]
              else -> throw JsonDataException("Unknown size class ${reader.M()}")
            }
          }


  override fun toJson(writer : JsonWriter, value : SizeClass?) {
    if (value == null) {
      writer.m()
    } else {
      // Writes the same label that fromJson matches, so the two stay symmetric.
      writer.a0(value.label)
    }
  }
}
