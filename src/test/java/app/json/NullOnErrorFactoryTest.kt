/*
 * Checks two Moshi adapters. NullOnErrorFactory turns a value that fails to parse into null and
 * reports the error. PlatformTypeAdapter writes colours as hex strings.
 */
package app.json

import com.quaranix.postit.common.moshi.NullOnError
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class NullOnErrorFactoryTest {
    @Test
    fun badValueReadsAsNullAndReportsTheError() {
        val errors = mutableListOf<Any?>()
        val moshi = Moshi.Builder()
            .add(NullOnErrorFactory { _, error -> errors += error })
            .add(UUID::class.java, PlatformTypeAdapter.UUID)
            .build()
        // The NullOnError qualifier routes this UUID adapter through the factory.
        val adapter = moshi.adapter<UUID>(UUID::class.java, NullOnError::class.java)
        assertNull(adapter.fromJson("\"not-a-uuid\""))
        assertEquals(1, errors.size)
        val id = UUID.randomUUID()
        assertEquals(id, adapter.fromJson("\"$id\""))
    }

    @Test
    fun translucentColourKeepsAllEightDigits() {
        val adapter = PlatformTypeAdapter(5)
        // An alpha of 0x80 is kept, giving eight digits. A fully opaque 0xff alpha is dropped,
        // leaving six.
        assertEquals("\"#80ff0000\"", adapter.toJson(0x80ff0000.toInt()))
        assertEquals("\"#00ff00\"", adapter.toJson(0xff00ff00.toInt()))
    }
}
