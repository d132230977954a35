/*
 * Moshi adapter converting OcrSymbolResponse to and from a JSON object with text, boundingBox,
 * languageCode and confidence. Quadrilateral and Locale go through adapters Moshi supplies, while
 * text and confidence are read directly from the reader. fromJson accepts fields in any order,
 * skips unknown keys, and throws one JsonDataException listing every missing required field.
 * languageCode is the only field that may be absent or null.
 */
package com.quaranix.postit.azurebackend.model

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonDataException
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.KotshiUtils.nextFloat
import app.geo.Quadrilateral
import se.ansman.kotshi.NamedJsonAdapter
import java.util.Locale

@Suppress("DEPRECATION", "unused", "NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName", "PrivatePropertyName", "RedundantExplicitType", "LocalVariableType")
@OptIn(InternalKotshiApi::class)
internal class KotshiOcrSymbolResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<OcrSymbolResponse>("KotshiJsonAdapter(OcrSymbolResponse)") {

    private val boundingBoxAdapter = moshi.adapter<Quadrilateral>(Quadrilateral::class.java, emptySet(), "boundingBox")
    /**
     * Nullable and never checked after parsing, so an absent languageCode simply stays null.
     */
    private val languageCodeAdapter = moshi.adapter<Locale?>(Locale::class.java, emptySet(), "languageCode")
    /**
     * Indices 0 to 3 returned by selectName match the when branches in fromJson; reordering these
     * names must be mirrored there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text", "boundingBox", "languageCode", "confidence")
    @Suppress("ReplaceArrayOfWithLiteral")
    override fun toJson(writer: JsonWriter, value: OcrSymbolResponse?) {
        if (value == null) { writer.nullValue(); return }
        writer.beginObject()
            .name("text").value(value.text)
            .name("boundingBox").apply { with(boundingBoxAdapter) { toJson(this@apply, value.boundingBox) } }
            .name("languageCode").apply { with(languageCodeAdapter) { toJson(this@apply, value.languageCode) } }
            .name("confidence").value(value.confidence.toDouble()) .endObject()
    }

    @Suppress("ReplaceArrayOfWithLiteral")
    override fun fromJson(reader: JsonReader): OcrSymbolResponse? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        var text_: String? = null
        var boundingBox_: Quadrilateral? = null
        var languageCode_: Locale? = null
        var confidence_: Float? = null
        // A JSON null is skipped and leaves the confidence unset
        val jsonAdapter_confidence = { reader: JsonReader -> if (reader.peek() == JsonReader.Token.NULL) { reader.skipValue(); null } else { reader.nextFloat() } }
        // The required-field check below uses this flag rather than confidence_ itself.
        var confidence_isSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null text is skipped, leaving text_ null so the required check reports it as
                // missing.
                0 -> { if (reader.peek() == JsonReader.Token.NULL) { reader.skipValue() } else { text_ = reader.nextString() } }
                // A null result here is reported as a missing boundingBox below.
                1 -> boundingBox_ = boundingBoxAdapter.fromJson(reader)
                2 -> languageCode_ = languageCodeAdapter.fromJson(reader)
                // A null confidence leaves the flag false, so it is reported as missing instead of
                // defaulting to a number.
                3 -> { jsonAdapter_confidence(reader)?.let { confidence_ = it; confidence_isSet = true } }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        val tmp_text: String? = text_
        val tmp_boundingBox: Quadrilateral? = boundingBox_
        val tmp_languageCode: Locale? = languageCode_
        val tmp_confidence: Float? = confidence_
        @Suppress("CascadeIf")
        if (tmp_text == null || tmp_boundingBox == null || !confidence_isSet) {
            var __missingPropsBuilder: StringBuilder? = null
            if (tmp_text == null) __missingPropsBuilder = __missingPropsBuilder.appendNullableError("text", "text")
            if (tmp_boundingBox == null) __missingPropsBuilder = __missingPropsBuilder.appendNullableError("boundingBox", "boundingBox")
            if (!confidence_isSet) __missingPropsBuilder = __missingPropsBuilder.appendNullableError("confidence", "confidence")
            if (__missingPropsBuilder != null) { __missingPropsBuilder.append(" (at path ").append(reader.path).append(')'); throw JsonDataException(__missingPropsBuilder.toString()) }
            return null
        }
        // The !! cannot fail because confidence_isSet becomes true only in the same step that
        // assigns confidence_.
        return OcrSymbolResponse(text = tmp_text, boundingBox = tmp_boundingBox, languageCode = tmp_languageCode, confidence = tmp_confidence!!)
    }
}
