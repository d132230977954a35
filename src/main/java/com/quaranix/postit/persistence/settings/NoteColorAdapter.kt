/*
 * Converts a NoteColor to and from its string constant in JSON; a string that matches no color's
 * constant reads back as null instead of failing.
 */
package com.quaranix.postit.persistence.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import app.content.NoteColor
import app.util.nextStringOrNull

internal object NoteColorAdapter : JsonAdapter<NoteColor> () {
    override fun fromJson(reader: JsonReader): NoteColor? {
        return reader.nextStringOrNull()?.let { NoteColor.values().firstOrNull { color -> color.constant == it } }
    }

    override fun toJson(writer: JsonWriter, value: NoteColor?) {
        writer.value(value?.constant)
    }
}
