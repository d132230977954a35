/*
 * Acts both as a Moshi adapter and as the factory that returns that same instance, turning one id
 * type to and from a JSON string through the subclass's parse and getValueType.
 */
package app.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import app.geo.AbstractId
import app.util.nextStringOrNull
import java.lang.reflect.Type

abstract class AbstractValueJsonAdapter<V : AbstractId> : JsonAdapter<V>(), JsonAdapter.Factory {

    abstract fun parse(value: String): V

    abstract fun getValueType(): Class<*>

    override fun fromJson(reader: JsonReader): V? {
        val value = reader.nextStringOrNull()
        // When nextStringOrNull yields null, parse is skipped and null is returned.
        return value?.let { parse(it) }
    }

    override fun toJson(writer: JsonWriter, value: V?) {
        // A null value writes JSON null; any other value is written as its toString.
        writer.value(value?.toString())
    }

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Matches only the exact class with no qualifier annotations, so qualified uses fall
        // through to other factories.
        return if (type == getValueType() && annotations.isEmpty()) this else null
    }
}
