package app.json

import an.l_2
import app.content.ConstantHolder
import app.geo.AbstractId
import app.util.nextStringOrNull
import nm.d0_2
import rl.k_2
import rl.o_2
import rl.p_2
import rl.v_2

class EnumJsonAdapter : k_2<Any?> {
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

  override fun fromJson(reader: p_2): Any? {
    return when (kind) {
      0 -> {
        reader.nextStringOrNull()?.let { name ->
          d0_2.S(
            name,
            lookup as Map<String, ConstantHolder>
          )
        }
      }

      else -> if (reader.N() == o_2.NULL) {
        reader.K()
      } else {
        (lookup as l_2<String, AbstractId?>).invoke(reader.M())
      }
    }
  }

  override fun toJson(writer: v_2, value: Any?) {
    when (kind) {
      // Writes the constant's serialized name, the same key used by the lookup map.
      0 -> writer.a0((value as ConstantHolder?)?.constant)
      else -> writer.a0((value as AbstractId?)?.toString())
    }
  }
}
