/*
 * Reads and writes SizeClass as its label string. JSON null maps to null, and an unknown label
 * raises JsonDataException.
 */
package rennenix

import app.geo.SizeClass
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

object SizeClassAdapter : JsonAdapter<SizeClass?>() {

  private val values = SizeClass.values()

  /**
   * Options are built in the same order as values, so the index returned by selectString points
   * straight at the matching constant.
   */
  private val options = JsonReader.Options.of(*values.map { it.label }.toTypedArray())

  override
  fun fromJson(reader : JsonReader) : SizeClass? =
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            null
          } else {
            // When no label matches, selectString gives an index outside values. The raw string is then read
            // for the error message.
            when (val index = reader.selectString(options)) {
              in values.indices -> values[index]
              else -> throw JsonDataException("Unknown size class ${reader.nextString()}")
            }
          }


  override fun toJson(writer : JsonWriter, value : SizeClass?) {
    if (value == null) {
      writer.nullValue()
    } else {
      // Writing the label keeps the output readable by fromJson's option lookup.
      writer.value(value.label)
    }
  }
}
