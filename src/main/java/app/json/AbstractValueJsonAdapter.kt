package app.json

import app.geo.AbstractId
import appsupport.MathUtils
import rl.d0_2
import rl.j_2
import rl.k_2
import rl.p_2
import rl.v_2
import java.lang.reflect.Type

/**
 * This is its own factory: create returns this same adapter.
 */
abstract class AbstractValueJsonAdapter<V : AbstractId> : k_2<V>(), j_2 {

    abstract fun parse(value: String): V

    abstract fun getValueType(): Class<*>

    override fun fromJson(reader: p_2): V? {
        val value = MathUtils.readNullableString(reader)
        // A JSON null gives null without calling parse.
        return value?.let { parse(it) }
    }

    override fun toJson(writer: v_2, value: V?) {
        writer.a0(value?.toString())
    }

    override fun create(type: Type, annotations: Set<Annotation>, moshi: d0_2): k_2<*>? {
        // Only the exact value type with no qualifier annotations matches, so qualified uses fall
        // through to other factories.
        return if (type == getValueType() && annotations.isEmpty()) this else null
    }
}
