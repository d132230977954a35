/*
 * Converts MiroRequests.BorderStyle to and from the JSON strings normal, dashed and dotted. JSON
 * null is read and written as null. On reading, the string's position in a fixed option list picks
 * the enum constant.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class MiroBorderStyleJsonAdapter : NamedJsonAdapter<MiroRequests.BorderStyle>(
        "KotshiJsonAdapter(MiroRequests.BorderStyle)") {
    /**
     * Order matters: selectString returns the position in this list, and fromJson maps 0, 1 and 2
     * to NORMAL, DASHED and DOTTED.
     */
    private val options = JsonReader.Options.of("normal", "dashed", "dotted")

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION", "UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): MiroRequests.BorderStyle? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return null
        }

        // For an unlisted string such as "wavy", selectString returns -1 without consuming it, so
        // the else branch can still read it for the error message.
        return when (reader.selectString(options)) {
            0 -> MiroRequests.BorderStyle.NORMAL
            1 -> MiroRequests.BorderStyle.DASHED
            2 -> MiroRequests.BorderStyle.DOTTED
            else -> throw JsonDataException("Expected one of [normal, dashed, dotted] but was " + reader.nextString() + " at path " + reader.path)
        }

    }

    override fun toJson(writer: JsonWriter, value: MiroRequests.BorderStyle?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        when (value) {
            MiroRequests.BorderStyle.NORMAL -> writer.value("normal")
            MiroRequests.BorderStyle.DASHED -> writer.value("dashed")
            MiroRequests.BorderStyle.DOTTED -> writer.value("dotted")
        }
    }
}
