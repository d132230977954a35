/*
 * Reads and writes JSON objects as maps, using one adapter for keys and another for values. Keys
 * are read from, and written as, property names. Kind 0 keeps every entry, nulls included. Any
 * other kind drops entries whose key or value reads as null, and writes through MapEntryWriter.
 */
package app.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import app.compose.MapEntryWriter

class MapJsonAdapter(
  val keyAdapter: JsonAdapter<Any?>,
  val valueAdapter: JsonAdapter<Any?>,
  val kind: Int,
) : JsonAdapter<Map<Any?, Any?>?>() {
  override fun fromJson(reader: JsonReader): Map<Any?, Any?>? {
    return when (kind) {
      0 -> if (reader.peek() == JsonReader.Token.NULL) {
        reader.nextNull()
      } else {
        reader.beginObject()
        val result = mutableMapOf<Any?, Any?>()
        while (reader.hasNext()) {
          reader.promoteNameToValue() // The name is promoted to a value so the key adapter can read it.
          // A repeated key overwrites the earlier entry, so two properties both named a, holding 1
          // then 2, read as a single entry a=2.
          result[keyAdapter.fromJson(reader)] = valueAdapter.fromJson(reader)
        }
        reader.endObject()
        result
      }

      else -> if (reader.peek() == JsonReader.Token.NULL) {
        reader.nextNull()
      } else {
        reader.beginObject()
        mutableMapOf<Any?, Any?>().apply {
          while (reader.hasNext()) {
            reader.promoteNameToValue() // The name is promoted to a value so the key adapter can read it.
            val key = keyAdapter.fromJson(reader)
            val value = valueAdapter.fromJson(reader)
            // A property such as "x": null is skipped instead of being stored with a null value.
            if (key != null && value != null) {
              put(key, value)
            }
          }
          reader.endObject()
        }
      }
    }
  }

  override fun toJson(writer: JsonWriter, map: Map<Any?, Any?>?) {
    when (kind) {
      // Unlike the filtering kind, this branch writes entries with null keys or values as they
      // are.
      0 -> if (map == null) {
        writer.nullValue()
      } else {
        writer.beginObject()
        for ((key, value) in map) {
          writer.promoteValueToName() // The key's value is written as the name.
          keyAdapter.toJson(writer, key)

          valueAdapter.toJson(writer, value)
        }
        writer.endObject()
      }

      else -> if (map == null) {
        writer.nullValue()
      } else {
        writer.beginObject()
        map.forEach(MapEntryWriter(writer, keyAdapter, writer, valueAdapter, 3))
        writer.endObject()
      }
    }
  }
}
