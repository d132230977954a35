/*
 * Converts ErrorResponse to and from JSON. The JSON keys "Message" and "ErrorCode" differ from the
 * Kotlin property names, so options and writing use the JSON names. The error calls pass both
 * names, property first and JSON key second.
 */
package com.quaranix.postit.feature.cloudsync.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ErrorResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ErrorResponse>() {
    /**
     * These must be the JSON spellings. The lowercase property names would never match, and every
     * field would be skipped as unknown.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Message", "ErrorCode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "errorCode")

    /**
     * Both fields are required. An explicit null throws unexpectedNull, while an absent key throws
     * missingProperty once the object is read. For example, {"Message":"x"} alone fails on
     * errorCode.
     */
    override fun fromJson(reader: JsonReader): ErrorResponse {
        var message: String? = null
        var errorCode: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                            "Message", reader)
                }
                1 -> {
                    errorCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
                            "ErrorCode", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Extra keys in the error body are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ErrorResponse(
            message = message ?: throw Util.missingProperty("message", "Message", reader),
            errorCode = errorCode ?: throw Util.missingProperty("errorCode", "ErrorCode", reader)
        )
    }

    /**
     * A null value is rejected. Both fields are non-null, so the writer always emits both keys.
     */
    override fun toJson(writer: JsonWriter, value_: ErrorResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Message")
        stringAdapter.toJson(writer, value_.message)

        writer.name("ErrorCode")
        intAdapter.toJson(writer, value_.errorCode)

        writer.endObject()
    }

    override fun toString(): String {
        // 35 is the label length: 21 + 13 + 1.
        return buildString(35) {
            append("GeneratedJsonAdapter(").append("ErrorResponse").append(')')
        }
    }
}
