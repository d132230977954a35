/*
 * Maps MiroRequests.CreateBoard.SharingPolicy.Access to the JSON strings private, view and comment
 * and back, with JSON null read and written as null. On reading, the string's position in the
 * option list picks the enum constant.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class MiroSharingAccessJsonAdapter : NamedJsonAdapter<MiroRequests.CreateBoard.SharingPolicy.Access>(
        "KotshiJsonAdapter(MiroRequests.CreateBoard.SharingPolicy.Access)") {
    /**
     * Positions 0, 1 and 2 map to PRIVATE, VIEW and COMMENT; reordering this list changes which
     * constant a string decodes to.
     */
    private val options = JsonReader.Options.of("private", "view", "comment")

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION", "UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): MiroRequests.CreateBoard.SharingPolicy.Access? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return null
        }

        // An unmatched string makes selectString return -1 without consuming it, so the error
        // message can still read it with nextString.
        return when (reader.selectString(options)) {
            0 -> MiroRequests.CreateBoard.SharingPolicy.Access.PRIVATE
            1 -> MiroRequests.CreateBoard.SharingPolicy.Access.VIEW
            2 -> MiroRequests.CreateBoard.SharingPolicy.Access.COMMENT
            else -> throw JsonDataException("Expected one of [private, view, comment] but was " + reader.nextString() + " at path " + reader.path)
        }

    }

    override fun toJson(writer: JsonWriter, value: MiroRequests.CreateBoard.SharingPolicy.Access?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        // Covers all three constants and writes the same strings that fromJson accepts, so a
        // written value reads back unchanged.
        when (value) {
            MiroRequests.CreateBoard.SharingPolicy.Access.PRIVATE -> writer.value("private")
            MiroRequests.CreateBoard.SharingPolicy.Access.VIEW -> writer.value("view")
            MiroRequests.CreateBoard.SharingPolicy.Access.COMMENT -> writer.value("comment")
        }
    }
}
