package app.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import an.l_2
import app.content.ConstantHolder
import app.geo.AbstractId
import app.util.nextStringOrNull
import nm.d0_2

class EnumJsonAdapter : JsonAdapter<Any?> {
  private val lookup: Any
  private val kind: Int

  constructor(constants: Array<ConstantHolder>) {
    // Constants are keyed by their serialized name; a duplicate name keeps only the last constant.
    lookup = constants.associateBy { it.constant }
    kind = 0
  }

  constructor(lookup: l_2<String, AbstractId?>) {
    this.lookup = lookup
    kind = 1
  }

  override fun fromJson(reader: JsonReader): Any? {
    return when (kind) {
      0 -> {
        reader.nextStringOrNull()?.let { name ->
          d0_2.S(
            name,
            lookup as Map<String, ConstantHolder>
          )
        }
      }

      else -> if (reader.peek() == JsonReader.Token.NULL) {
        reader.nextNull()
      } else {
        (lookup as l_2<String, AbstractId?>).invoke(reader.nextString())
      }
    }
  }

  override fun toJson(writer: JsonWriter, value: Any?) {
    when (kind) {
      // Writes the constant's serialized name, the same key used by the lookup map.
      0 -> writer.value((value as ConstantHolder?)?.constant)
      else -> writer.value((value as AbstractId?)?.toString())
    }
  }
}
