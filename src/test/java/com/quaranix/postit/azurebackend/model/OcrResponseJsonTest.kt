/*
 * Parses OCR responses with a Moshi built from the OCR adapter factory plus the Quadrilateral and
 * Locale adapters. The tests check that a full symbol reads correctly and that a symbol without a
 * confidence is rejected.
 */
package com.quaranix.postit.azurebackend.model

import app.geo.PointF2
import app.geo.Quadrilateral
import app.json2.MiscJsonAdapter
import app.json2.OcrJsonAdapterFactory
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class OcrResponseJsonTest {
    private val moshi = Moshi.Builder()
        .add(OcrJsonAdapterFactory)
        .add(Quadrilateral::class.java, MiscJsonAdapter.QUADRILATERAL)
        .add(Locale::class.java, MiscJsonAdapter.LOCALE)
        .build()
    private val adapter = moshi.adapter(DataOcrResponse::class.java)

    @Test
    fun readsSymbolsWithCornersAndLanguage() {
        val response = adapter.fromJson(
            """{"data":[{"text":"Hi","boundingBox":[0,0,10,0,10,5,0,5],"languageCode":"en-US","confidence":0.5}]}"""
        )!!
        val symbol = response.data.single()
        assertEquals("Hi", symbol.text)
        // The eight box numbers are read as four x,y corners, so the third corner is (10, 5).
        assertEquals(PointF2(10f, 5f), symbol.boundingBox[2])
        // The language tag en-US becomes Locale.US.
        assertEquals(Locale.US, symbol.languageCode)
        assertEquals(0.5f, symbol.confidence)
    }

    /**
     * With no confidence field, parsing throws JsonDataException instead of filling in a default.
     */
    @Test(expected = JsonDataException::class)
    fun missingConfidenceFails() {
        adapter.fromJson("""{"data":[{"text":"Hi","boundingBox":[0,0,1,0,1,1,0,1]}]}""")
    }
}
