package app.json

import app.compose.MapEntryWriter
import rl.k_2
import rl.o_2
import rl.p_2
import rl.v_2

class MapJsonAdapter(
  val keyAdapter: k_2<Any?>,
  val valueAdapter: k_2<Any?>,
  val kind: Int,
) : k_2<Map<Any?, Any?>?>() {
  override fun fromJson(reader: p_2): Map<Any?, Any?>? {
    return when (kind) {
      // A JSON null yields a null map, not an empty one.
      0 -> if (reader.N() == o_2.NULL) {
        reader.K()
      } else {
        reader.d()
        val result = mutableMapOf<Any?, Any?>()
        while (reader.k()) {
          // Without promoting the name, the key adapter would fail reading a property name as a
          // value.
          reader.V() // The name is promoted to a value so the key adapter can read it.
          result[keyAdapter.fromJson(reader)] = valueAdapter.fromJson(reader)
        }
        reader.f()
        result
      }

      else -> if (reader.N() == o_2.NULL) {
        reader.K()
      } else {
        reader.d()
        mutableMapOf<Any?, Any?>().apply {
          while (reader.k()) {
            reader.V() // The name is promoted to a value so the key adapter can read it.
            val key = keyAdapter.fromJson(reader)
            val value = valueAdapter.fromJson(reader)
            // Entries whose key or value reads as null are dropped instead of stored.
            if (key != null && value != null) {
              put(key, value)
            }
          }
          reader.f()
        }
      }
    }
  }

  override fun toJson(writer: v_2, map: Map<Any?, Any?>?) {
    when (kind) {
      0 -> if (map == null) {
        writer.m()
      } else {
        writer.d()
        for ((key, value) in map) {
          // Must precede the key write so the key adapter's output lands in the name position.
          writer.r() // The key's value is written as the name.
          keyAdapter.toJson(writer, key)

          valueAdapter.toJson(writer, value)
        }
        writer.g()
      }

      else -> if (map == null) {
        writer.m()
      } else {
        writer.d()
        map.forEach(MapEntryWriter(writer, keyAdapter, writer, valueAdapter, 3))
        writer.g()
      }
    }
  }
}
