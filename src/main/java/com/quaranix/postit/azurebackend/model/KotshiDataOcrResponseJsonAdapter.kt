/*
 * Moshi adapter that writes a DataOcrResponse as a JSON object with a single "data" field and
 * reads it back. The list's elements are handled by the adapter Moshi supplies for
 * List<OcrSymbolResponse>. fromJson ignores unknown keys and requires "data" to be present and
 * non-null, otherwise it throws JsonDataException.
 */
package com.quaranix.postit.azurebackend.model

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.JsonDataException
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("DEPRECATION", "unused", "NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName", "PrivatePropertyName", "RedundantExplicitType", "LocalVariableType")
@OptIn(InternalKotshiApi::class)
internal class KotshiDataOcrResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<DataOcrResponse>("KotshiJsonAdapter(DataOcrResponse)") {

    /**
     * Looked up once at construction, so Moshi must already be able to build an adapter for
     * List<OcrSymbolResponse> when this class is created.
     */
    private val dataAdapter = moshi.adapter<List<OcrSymbolResponse>>(Types.newParameterizedType(List::class.java, OcrSymbolResponse::class.java), emptySet(), "data")
    /**
     * selectName returns 0 for "data" and -1 for any other key, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data")
    @Suppress("ReplaceArrayOfWithLiteral")
    override fun toJson(writer: JsonWriter, value: DataOcrResponse?) {
        if (value == null) { writer.nullValue(); return }
        writer.beginObject().name("data").apply { dataAdapter.toJson(this, value.data) }.endObject()
    }

    @Suppress("ReplaceArrayOfWithLiteral")
    override fun fromJson(reader: JsonReader): DataOcrResponse? {
        // A top-level JSON null yields a null response rather than an error.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        var data_: List<OcrSymbolResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If "data" appears more than once the last value wins; a value parsed as null
                // leaves data_ null and is reported below.
                0 -> data_ = dataAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        val tmp_data: List<OcrSymbolResponse>? = data_
        @Suppress("CascadeIf")
        if (tmp_data == null) {
            var __missingPropsBuilder: StringBuilder? = null
            __missingPropsBuilder = __missingPropsBuilder.appendNullableError("data", "data")
            if (__missingPropsBuilder != null) { __missingPropsBuilder.append(" (at path ").append(reader.path).append(')'); throw JsonDataException(__missingPropsBuilder.toString()) }
            return null
        }
        return DataOcrResponse(data = tmp_data)
    }
}
