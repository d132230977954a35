package app.compose

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import java.util.function.BiConsumer

/**
 * Writes one map entry as a JSON name and value; entries with a null key or value are skipped.
 */
class MapEntryWriter(
    private val keyWriter: JsonWriter,
    private val keyAdapter: JsonAdapter<Any?>,
    private val valueWriter: JsonWriter,
    private val valueAdapter: JsonAdapter<Any?>,
    private val kind: Int,
) : BiConsumer<Any?, Any?> {
    override fun accept(key: Any?, value: Any?) {
        if (key == null || value == null) return
        keyWriter.promoteValueToName()
        keyAdapter.toJson(keyWriter, key)
        valueAdapter.toJson(valueWriter, value)
    }
}
