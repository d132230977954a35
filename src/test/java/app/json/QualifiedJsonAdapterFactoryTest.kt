/*
 * Checks that the SkipNulls qualifier, served by the factory's skipNullsFactory, drops null list
 * items when reading and null map entries when writing.
 */
package app.json

import com.quaranix.postit.common.moshi.SkipNulls
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.junit.Assert.assertEquals
import org.junit.Test

class QualifiedJsonAdapterFactoryTest {
    private val moshi = Moshi.Builder().add(QualifiedJsonAdapterFactory.skipNullsFactory).build()

    @Test
    fun skipNullsDropsNullItemsAndEntries() {
        // The annotation is built in code with an empty array and passed as the adapter's
        // qualifier. Integer is the boxed element type the parameterized List needs.
        val list = moshi.adapter<List<Int?>>(
            Types.newParameterizedType(List::class.java, Integer::class.java), setOf(SkipNulls(arrayOf()))
        )
        assertEquals(listOf(1, 2), list.fromJson("[1,null,2]"))
        val map = moshi.adapter<Map<String, String?>>(
            Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), setOf(SkipNulls(arrayOf()))
        )
        assertEquals("{\"a\":\"x\"}", map.toJson(mapOf("a" to "x", "b" to null)))
    }
}
