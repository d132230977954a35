package app.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Mode 0 reads through a peeked reader and reports failures to [fallback]; mode 1 reads a JSON
 * array into the collection that [fallback] creates.
 */
internal class WrappingJsonAdapter(
    private val delegate: JsonAdapter<Any>,
    private val fallback: Function<*>,
    private val mode: Int,
) : JsonAdapter<Any>() {

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): Any? {
        if (mode == 0) {
            // Mode 0 decodes from the peeked reader. Any throwable goes to fallback and gives null
            // instead of propagating. reader.skipValue() runs on the original reader after either
            // outcome.
            val result = reader.peekJson().use { saved ->
                try {
                    delegate.fromJson(saved)
                } catch (error: Throwable) {
                    (fallback as (Throwable) -> Any?)(error)
                    null
                }
            }
            reader.skipValue()
            return result
        }
        // A JSON null gives null, not an empty collection.
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return null
        }
        // Each call gets a fresh collection from fallback. Nulls returned by delegate are added
        // too.
        val collection = (fallback as () -> MutableCollection<Any?>)()
        reader.beginArray()
        while (reader.hasNext()) {
            collection.add(delegate.fromJson(reader))
        }
        return reader.endArray().let { collection }
    }

    override fun toJson(writer: JsonWriter, value: Any?) {
        if (mode == 0) {
            delegate.toJson(writer, value)
            return
        }
        // A null value is written without an array.
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginArray()
        for (element in value as Collection<*>) {
            delegate.toJson(writer, element)
        }
        writer.endArray()
    }
}
