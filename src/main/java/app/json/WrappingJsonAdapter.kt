package app.json

import rl.k_2
import rl.o_2
import rl.p_2
import rl.v_2

/**
 * Mode 0 reads through a peeked reader and reports failures to [fallback]; mode 1 reads a JSON
 * array into the collection that [fallback] creates.
 */
internal class WrappingJsonAdapter(
    private val delegate: k_2<Any>,
    private val fallback: Function<*>,
    private val mode: Int,
) : k_2<Any>() {

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: p_2): Any? {
        if (mode == 0) {
            // Mode 0 decodes from the peeked reader. Any throwable goes to fallback and gives null
            // instead of propagating. reader.i0() runs on the original reader after either
            // outcome.
            val result = reader.Q().use { saved ->
                try {
                    delegate.fromJson(saved)
                } catch (error: Throwable) {
                    (fallback as (Throwable) -> Any?)(error)
                    null
                }
            }
            reader.i0()
            return result
        }
        // A JSON null gives null, not an empty collection.
        if (reader.N() == o_2.NULL) {
            reader.K()
            return null
        }
        // Each call gets a fresh collection from fallback. Nulls returned by delegate are added
        // too.
        val collection = (fallback as () -> MutableCollection<Any?>)()
        reader.c()
        while (reader.k()) {
            collection.add(delegate.fromJson(reader))
        }
        return reader.e().let { collection }
    }

    override fun toJson(writer: v_2, value: Any?) {
        if (mode == 0) {
            delegate.toJson(writer, value)
            return
        }
        // A null value is written without an array.
        if (value == null) {
            writer.m()
            return
        }
        writer.c()
        for (element in value as Collection<*>) {
            delegate.toJson(writer, element)
        }
        writer.f()
    }
}
