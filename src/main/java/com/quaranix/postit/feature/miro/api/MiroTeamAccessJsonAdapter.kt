@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class MiroTeamAccessJsonAdapter : NamedJsonAdapter<MiroRequests.CreateBoard.SharingPolicy.TeamAccess>(
        "KotshiJsonAdapter(MiroRequests.CreateBoard.SharingPolicy.TeamAccess)") {
    private val options = JsonReader.Options.of("private", "view", "comment", "edit")

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION", "UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): MiroRequests.CreateBoard.SharingPolicy.TeamAccess? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return null
        }

        // Index 3 is "edit", the one value TeamAccess has beyond Access.
        return when (reader.selectString(options)) {
            0 -> MiroRequests.CreateBoard.SharingPolicy.TeamAccess.PRIVATE
            1 -> MiroRequests.CreateBoard.SharingPolicy.TeamAccess.VIEW
            2 -> MiroRequests.CreateBoard.SharingPolicy.TeamAccess.COMMENT
            3 -> MiroRequests.CreateBoard.SharingPolicy.TeamAccess.EDIT
            else -> throw JsonDataException("Expected one of [private, view, comment, edit] but was " + reader.nextString() + " at path " + reader.path)
        }

    }

    override fun toJson(writer: JsonWriter, value: MiroRequests.CreateBoard.SharingPolicy.TeamAccess?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        when (value) {
            MiroRequests.CreateBoard.SharingPolicy.TeamAccess.PRIVATE -> writer.value("private")
            MiroRequests.CreateBoard.SharingPolicy.TeamAccess.VIEW -> writer.value("view")
            MiroRequests.CreateBoard.SharingPolicy.TeamAccess.COMMENT -> writer.value("comment")
            MiroRequests.CreateBoard.SharingPolicy.TeamAccess.EDIT -> writer.value("edit")
        }
    }
}
