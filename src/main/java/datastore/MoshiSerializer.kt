package datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import java.io.InputStream
import java.io.OutputStream
import okio.buffer
import okio.sink
import okio.source

/**
 * A DataStore serializer that stores one value as JSON through a Moshi adapter. [defaultValue] is
 * built anew each time the store finds no file; [name] names the value in errors.
 */
class MoshiSerializer<T>(
    adapter: () -> JsonAdapter<T>,
    private val defaultValueProvider: () -> T,
    private val name: String,
) : Serializer<T> {
    private val adapter by lazy(adapter)

    override val defaultValue: T
        get() = defaultValueProvider()

    override suspend fun readFrom(input: InputStream): T {
        try {
            return adapter.fromJson(input.source().buffer())
                ?: throw CorruptionException("The $name are null")
        } catch (e: JsonDataException) {
            throw CorruptionException("Cannot read the $name", e)
        } catch (e: JsonEncodingException) {
            throw CorruptionException("Cannot read the $name", e)
        }
    }

    override suspend fun writeTo(t: T, output: OutputStream) {
        val sink = output.sink().buffer()
        adapter.toJson(sink, t)
        sink.flush()
    }
}
