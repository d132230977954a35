/*
 * Converts JSON strings to app values and back in one of two modes, set by which constructor is
 * used. Kind 0 looks names up in a map built from ConstantHolder constants. Kind 1 passes the
 * string to a lookup function that returns an AbstractId.
 */
package app.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import app.content.ConstantHolder
import app.geo.AbstractId
import app.util.nextStringOrNull

class EnumJsonAdapter : JsonAdapter<Any?> {
  private val lookup: Any
  private val kind: Int

  constructor(constants: Array<ConstantHolder>) {
    // If two holders share a constant, associateBy keeps the last one.
    lookup = constants.associateBy { it.constant }
    kind = 0
  }

  constructor(lookup: Function1<String, AbstractId?>) {
    this.lookup = lookup
    kind = 1
  }

  override fun fromJson(reader: JsonReader): Any? {
    return when (kind) {
      0 -> {
        // A name absent from the map reads as null rather than failing.
        reader.nextStringOrNull()?.let { name ->
          (lookup as Map<String, ConstantHolder>).get(
            name
          )
        }
      }

      else -> if (reader.peek() == JsonReader.Token.NULL) {
        reader.nextNull()
      } else {
        (lookup as Function1<String, AbstractId?>).invoke(reader.nextString())
      }
    }
  }

  override fun toJson(writer: JsonWriter, value: Any?) {
    when (kind) {
      0 -> writer.value((value as ConstantHolder?)?.constant)
      else -> writer.value((value as AbstractId?)?.toString())
    }
  }
}
