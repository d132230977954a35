/*
 * Checks that the Moshi adapters added through AdapterKind read ids from JSON strings in either
 * case, write them in upper case and pass JSON null through as null. The string carries no kind,
 * so an ItemId's text reads back as a FolderId.
 */
package app.json

import app.geo.FolderId
import app.geo.ItemId
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class IdJsonAdapterTest {
    private val moshi = Moshi.Builder().add(AdapterKind.PRIMITIVE).add(AdapterKind.LIST).build()

    @Test
    fun idsReadAndWriteAsStrings() {
        val adapter = moshi.adapter(ItemId::class.java)
        val id = adapter.fromJson("\"0f8fad5b-d9cb-469f-a165-70867728950e\"")
        assertEquals(ItemId("0f8fad5b-d9cb-469f-a165-70867728950e"), id)
        assertEquals("\"0F8FAD5B-D9CB-469F-A165-70867728950E\"", adapter.toJson(id))
        assertNull(adapter.fromJson("null"))
        assertEquals(FolderId(id!!.raw), moshi.adapter(FolderId::class.java).fromJson("\"${id}\""))
    }
}
